/*
 * Singleton that listens for GPS fixes from LocationManager and, when requested, for accelerometer
 * and magnetic-field readings from SensorManager, and forwards the results to one
 * PositionInputDelegate. getInstance creates the sensor and calls start, which acquires each
 * manager only while it is null; stop releases them so a later start can register again. Fixes are
 * filtered by accuracy and deduplicated before notification, and orientation is computed only once
 * both sensors have reported. Every delegate call is posted to the activity's UI thread and
 * rechecks the delegate there. Availability notifications fire only when a state flips.
 */
package com.jalleza.points2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;

public class PositionSensor implements LocationListener,SensorEventListener {
	
	// singleton
	static PositionSensor instance = null;
	
	/**
	 * Single receiver of notifications; assigning a new one replaces the previous one.
	 */
	PositionInputDelegate delegate = null;
	
	// strings for messages
	private static String gpsNotEnabled = null;
	/**
	 * The alert texts are static and stay null until setText is called. A null text suppresses its
	 * alert.
	 */
	private static String gpsNotAvailable = null;
	private static String hprNotAvailable = null;
	private static String noGPSData = null;
	
	// for GPS sensor
	private LocationManager locationManager = null;
	
	// for magnetic sensor
	private SensorManager sensorManager = null;
	private float[] accelerometerSensorValues = null;
	private float[] magneticSensorValues = null;
	
	// GPS values
	private Date gpsDateTime = null;
	private GeogPosition gpsPosition = null;
	private double gpsAccuracy = 0.0;
	/**
	 * Fixes reporting an accuracy of 50 m or worse are rejected; Location accuracy is in metres.
	 */
	private double gpsMinAccuracy = 50.0;
	private double gpsSpeed = 0.0;
	private int numSat = 0;

	private HPR hpr = null;

	/**
	 * gpsOK is set true by an accepted fix and false by a rejected fix or an error. hprOK becomes
	 * true once orientation is first computed. hprReq decides whether start registers the
	 * orientation sensors.
	 */
	boolean gpsOK = false;
	private boolean hprOK = false;
	boolean hprReq = false;

	private PositionSensor( boolean hprReq ) {
		this.gpsPosition = new GeogPosition();
		this.hprReq = hprReq;
		this.hpr = new HPR();		
	}
	
	/**
	 * hprReq matters only on first creation; later calls return the existing instance whatever
	 * value they pass.
	 */
	static synchronized PositionSensor getInstance( boolean hprReq ) {
		if( instance == null ){
			instance = new PositionSensor( hprReq );		
			instance.start();
		}
		return instance;
	}

	// get GPS and/or HPR values
	synchronized void start() {
		// Requests updates as often as the GPS provider delivers them (zero minimum time and
		// distance). A SecurityException, as when location permission is not granted, or any other
		// failure shows its alert if the text is set, leaves gpsOK false and clears the manager so
		// that a later start tries again.
		if ( locationManager == null ) {
	        try {
	        	locationManager = (LocationManager) AndroidUtils.getInstance().getActivity().getSystemService( Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this );
			} catch (SecurityException e) {
				if ( PositionSensor.gpsNotEnabled != null ) {
					AndroidUtils.getInstance().displayAlertMsg( PositionSensor.gpsNotEnabled, true );
				}
				this.gpsOK = false;
				locationManager = null;
			} catch (Exception e) {
				if ( PositionSensor.gpsNotAvailable != null ) {
					AndroidUtils.getInstance().displayAlertMsg( PositionSensor.gpsNotAvailable, true );
				}
				this.gpsOK = false;
				locationManager = null;
			}
		}
		// Note that HPR is an optional feature for GPS
		if ( sensorManager == null && this.hprReq == true ) {
			// Registers the first accelerometer and the first magnetic-field sensor if present.
			// Missing either one shows the hprNotAvailable alert, since orientation needs both.
			boolean haveMagnetic = false;
			boolean haveAccelerometer = false;
			try {
				sensorManager = (SensorManager) AndroidUtils.getInstance().getActivity().getSystemService( Context.SENSOR_SERVICE );
				if ( sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER ).size() != 0 ) {
					Sensor accelerometerSensor = sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER).get( 0 );
					sensorManager.registerListener( this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL );
					haveAccelerometer = true;
				}
				if ( sensorManager.getSensorList( Sensor.TYPE_MAGNETIC_FIELD ).size() != 0 ) {
					Sensor magneticSensor = sensorManager.getSensorList( Sensor.TYPE_MAGNETIC_FIELD).get( 0 );
					sensorManager.registerListener( this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL );
					haveMagnetic = true;
				}
		    } catch ( Exception e ) {	// make catch-all
		    	hprOK = false;
		    }
			
