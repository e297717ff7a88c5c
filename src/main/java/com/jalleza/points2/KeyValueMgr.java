package com.jalleza.points2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

//------------------------------------------------------------------------------------------------------------//
//                                             class KeyValueMgr                                              //
// This is a class that manages a SQL database table that records string values.  The table has three         //
// columns:                                                                                                   //
//   1. key                    0-4 characters                                                                 //
//   2. value                  4096 characters                                                                //
//   3. modYYYYMMDDHHMMSS      14 characters (timestamp)                                                      //
// For any specified key, there are a restricted number of values that may be recorded.  There is no limit    //
// on the number of keys.  No specific types are specified for key and value as it is up to the client to    //
// interpret the contents of value for any particular key.                                                    //
//------------------------------------------------------------------------------------------------------------//

public class KeyValueMgr
{
	private SQLiteDatabase  db             = null;
	private SimpleDateFormat dateFormat    = null;
	
	/**
	 * Caps both the cached values array and the rows kept per key in the table.
	 */
	private int               qMaxNrOfValuesPerKey = 0;
	/**
	 * One key's values are cached at a time, most recent first. lqKey set to null means no valid
	 * cache.
	 */
	private String            lqKey       = null;  // last queried
	private StringBuffer[]    lqValues    = null;
	private int               lqNumValues = 0;
	
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//                                         Constructor and others                                         //
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	KeyValueMgr(String dbName, int maxNrOfValuesPerKey)
	{
		Context context = AndroidUtils.getInstance().getActivity();
		
		qMaxNrOfValuesPerKey = maxNrOfValuesPerKey;
		// A maxNrOfValuesPerKey of 0 gives an empty array, and storing the first fetched value
		// would then throw inside queryValuesForKey.
		lqValues = new StringBuffer[qMaxNrOfValuesPerKey];
		
		// Create/open a database
		//   Table: KeyValue
		//     key                 - 4 character key
		//     value               - a string up to 4096 characters long
		//     modYYYYMMDDHHMMSS   - natural timestamp
		try
		{
			db = context.openOrCreateDatabase(dbName,Context.MODE_PRIVATE,null);
			db.execSQL("CREATE TABLE IF NOT EXISTS KeyValue(key VARCHAR(4) NOT NULL, value VARCHAR(4096) NOT NULL, modYYYYMMDDHHMMSS VARCHAR(14) NOT NULL);");
		}
		catch(Exception e)
		{
			// On failure db stays null, and every later query fails inside its try, so calls
			// return false, null or 0.
			db = null;
		}
		dateFormat = new SimpleDateFormat();
		// This fixed-width digit pattern makes string order equal time order, which the ORDER BY
		// clauses rely on.
		dateFormat.applyPattern("yyyyMMddHHmmss");
	}
	
	
	
	// getCurrentDateTimeStr() returns a timestamp string offset the specified number of seconds from the current time.
	private String getCurrentDateTimeStr(int offsetSeconds)
	{
		Date date = new Date();
		long t = date.getTime();
		// offsetSeconds*1000 is int arithmetic and overflows beyond about ±24 days.
		date.setTime(t + (offsetSeconds*1000));
		return(dateFormat.format(date));
	}
	
	
	// queryValuesForKey() reads all values associated with key and keeps them cached locally.  It is called
	// as a side-effect functionality, rather than the main job of other functions using it.
	private boolean queryValuesForKey(String key)
	{
		boolean found = false;
		try
		{
			Cursor cursor = db.rawQuery("SELECT * FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC;",new String[]{key} );
			boolean valuesFound = false;
			boolean valuesToBePurged = false;
			
			// When no row is found, the key is cached with no values, and false is returned.
			lqKey = key;
			lqNumValues = 0;
			if ( cursor.getCount() > 0 )
			{
				valuesFound = true;
				
				// Purge values over the max if they exist.
				valuesToBePurged = (cursor.getCount() > qMaxNrOfValuesPerKey);
				
				cursor.moveToFirst();
				
				do 
				{
					lqValues[lqNumValues] = new StringBuffer();
					lqValues[lqNumValues].append(cursor.getString(cursor.getColumnIndex("value")));
					++lqNumValues;
				}
				while ( cursor.moveToNext() && lqNumValues < qMaxNrOfValuesPerKey );
			}
			
			cursor.close();
			
			if ( valuesToBePurged )
			{
				// Delete all but the most recent qMaxNrOfValuesPerKey values.
				db.execSQL("DELETE FROM KeyValue WHERE key=? AND value IN (SELECT value FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC LIMIT "+String.format("%d",qMaxNrOfValuesPerKey)+",-1);",new Object[]{key,key});
			}
			found = valuesFound;
		}
		catch(Exception e)
		{
		}
		
		return(found);
	}
	
	
	
