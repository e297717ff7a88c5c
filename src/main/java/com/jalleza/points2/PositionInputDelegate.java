/*
 * Callbacks that PositionSensor posts on the UI thread for new GPS fixes, heading/pitch/roll
 * updates, and changes in GPS or orientation availability.
 */
package com.jalleza.points2;

import java.util.Date;

interface PositionInputDelegate {
    void onPositionChangedNotification(Date gpsDateTime, double latitude, double longitude, double altitude,
                                       double accuracy, double speed, double heading, int numSatellites);
    void onHPRChangedNotification(double heading, double pitch, double roll);
    void onPositionAvailableNotification( boolean gpsAvailable, boolean HPRAvailable );
}
