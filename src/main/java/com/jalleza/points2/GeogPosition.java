/*
 * Holds a geographic position in decimal degrees plus altitude in metres, and moves it by a range
 * and bearing over a spherical earth. calcXYZOffsetPosition turns a north/east/up offset into a
 * range and bearing, then hands them to calcRangeAndBearingOffsetPosition, which
 * applyRangeAndBearingOffsetPosition also uses to move this object in place. The synchronized
 * methods convert latitude or longitude to and from text; the fields and offset methods take no
 * lock.
 */
package com.jalleza.points2;

import android.location.Location;

import java.text.DecimalFormat;

class GeogPosition
{
	  private static double tolerance = 1e-7; // Positions that differ by less than the tolerance are considered the same.
	  
	  double        latitude;     // decimal degrees
	  double        longitude;    // decimal degrees
	  double        altitude;     // metres
	  
	  GeogPosition()
	  {
		    latitude = 0;
		    longitude = 0;
		    altitude = 0;
	  }
	  
	  GeogPosition(double lat, double lon, double alt)
	  {
		    latitude = lat;
		    longitude = lon;
		    altitude = alt;
	  }
	  
	  /**
	   * The altitude difference, in metres, is tested with the same 1e-7 tolerance as the degree
	   * differences.
	   */
	  boolean compare(GeogPosition gpos)
	  {
		    return( Maths.doubleIsZero(latitude-gpos.latitude,tolerance) &&
				Maths.doubleIsZero(longitude-gpos.longitude,tolerance) &&
				Maths.doubleIsZero(altitude-gpos.altitude,tolerance) ) ;
	  }
	  
	  
	  void calcRangeAndBearingOffsetPosition(double range, double bearing, GeogPosition dstPos)
	  {
		    double geodHeight;// Spherical model; the geoid height is not taken into account.
		    double Re;        // Radius of earth
		    
		    Re = 6378140;
		    geodHeight = 0.0;
		    
		    double lat1, lon1;
		    lat1 = Math.toRadians(this.latitude);
		    lon1 = Math.toRadians(this.longitude);
		    
		    // Angular distance in radians: moving east from lat 0, lon 0 with range 63781.4 m
		    // gives angd 0.01, and the formulas below give lat2 0 and lon2 0.01 rad, about 0.573
		    // degrees.
		    double angd = range/(Re+geodHeight);
		    double bear = Math.toRadians(bearing);
		    double sinLat1 = Math.sin(lat1);
		    double cosLat1 = Math.cos(lat1);
		    double sinAngd = Math.sin(angd);
		    double cosAngd = Math.cos(angd);
		    
		    double lat2 = Math.asin( sinLat1*cosAngd + cosLat1*sinAngd*Math.cos(bear));
		    double a = sinAngd*cosLat1;
		    double b = cosAngd - sinLat1*Math.sin(lat2);
		    double lon2 = lon1+Math.atan2( Math.sin(bear)*a, b );
		    
		    dstPos.latitude  = Math.toDegrees(lat2);
		    dstPos.longitude = Math.toDegrees(lon2);
		    dstPos.altitude  = this.altitude;  // Altitude not factored in
	  }
	  
	  
	  void applyRangeAndBearingOffsetPosition(double range, double bearing)
	  {
		    // Result goes through a temporary and is copied back, so altitude is carried over
		    // unchanged.
		    GeogPosition tgp = new GeogPosition();
		    calcRangeAndBearingOffsetPosition(range,bearing,tgp);
		    this.latitude = tgp.latitude;
		    this.longitude = tgp.longitude;
		    this.altitude = tgp.altitude;
	  }
	  
	  
	  // For the caller... y -> North, x -> East, z -> Up.
	  void calcXYZOffsetPosition(double initBearing, double x, double y, double z, GeogPosition nPosition)
	  {
		    double range;
		    double bear = 0;
		    boolean rorb = false; // range or bearing?
		    
		    // Only x and y set the range; z only changes the altitude.
		    range = Math.sqrt(x*x+y*y);
		    
		    // Axis cases set the bearing directly, e.g. x=0, y=-5 gives 180. When both x and y are
		    // below 1e-12 nothing moves horizontally.
		    if ( Math.abs(x) <1e-12 )
		    {
			      if ( Math.abs(y)<1e-12 )
			      {
				        rorb = false;
			      }
			      else
			      {
				        rorb = true;
				        bear = y>0?0:180;
			      }
		    }
		    else
		    {
			      if ( Math.abs(y)<1e-12 )
			      {
				        rorb = true;
				        bear = x>0?90:270;
			      }
			      else
			      {
				        rorb = true;
				        // atan2 keeps the quadrant: x=1, y=-1 gives 135, south-east.
				        bear = Math.toDegrees(Math.atan2( x, y ));
			      }
		    }
		    
		    // Now move ...
		    if ( rorb )
		    {
			      // initBearing rotates the local frame: x=0, y=10 with initBearing 90 gives
			      // bearing 90, a 10 m move east.
			      bear += Math.abs(initBearing)<1e-12?0:initBearing;
			      calcRangeAndBearingOffsetPosition(range,bear,nPosition);
		    }
		    else
		    {
			      // Altitude is set below for both branches.
			      nPosition.latitude  = this.latitude;
			      nPosition.longitude = this.longitude;
		    }
		    nPosition.altitude  = this.altitude+z;
	  }
	  
	  
	  synchronized String toDeg(boolean lat)
	  {
		    String s = null;
		    try
		    {
			      final StringBuilder sb = new StringBuilder();
			      // Up to six decimals, with the sign written by hand; -33.8675 gives "-33.8675".
			      // Any exception leaves s null.
			      final DecimalFormat df = new DecimalFormat("###.######");
			      final double v = ( lat ? latitude : longitude );
			      double v2 = v;
			      if (v < 0.0)
			      {
				        sb.append('-');
				        v2 = -v;
			      }
			      sb.append(df.format(v2));
			      s = sb.toString();
		    }
		    catch(Exception e)
		    {
		    }
		    return s;
	  }
	  
