/*
 * Presents one scrolling form for two geographic points and the range and bearing between them,
 * and lets the user solve for any one of these from the others. onCreate restores pos1, pos2 and
 * rb from DataModelMgr string slots, registers with the PositionSensor singleton, builds the
 * DataView rows and then fills them with setValues. Each button press arrives in onClick, which
 * parses the relevant rows into pos1, pos2 or rb, runs one calculation, then redisplays with
 * setValues and writes back with saveValues. onStop persists the model. GPS fixes reach gpsPos
 * only through the delegate callbacks, which the sensor posts on the UI thread.
 */
package com.jalleza.points2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Date;

public class MainScreen extends Screen implements DataViewDelegate,PositionInputDelegate {
	
	/**
	 * Row ids in display order, used by DataView and the data type cache.
	 */
	static final int E_DI_CUR_POS = 1;
	static final int E_DI_LAT1 = 2;
	static final int E_DI_LON1 = 3;
	static final int E_DI_CALC_POS = 4;
	static final int E_DI_RANGE = 5;
	static final int E_DI_BRG = 6;
	static final int E_DI_RBRG = 7;
	static final int E_DI_CALC_RB = 8;
	static final int E_DI_LAT2 = 9;
	static final int E_DI_LON2 = 10;
	static final int E_DI_CALC_REV_POS = 11;	// last
	
	/**
	 * Equals the highest id, 11, and is used as the DataTypeCache size.
	 */
	static final int E_DI_NUM_DATA_IDS = (E_DI_CALC_REV_POS);
		
    /**
     * Latest GPS fix, written by onPositionChangedNotification. It is copied into pos1 only when
     * the current-position button is pressed.
     */
    GeogPosition gpsPos = null;
    GeogPosition pos1 = null;
	GeogPosition pos2 = null;
    /**
     * rb.range is held in metres: input rows are converted with distanceUnitToMetres, and display
     * converts back with distanceMetresToUnit.
     */
    RangeBearing rb = null;
	Units.DistanceUnit rangeUnit = Units.DistanceUnit.METRIC;
	/**
	 * Passed unchanged to every Units conversion and unit-label call.
	 */
	boolean base = true;

	private DataView dataView = null;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtaining the singleton creates and starts it on first use. Its alert texts are not yet
        // set at that point, so a GPS failure during that first start shows no message.
        PositionSensor locSensor = PositionSensor.getInstance(false);

        // Set up other singletons
        AndroidUtils.getInstance().setAppName("Points2");
        AndroidUtils.getInstance().requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        AndroidUtils.getInstance().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        DataModelMgr model = DataModelMgr.getInstance();	// singleton mgr
        // The model receives the app-exit and app-state callbacks from AndroidUtils.
        AndroidUtils.getInstance().exitAppDelegate = model;
        AndroidUtils.getInstance().appStateDelegate = model;

        // set metrics
        DataView.setDims(getResources().getDimensionPixelSize(R.dimen.dv_row_hor_margin),
        		getResources().getDimensionPixelSize(R.dimen.dv_row_ver_margin),
        		getResources().getDimensionPixelSize(R.dimen.dv_label_hor_margin),
        		getResources().getDimensionPixelSize(R.dimen.dv_divider_height));
        // The dimensions are static on DataView and must be set before createScreen builds the
        // rows.
        DataView.setTextDims(getResources().getDimensionPixelSize(R.dimen.dv_text_size),
        		getResources().getDimensionPixelSize(R.dimen.dv_text_hor_margin),
        		getResources().getDimensionPixelSize(R.dimen.dv_text_ver_margin));
               
        // set up location and orientation stuff
        locSensor.setText(getResources().getString(R.string.gps_not_enabled),
        		getResources().getString(R.string.gps_not_avail), null,
        		getResources().getString(R.string.no_gps));
        
        this.gpsPos = new GeogPosition();
        // Restores the points and the range/bearing from model slots, in the same slot layout that
        // saveValues writes. Maths.s2d with false turns a missing or unparsable slot into 0.0
        // instead of failing.
        this.pos1 = new GeogPosition( Maths.s2d( model.getStringValue( DataModelMgr.E_DT_LAT1 ), false ),
                Maths.s2d( model.getStringValue( DataModelMgr.E_DT_LON1 ), false ), 0.0 );
        this.pos2 = new GeogPosition( Maths.s2d( model.getStringValue( DataModelMgr.E_DT_LAT2 ), false ),
                Maths.s2d( model.getStringValue( DataModelMgr.E_DT_LON2 ), false ), 0.0 );
        this.rb = new RangeBearing( Maths.s2d( model.getStringValue( DataModelMgr.E_DT_RANGE ), false ),
                Maths.s2d( model.getStringValue( DataModelMgr.E_DT_BRG ), false ) );
        this.rangeUnit = model.getRangeUnit();
        