			if ( (haveAccelerometer == false || haveMagnetic == false)
				&& PositionSensor.hprNotAvailable != null ) {
				AndroidUtils.getInstance().displayAlertMsg( PositionSensor.hprNotAvailable, true );
			}
		}
	}

	/**
	 * Clearing the managers lets a later start register again.
	 */
	synchronized void stop() {
		if ( locationManager != null ) {
			locationManager.removeUpdates( this );
			locationManager = null;
		}
		if ( sensorManager != null ) {
			sensorManager.unregisterListener( this );
			sensorManager = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Snapshot of the previous availability, compared at the end so that a notification is
		// sent only on a change.
		boolean gpsOK = this.gpsOK;

		try {
			if ( location.hasAccuracy() == true ) {
				this.gpsAccuracy = location.getAccuracy();
			} else {
				this.gpsAccuracy = 0.0;
			}
			
			// If requirement for GPS accuracy has not been satisfied for use in calculations,
			// then don't use it.
			if (this.gpsAccuracy < this.gpsMinAccuracy || location.hasAccuracy() == false) {
				// A fix is accepted when its accuracy is under the minimum or absent. For example,
				// 30 m passes, while 80 m sets gpsOK false without updating the position.
				GeogPosition gpsPosition = new GeogPosition(location.getLatitude(), location.getLongitude(),
						(location.hasAltitude() ? location.getAltitude() : 0.0) );
				// A position equal to the stored one by GeogPosition.compare is not forwarded.
				if (this.gpsPosition.compare(gpsPosition) == false) {
					// update date/time and position
					this.gpsDateTime = new Date(location.getTime());
					this.gpsPosition = gpsPosition;
					if (location.hasSpeed() == true) {
						this.gpsSpeed = location.getSpeed();
					} else {
						this.gpsSpeed = 0.0;
					}
					// GPS course stands in for heading only until the orientation sensors have
					// produced a value.
					if (location.hasBearing() == true && hprOK == false) {
						this.hpr.heading = location.getBearing();
					}
					
					Bundle gpsBundle = location.getExtras();
					if (gpsBundle != null) {
						this.numSat = gpsBundle.getInt("satellites");
					}
	
					// pass location to delegate
					if (this.delegate != null) {
                        // The runnable reads the fields when it runs, so a later fix may already
                        // have replaced them by then.
                        AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onPositionChangedNotification(gpsDateTime, PositionSensor.this.gpsPosition.latitude,
                                            PositionSensor.this.gpsPosition.longitude,
                                            PositionSensor.this.gpsPosition.altitude, gpsAccuracy, gpsSpeed, hpr.heading, numSat);
                                }
                            }
                        });
					}
				}
				// only change gps availability state if location accuracy requirement is satisfied
				// or if no accuracy is included
				this.gpsOK = true;
			} else {
				this.gpsOK = false;
			}
		} catch (Exception e) {
			this.gpsOK = false;
			if ( PositionSensor.noGPSData != null ) {
				AndroidUtils.getInstance().displayAlertMsg( PositionSensor.noGPSData, true );
			}
		}

		// send notif of gps availability
		if (this.gpsOK != gpsOK && this.delegate != null) {
                // Sent only when gpsOK differs from its value at entry.
                AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onPositionAvailableNotification(PositionSensor.this.gpsOK, hprOK);
                    }
                }
            });
		}
	}

	/*
	 ***************************************************************************************
	 *
	 * Name:        onSensorChanged( SensorEvent event )
	 *
	 * Description: Called when one of our sensors' values have changed, which indicates a
	 *              change to the phone's alignment (orientation/pitch/roll).
	 *              Gets the values of the sensor(s) that have changed.
	 *
	 * Parameters:  event - the new value(s) of the sensor(s)
	 * Returntype:  void
	 *
	 ***************************************************************************************
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// only process accelerometer/magnetic sensor values if they have been updated
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are cloned because the system may reuse the event's array.
			accelerometerSensorValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticSensorValues = event.values.clone();
		}

		// process ONLY when values for both sensors are available
		if (accelerometerSensorValues != null && magneticSensorValues != null) {
			// The inclination matrix goes into a throwaway array. If getRotationMatrix returns
			// false (for example, in free fall), both readings stay stored for the next event.
			float[] rotationMatrix = new float[9];

			// Get rotation matrix
			if ( SensorManager.getRotationMatrix( rotationMatrix, new float[9], accelerometerSensorValues, magneticSensorValues ) == true  ) {
				// This local hprOK shadows the field with its previous value, so the availability
				// notification below fires only on the first successful computation.
				boolean hprOK = this.hprOK;
				float[] orientationValues = new float[3];
				SensorManager.getOrientation( rotationMatrix, orientationValues );	// get orientation
	
				// Convert to degrees
				this.hpr.heading = Math.toDegrees( orientationValues[0] );  // 0 = Z (-180 to 180)
				this.hpr.pitch = Math.toDegrees( orientationValues[1] );    // 1 = X (-90 to 90)
				this.hpr.roll = Math.toDegrees( orientationValues[2] );     // 2 = Y (-180 to 180)
				
				final boolean hprAvailable = true;
				this.hprOK = hprAvailable;
				if ( hprAvailable != hprOK && this.delegate != null ) {
                        AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onPositionAvailableNotification(gpsOK, PositionSensor.this.hprOK);
                            }
                        }
                    });
				}

				// Send notification of change
				if ( this.delegate != null ) {
                    AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onHPRChangedNotification(hpr.heading, hpr.pitch, hpr.roll);
                            }
                        }
                    });
				}
	
				// Clear original values to stop extra processing, until onSensorChanged() is called again
				accelerometerSensorValues = null;
				magneticSensorValues = null;
			}
		}
	}

	/**
	 * The texts are static. start and onLocationChanged show an alert only for non-null texts, so
	 * start must run after this call for its failures to be reported.
	 */
	void setText(String gpsNotEnabled, String gpsNotAvailable, String hprNotAvailable, String noGPSData) {
		PositionSensor.gpsNotEnabled = gpsNotEnabled;
		PositionSensor.gpsNotAvailable = gpsNotAvailable;
		PositionSensor.hprNotAvailable = hprNotAvailable;
		PositionSensor.noGPSData = noGPSData;
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
}