	  synchronized void setDeg(String v, boolean lat)
	  {
		    if (lat)
		    {
			      latitude = Maths.s2d(v,false);
		    }
		    else
		    {
			      longitude = Maths.s2d(v,false);
		    }
	  }
	  
	  synchronized String toDeg5(boolean lat)
	  {
		    String s = null;
		    try
		    {
			      // Location.convert throws for coordinates outside -180..180, and the result is
			      // then null.
			      s = Location.convert(lat ? latitude : longitude,Location.FORMAT_DEGREES);
		    }
		    catch(Exception e)
		    {
		    }
		    return(s);
	  }
	  
	  synchronized String toDMS(boolean lat)
	  {
		    String s = null;
		    try
		    {
			      s = Location.convert(lat ? latitude : longitude,Location.FORMAT_SECONDS);
		    }
		    catch(Exception e)
		    {
		    }
		    return(s);
	  }
	  
	  synchronized void setDMS(String v, boolean lat)
	  {
		    try
		    {
			      if (lat)
			      {
				        // replaceFirst turns a comma decimal separator into the dot
				        // Location.convert parses: "12:30:36,5" becomes 12.5101389 degrees.
				        latitude = Location.convert(v.replaceFirst(",","."));
			      }
			      else
			      {
				        longitude = Location.convert(v.replaceFirst(",","."));
			      }
		    }
		    catch(Exception e)
		    {
			      // Any parse failure, a null string included, resets the chosen coordinate to 0.
			      if (lat)
			      {
				        latitude = 0.0;
			      }
			      else
			      {
				        longitude = 0.0;
			      }
		    }
	  }
	  
	  synchronized String getAltitude()
	  {
		    // Two decimals in the default locale, e.g. 1234.5 gives "1234.50".
		    return(String.format("%.2f", altitude));
	  }
}