        // set up dataView
        locSensor.delegate = this;
    	// The delegate is set before this call. start only acquires managers that are still null,
    	// so it does nothing further if getInstance already set them up. Because the sensor is a
    	// singleton, this activity replaces any earlier delegate.
    	locSensor.start();
		createScreen();
        // setValues writes into dataView, so it must follow createScreen.
        setValues();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_data_screen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.settings) {
			Intent intent = new Intent(this, SettingsScreen.class);
			startActivity(intent);
			return true;
		}

		if (id == R.id.exit) {
			exitApp();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
	    super.onStart();

	    // Refreshes on every start, for example after returning from SettingsScreen, because
	    // setValues rereads the range unit from the model.
	    setValues();
	}
	
	@Override
	protected void onStop() {
		// Persists the values that saveValues placed in the model before the activity stops.
		DataModelMgr.getInstance().saveValues();
		super.onStop();
	}
	
	/**
	 * Builds one DataType per row id, each with a label, an optional unit label and a view type.
	 * BUTTON rows produce onClick calls and EDIT_TEXT rows hold values. The range unit label uses
	 * rangeUnit as it is at creation; setValues updates it later through setRowLabel2.
	 */
	synchronized DataTypeCache createDataTypeCache() {
		DataTypeCache cache = new DataTypeCache( E_DI_NUM_DATA_IDS );
		Activity activity = AndroidUtils.getInstance().getActivity();
		Resources res = activity.getResources();
		
		cache.addDataType( E_DI_CUR_POS, res.getString( R.string.curpos ),
			null, DataType.eViewType.BUTTON, false );
		cache.addDataType( E_DI_LAT1, res.getString( R.string.latitude ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_LON1, res.getString( R.string.longitude ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_CALC_POS, res.getString( R.string.calc_pos ),
			null, DataType.eViewType.BUTTON, false );
		cache.addDataType( E_DI_RANGE, res.getString( R.string.range ),
				Units.getDistanceUnitString( rangeUnit, base ), null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_BRG, res.getString( R.string.brg ), res.getString( R.string.deg ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_RBRG, res.getString( R.string.rbrg ), res.getString( R.string.deg ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_CALC_RB, res.getString( R.string.calc_rb ),
			null, DataType.eViewType.BUTTON, false );
		cache.addDataType( E_DI_LAT2, res.getString( R.string.latitude ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_LON2, res.getString( R.string.longitude ),
			null, DataType.eViewType.EDIT_TEXT, false );
		cache.addDataType( E_DI_CALC_REV_POS, res.getString( R.string.calc_rev_pos ),
			null, DataType.eViewType.BUTTON, false );
		
		return cache;
	}
	
	/**
	 * Builds a ScrollView containing a LinearLayout containing the DataView, all with black
	 * backgrounds, and installs it as the content view.
	 */
	private void createScreen() {
		
		// Create a ScrollView
        ScrollView scrollView = new ScrollView(this);
        FrameLayout.LayoutParams vgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams( vgLayoutParams );
        
        // set background colour
        scrollView.setBackgroundColor( Color.BLACK );       
                
        // Create a LinearLayout to hold the data view
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT );
        ll.setLayoutParams( llLayoutParams );
        
        // set background colour
        ll.setBackgroundColor( Color.BLACK );       
                
        this.dataView = new DataView(this, createDataTypeCache() );
        ll.addView( this.dataView );
        
        // Rows must exist before their input types are set below. The delegate receives button
        // presses through onClick.
        dataView.createRows( this, false );
        dataView.delegate = this;
        
        // set edit text row types to allow decimal input
        int flags = InputType.TYPE_NUMBER_FLAG_DECIMAL;
        
        // Only the range, bearing and reverse bearing rows get the decimal flag; the latitude and
        // longitude rows keep their default input type.
        dataView.setEditTextInputType( E_DI_RANGE, flags );
        dataView.setEditTextInputType( E_DI_BRG, flags );
        dataView.setEditTextInputType( E_DI_RBRG, flags );
        
        scrollView.addView(ll);
        
        // Display it all
        setContentView( scrollView );
	}
	
	/**
	 * Shows positions as DMS or as decimal degrees depending on the DMS flag, and numbers with two
	 * decimals, so a bearing of 45.678 shows as 45.68. The reverse bearing is derived from rb on
	 * each call rather than stored. rangeUnit is reread from the model, so a changed unit takes
	 * effect on the next call.
	 */
	synchronized void setValues() {
		DataModelMgr dmm = DataModelMgr.getInstance();
		this.rangeUnit = dmm.getRangeUnit();

		if ( dmm.getBooleanValue( DataModelMgr.E_DT_DMS ) == true ) {
			dataView.setRowValue( E_DI_LAT1, pos1.toDMS( true ) );
			dataView.setRowValue( E_DI_LON1, pos1.toDMS( false ) );
			dataView.setRowValue( E_DI_LAT2, pos2.toDMS( true ) );
			dataView.setRowValue( E_DI_LON2, pos2.toDMS( false ) );
		} else {
			dataView.setRowValue( E_DI_LAT1, pos1.toDeg( true ) );
			dataView.setRowValue( E_DI_LON1, pos1.toDeg( false ) );
			dataView.setRowValue( E_DI_LAT2, pos2.toDeg( true ) );
			dataView.setRowValue( E_DI_LON2, pos2.toDeg( false ) );
		}
        dataView.setRowValue( E_DI_RANGE, String.format( "%.2f",
        		Units.distanceMetresToUnit( this.rangeUnit, this.base, this.rb.range ) ) );
        dataView.setRowValue( E_DI_BRG, String.format( "%.2f", this.rb.bearing ) );
        dataView.setRowValue( E_DI_RBRG, String.format( "%.2f", this.rb.getReverseBearing() ) );
		dataView.setRowLabel2( E_DI_RANGE, Units.getDistanceUnitString( this.rangeUnit, this.base ) );
    }
	
	/**
	 * Positions are stored in decimal degrees and the range in metres. onCreate reads the same
	 * slots back, so both methods must change together.
	 */
	synchronized void saveValues() {
		DataModelMgr model = DataModelMgr.getInstance();

		model.setStringValue( DataModelMgr.E_DT_LAT1, pos1.toDeg( true ) );
		model.setStringValue( DataModelMgr.E_DT_LON1, pos1.toDeg( false ) );
		model.setStringValue( DataModelMgr.E_DT_RANGE, Maths.d2s( this.rb.range ) );

		model.setStringValue( DataModelMgr.E_DT_BRG, Maths.d2s( this.rb.bearing ) );
		model.setStringValue( DataModelMgr.E_DT_LAT2, pos2.toDeg( true ) );
		model.setStringValue( DataModelMgr.E_DT_LON2, pos2.toDeg( false ) );	
	}
	
	// button listener
	@Override
	public void onClick( int rowId ) {
		// Each branch reads only the rows its calculation needs, and any unparsable number becomes
		// 0.0 through Maths.s2d. A press on a row with no branch still redisplays and saves.
		DataModelMgr dmm = DataModelMgr.getInstance();
        AndroidUtils.getInstance().hideKeyboard();

		// Uses the latest GPS fix as point 1 and projects point 2 from the entered range and
		// bearing.
		if ( rowId == E_DI_CUR_POS ) {
			this.pos1.latitude = this.gpsPos.latitude;
			this.pos1.longitude = this.gpsPos.longitude;
			this.rb.range = Units.distanceUnitToMetres( dmm.getRangeUnit(), base,
					Maths.s2d( dataView.getRowValue( E_DI_RANGE ), false ) );
			this.rb.bearing = RangeBearing.normalizeBearing(
					Maths.s2d( dataView.getRowValue( E_DI_BRG ), false ) );
			pos1.calcRangeAndBearingOffsetPosition( this.rb.range, this.rb.bearing, this.pos2 );
		}
		else if ( rowId == E_DI_CALC_POS ) {
			// Same projection as the current-position branch, except that point 1 comes from the
			// typed latitude and longitude.
			if ( dmm.getBooleanValue( DataModelMgr.E_DT_DMS ) == true ) {
				pos1.setDMS( dataView.getRowValue( E_DI_LAT1 ), true );
				pos1.setDMS( dataView.getRowValue( E_DI_LON1 ), false );
			} else {
				pos1.setDeg( dataView.getRowValue( E_DI_LAT1 ), true );
				pos1.setDeg( dataView.getRowValue( E_DI_LON1 ), false );
			}
			this.rb.range = Units.distanceUnitToMetres( dmm.getRangeUnit(), this.base,
					Maths.s2d( dataView.getRowValue( E_DI_RANGE ), false ) );
			this.rb.bearing = RangeBearing.normalizeBearing(
					Maths.s2d( dataView.getRowValue( E_DI_BRG ), false ) );
			pos1.calcRangeAndBearingOffsetPosition( this.rb.range, this.rb.bearing, this.pos2 );
		}
		else if ( rowId == E_DI_CALC_RB ) {
			// Inverse case: both points are typed in, and the range and bearing are computed into
			// rb.
			if ( dmm.getBooleanValue( DataModelMgr.E_DT_DMS ) == true ) {
				pos1.setDMS( dataView.getRowValue( E_DI_LAT1 ), true );
				pos1.setDMS( dataView.getRowValue( E_DI_LON1 ), false );
				pos2.setDMS( dataView.getRowValue( E_DI_LAT2 ), true );
				pos2.setDMS( dataView.getRowValue( E_DI_LON2 ), false );
			} else {
				pos1.setDeg( dataView.getRowValue( E_DI_LAT1 ), true );
				pos1.setDeg( dataView.getRowValue( E_DI_LON1 ), false );
				pos2.setDeg( dataView.getRowValue( E_DI_LAT2 ), true );
				pos2.setDeg( dataView.getRowValue( E_DI_LON2 ), false );
			}
			rb.calcRangeAndBearing( pos1, pos2 );
		}
		else if ( rowId == E_DI_CALC_REV_POS ) {
			// Places point 1 from point 2 along the reverse bearing, then sets the forward bearing
			// 180 degrees from it. For example, a reverse bearing of 270 gives 450 before
			// normalizeBearing.
			if ( dmm.getBooleanValue( DataModelMgr.E_DT_DMS ) == true ) {
				pos2.setDMS( dataView.getRowValue( E_DI_LAT2 ), true );
				pos2.setDMS( dataView.getRowValue( E_DI_LON2 ), false );
			} else {
				pos2.setDeg( dataView.getRowValue( E_DI_LAT2 ), true );
				pos2.setDeg( dataView.getRowValue( E_DI_LON2 ), false );
			}
			this.rb.range = Units.distanceUnitToMetres( dmm.getRangeUnit(), this.base,
					Maths.s2d( dataView.getRowValue( E_DI_RANGE ), false ) );
			double brg = RangeBearing.normalizeBearing(
					Maths.s2d( dataView.getRowValue( E_DI_RBRG ), false ) );
			pos2.calcRangeAndBearingOffsetPosition( this.rb.range, brg, pos1 );
			this.rb.bearing = RangeBearing.normalizeBearing( brg + 180.0 );
		}
		
		// Redisplays first so the rows show the computed values, then stores them in the model.
		setValues();
		saveValues();
	}

	@Override
	public synchronized void onPositionChangedNotification(Date gpsDateTime, double latitude, double longitude, double altitude,
			double accuracy, double speed, double heading, int numSatellites) {
		// Only latitude and longitude are kept; the rest of the fix is ignored.
		this.gpsPos.latitude = latitude;
		this.gpsPos.longitude = longitude;
	}

	/**
	 * This screen does not use orientation data.
	 */
	@Override
	public synchronized void onHPRChangedNotification(final double heading, double pitch, double roll) {
	}
	
	@Override
	public synchronized void onPositionAvailableNotification(boolean gpsAvailable, boolean HPRAvailable) {
		// set GPS button enable state on change in GPS availability
		View view = dataView.getRowView( E_DI_CUR_POS );
		// Skipped when no view is returned for the row.
		if ( view != null ) {
			AndroidUtils.getInstance().setButtonEnabled( (Button) view, gpsAvailable );
		}
		
		// Alerts only on becoming available; losing GPS just disables the button.
		if ( gpsAvailable == true ) {
			AndroidUtils.getInstance().displayAlertMsg( R.string.gps_avail, true );
		}
	}

}
