package com.jalleza.points2;

/**
 * Heading, pitch and roll, in degrees.
 */
class HPR {

    double heading = 0.0;
    double pitch = 0.0;
    double roll = 0.0;
}
