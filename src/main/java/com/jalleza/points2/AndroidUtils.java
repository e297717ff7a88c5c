/*
 * A lazily created singleton holds the current Activity and uses it for permissions,
 * string-resource lookups, toasts, keyboard hiding, screen metrics, data-file paths and PNG
 * screenshots. Most helpers do nothing or fall back to the input text, 0, false or null while no
 * activity is set. It also counts active activities and calls the app-state delegate when that
 * count leaves or returns to zero. Activity changes and cleanup requests are forwarded to the
 * other delegate fields when they are set.
 */
package com.jalleza.points2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidUtils {

	/**
	 * Created on first use by getInstance and shared by every caller from then on.
	 */
	static AndroidUtils singleInstance;
	String appName;
	/**
	 * Told about each new activity passed to setActivity; skipped while null.
	 */
	SetActivityDelegate setActivityDelegate;
	ExitAppDelegate exitAppDelegate;
	AppStateDelegate appStateDelegate;

	// ---------------------------------------------------------------------------

	void setAppName(String appName) {
		this.appName = appName;
	}

	// ---------------------------------------------------------------------------

	String getAppName() {
		return this.appName;
	}
	
	
	private Activity activity=null;
	private int numActivities=0;
	private Class<?> parentActivityClass=null;
	/**
	 * Display metrics cached by the unit conversions and cleared whenever the activity changes.
	 */
	private DisplayMetrics dm=null;

	synchronized void setActivity(Activity a) {
		activity = a;
		dm = null;			// must be reset for different activities
		if (setActivityDelegate != null)
			setActivityDelegate.setActivity(a);
	}
	
	synchronized Activity getActivity() {
		return activity;
	}
	
	synchronized void setParentActivityClass(Class<?> parentClass) {
		parentActivityClass = parentClass;
	}
	
	synchronized Class<?> getParentActivityClass() {
		return parentActivityClass;
	}
	
	/**
	 * Asks for the permission only when it is not already granted, with request code 1; does
	 * nothing without an activity.
	 */
	void requestPermission(String permission) {
		if(activity != null) {
			if ( ContextCompat.checkSelfPermission( activity, permission ) != PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions( activity, new String[] {permission}, 1 );
			}
		}
	}
	
	boolean hasPermission(String permission) {
		// A missing activity counts as not granted.
		return ((activity != null) && (ContextCompat.checkSelfPermission( activity, permission ) == PackageManager.PERMISSION_GRANTED));
	}
	
	boolean onUIThread() {
		// True only when called on the thread of the main looper, the one that may touch views.
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}

	// ---------------------------------------------------------------------------
	// Looks up a string resource named after the text; falls back to the text itself.
	String translateString(String s) {
		String rval=null;
		if(s != null) {
			if(activity != null) {
				try {
					// Builds a resource name from the text, e.g. "Range & Bearing" becomes
					// "range_n_bearing", which is looked up as a string resource of this package;
					// an id of 0 means there is no such resource.
					String lookup = s.toLowerCase().replace(' ', '_').replace('-', '_').replace('/', '_').replace('&', 'n');
					int id = activity.getResources().getIdentifier(lookup,"string", activity.getPackageName());
					if(id != 0)
						rval = activity.getString(id);
				}
				catch(Exception e) {
				}
			}
		}
		return (rval != null)?rval:s;
	}

	// ---------------------------------------------------------------------------

	boolean UIisLTR() {
		return (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR);
	}

	// ---------------------------------------------------------------------------

	protected void setButtonEnabled(Button btn, boolean enabled) {
		btn.setEnabled(enabled);
		// Greys the text so a disabled button also looks disabled.
		btn.setTextColor(enabled?Color.BLACK:Color.GRAY);
	}

	// ---------------------------------------------------------------------------

	protected void hideKeyboard() {
		if (activity != null) {
			// The soft keyboard is hidden through the focused view's window token, so nothing
			// happens when no view has focus.
			View v = activity.getCurrentFocus();

			if (v != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
	
	// ---------------------------------------------------------------------------

	protected synchronized void displayAlertMsg(int id, boolean shortMessage) {
		if(activity != null) {
			if(shortMessage) {
				// Toasts are created on the UI thread; calls from other threads post the same work
				// through runOnUiThread instead.
				if(onUIThread()) {
					Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
				}
				else {
					// The runnable reads the parameter, so a second call before it runs does not
					// replace the id it shows.
					Runnable updateUI = new Runnable() {
						public void run() {
							Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
						}
					};
					activity.runOnUiThread(updateUI);
				}
			}
			else {
				if(onUIThread()) {
					Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
				}
				else {
					Runnable updateUI = new Runnable() {
						public void run() {
							Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
						}
					};
					activity.runOnUiThread(updateUI);
				}
			}
		}
	}

	synchronized void displayAlertMsg(String s, boolean shortMessage) {
		if( (activity != null) && (s != null) ){
			// The message is translated before posting into a local, so a later call does not
			// replace the text that a posted runnable shows.
			final String msg = translateString(s);
			if(shortMessage) {
				if(onUIThread()) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
				else {
					Runnable updateUI = new Runnable() {
						public void run() {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					};
					activity.runOnUiThread(updateUI);
				}
			}
			else {
				if(onUIThread()) {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
				else {
					Runnable updateUI = new Runnable() {
						public void run() {
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}
					};
					activity.runOnUiThread(updateUI);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------

	File getDataDir() {
		// Tries the app's external files directory "data" first, creating it if needed; a failed
		// mkdirs or any exception, including one from a null activity, moves on to the fallback
		// path.
		File dataDir = null;
		try {
			dataDir = activity.getExternalFilesDir("data");
			if (!dataDir.exists()) {
				if(!dataDir.mkdirs()) {
					dataDir = null;
				}
			}
		}
		catch(Exception e) {
			dataDir = null;
		}
		if(dataDir == null) {																// if an error occurs
			try {
			    // Fallback builds the same app-specific folder by hand under the external storage
			    // root; if this also fails the result is null.
			    String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
				dataDir = (new File(sd + "/Android/data/" + activity.getPackageName() + "/data"));         // use "/Android/data/" + activity.getPackageName() path
				if (!dataDir.exists()) {
					if(!dataDir.mkdirs()) {
						dataDir = null;
					}
				}
			}
			catch(Exception e) {
				dataDir = null;
			}
		}
		return dataDir;
	}

	String getDataFilePath(String extension) {	
		// The name is a 14-digit local timestamp such as yyyyMMddHHmmss, so two calls within the
		// same second yield the same path.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyyMMddHHmmss");
		StringBuffer sb = new StringBuffer(sdf.format(new Date()));
		if((extension != null) && !extension.isEmpty()) {
			// Adds the dot only when missing: "png" and ".png" both give a name ending in ".png";
			// a null or empty extension leaves the bare timestamp.
			if(extension.charAt(0) != '.') {
				sb.append('.');
			}
			sb.append(extension);
		}
		// A null data directory is accepted by File and yields a path relative to the working
		// directory.
		File f = new File(getDataDir(), sb.toString());
		return f.getAbsolutePath();
	}
	
	String getDataDirPath(String path) {	
		File f = null;
		// A null path gives null instead of the data directory itself.
		if(path != null) {
			f = new File(getDataDir(), path);
		}
		return (f != null)?f.getAbsolutePath():null;
	}
	
	// ---------------------------------------------------------------------------

	synchronized int getScreenWidthInPixels() {
		int w = 0;
	    if(activity != null) {
			// Reads fresh metrics from the default display on each call, so the value follows the
			// current activity's window.
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			w = metrics.widthPixels;
		}
	    return w;
	}

	// ---------------------------------------------------------------------------
	// Conversions
	//
	
	public float pixelsToMm(float pixels) {
		float mm = 0;
		if(activity != null) {
			if(dm==null) {
				dm = activity.getResources().getDisplayMetrics();
			}
			// applyDimension gives the pixels in one millimetre, so if 1 mm is 10 pixels, 50
			// pixels become 5 mm.
			mm = pixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
		}
		return mm;
	}

	public float mmToPixels(float mm) {
		float p = 0;
		if(activity != null) {
			if(dm==null) {
				dm = activity.getResources().getDisplayMetrics();
			}
			p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, activity.getResources().getDisplayMetrics());
		}
		return p;
	}

	// ---------------------------------------------------------------------------

	boolean saveScreenshot(View view, String filename) {
		boolean imageSaved = true;
		try {
			if (view != null) {
				// The drawing cache is enabled only long enough to take a bitmap of the view's
				// current contents.
				view.setDrawingCacheEnabled(true);
				Bitmap bitmap=Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
				File imageFile = new File(filename);
				FileOutputStream outputStream = new FileOutputStream(imageFile);
				try {
					// PNG is lossless, so the quality argument 0 has no effect; the return value
					// reports whether compression succeeded.
					imageSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
					outputStream.flush(); 
				}
				finally {
					// Closing in finally releases the file even when compress or flush throws; the
					// exception is then caught below and reported as false.
					outputStream.close();
				}
				if(activity != null && imageSaved) {
					// Only a written file is handed to the media scanner, with no MIME type and no
					// completion callback.
					MediaScannerConnection.scanFile(activity, new String[] { imageFile.toString() }, null, null);	// Causes file to be registered in gallery  
				}
			}
			else {
				imageSaved = false;
			}
		}
		catch (Exception e) { 
			imageSaved = false;
		}
		return imageSaved;
	}

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	protected static synchronized AndroidUtils getInstance() {
		if(singleInstance == null)
			singleInstance = new AndroidUtils();
		return singleInstance;
	}
	
	// ---------------------------------------------------------------------------

	void appCleanup() {
		if(exitAppDelegate != null)
			exitAppDelegate.appCleanup();
	}

	
	void incNumActivities() {
		// Fires appResume only on the step from zero to one, e.g. A starts (0 to 1, resume), B
		// starts (1 to 2), A stops (2 to 1), B stops (1 to 0, suspend); each increment needs a
		// matching decrement.
		if(numActivities == 0) {
			if(appStateDelegate != null)
				appStateDelegate.appResume();
		}
		numActivities++;
	}
	
	void decNumActivities() {
		// Pre-decrement, so appSuspend fires exactly when the last counted activity goes away.
		if(--numActivities == 0) {
			if(appStateDelegate != null)
				appStateDelegate.appSuspend();
		}
	}

}