	// valueExists() return true if the specified key exists in the database and with the specified value, false
	// otherwise.  False is returned in the event of an error.
	boolean valueExists(String key, String value)
	{
		boolean found = false;
		try
		{
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM KeyValue WHERE key=? AND value=?;",new String[]{key,value});
			if ( cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				String count = cursor.getString(0);
				if ( count != null )
				{
					// True when one or more matching rows exist.
					if (count.compareTo("0")!=0 )
					{
						found = true;
					}
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return(found);
	}
	
	
	// getNumberOfValues() returns the number of values stored for the specified key, 0 if no values were
	// found for the key, or the maximum number of values allowed.
	// zero is also returned in the event of an error.
	int getNumberOfValues(String key)
	{
		// A cached key is not re-read; setValueForKey and delValueForKeyAtIndex drop the cache, so
		// values written since the last query still appear in the count.
		if ( lqKey == null || key.compareTo(lqKey)!=0 )
		{
			queryValuesForKey(key);
		}
		return(lqNumValues);
	}
	
	
	// delValueForKeyAtIndex() deletes, from the database, the value associated with key whose effective order
	// (beginning with zero) is index.  False is returned if the value was not successfully deleted.
	// False is also returned in the event of an error.
	boolean delValueForKeyAtIndex(String key, int index)
	{
		boolean valid = false;
		if ( lqKey != null && key.compareTo(lqKey)==0 )
		{
			valid = true;
		}
		else
		{
			valid = queryValuesForKey(key);
		}
		
		if ( valid )
		{
			if ( index < lqNumValues )
			{
				try
				{
					// Every row with this value is deleted, and the cache is then invalidated so
					// the next read re-queries.
					db.execSQL("DELETE FROM KeyValue WHERE key=? AND value=?;",new Object[]{key,lqValues[index].toString()});
					lqKey = null;
					lqNumValues = 0;
				}
				catch(Exception e)
				{
					valid = false;
				}
			}
			else
			{
				valid = false;
			}
		}
		
		return(valid);
	}
	
	
	// getValueForKeyAtIndex() is used to obtain one of the values for a specified key.  index
	// is used to reference the particular value, most recent first.  null is returned for an
	// index beyond the number of values, or in the event of an error.
	String getValueForKeyAtIndex(String key, int index)
	{
		String value = null;
		boolean valid = false;
		if ( lqKey != null && key.compareTo(lqKey)==0 )
		{
			valid = true;
		}
		else
		{
			valid = queryValuesForKey(key);
		}
		
		if ( valid )
		{
			// A negative index is not rejected and reaches the array access.
			if ( index < lqNumValues )
			{
				value = lqValues[index].toString();
			}
		}
		
		return(value);
	}
	    
    
	// getMostRecentValueForKey() returns the most recently saved value for the specified key.  null is returned if the
	// key is not found, or an error occurs.
	String getMostRecentValueForKey(String key)
	{
		String v = null;
		try
		{
			// Reads the database directly, bypassing and not updating the cache.
			Cursor  cursor  = db.rawQuery("SELECT * FROM KeyValue WHERE key=? ORDER BY modYYYYMMDDHHMMSS DESC LIMIT 1;",new String[]{key} );
			if ( cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				v = cursor.getString(cursor.getColumnIndex("value"));
			}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return(v);
	}
	
	
	// setValueForKey() saves the value for the key in the database.  If update is true, only the timestamp of
	// the existing key/value pair is refreshed.  Returns true if the write succeeded and false if it failed.
	boolean setValueForKey(String key, String value, int timestampOffsetSeconds, boolean update)
	{
		boolean success = false; 
		try
		{
			// With update true and no matching key and value, zero rows change and the call still
			// returns true. Both paths invalidate the cache.
			if ( update )  // update doesn't change the key 
			{
				db.execSQL("UPDATE KeyValue SET modYYYYMMDDHHMMSS=? WHERE key=? AND value=?;",new Object[]{getCurrentDateTimeStr(timestampOffsetSeconds),String.valueOf(key),String.valueOf(value)});          
			}
			else  // save
			{
				db.execSQL("INSERT INTO KeyValue VALUES(?,?,?);",new Object[]{String.valueOf(key),String.valueOf(value),getCurrentDateTimeStr(timestampOffsetSeconds)});
			}
			lqKey = null;
			lqNumValues = 0;
			success = true;
		}
		catch(Exception e)
		{
		}
		
		return(success);
	}
}
