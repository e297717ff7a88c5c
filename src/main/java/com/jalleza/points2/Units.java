/*
 * Converts distances in metres and durations in seconds into chosen units and formats them as
 * display strings. It also picks "whole unit" scale values, which are the largest maximum rounded
 * down to a whole count of a larger unit. Duration suffixes are shared static text set through
 * setDurationUnitsText, and single letters are used until that is called.
 */
package com.jalleza.points2;

public class Units {
	enum DurationUnit {
		NONE,
		SECONDS,
		MINUTES,
		HOURS,
		DAYS,
		WEEKS
	}
	enum DistanceUnit {
		NONE,
		METRIC,
		USA,
		UK
	}

	/**
	 * A null value makes durationUnitsToString fall back to "s", "m", "h", "d" or "w".
	 */
	private static String seconds = null; // by setting these to null, we detect if they haven't been set yet.
	private static String minutes = null;
	private static String hours = null;
	private static String days = null;
	private static String weeks = null;
	
	static double metresPerYard = 0.9144;
	static double metresPerFoot = 0.3048;
	static double metresPerKm = 1000;
	static double metresPerMile = 1609.344;
	static double yardsPerMile = 1760;
	static double feetPerMile = 5280;
	static double secPerMinute = 60;
	static double secPerHour = 3600;
	static double secPerDay = 86400;
	static double secPerWeek = 604800;
	
	/**
	 * bBase chooses the small unit (m, ft, yards) when true and the large unit (km, miles) when
	 * false. NONE leaves the value in metres. For example, USA with base units turns 3.048 m into
	 * 10 ft.
	 */
	static double distanceMetresToUnit (DistanceUnit dUnits, boolean bBase, double dist) {
		double baseDiv = 1;
		if (dUnits == DistanceUnit.METRIC) {
			baseDiv = bBase? 1 : metresPerKm;
		} else if (dUnits == DistanceUnit.USA) {
			baseDiv = bBase? metresPerFoot : metresPerMile;
		} else if (dUnits == DistanceUnit.UK) {
			baseDiv = bBase? metresPerYard : metresPerMile;
		}
		return dist / baseDiv;
	}

	/**
	 * This is the inverse of distanceMetresToUnit and uses the same divisor table as a multiplier.
	 */
	static double distanceUnitToMetres (DistanceUnit dUnits, boolean bBase, double dist) {
		double baseMult = 1;
		if (dUnits == DistanceUnit.METRIC) {
			baseMult = bBase? 1 : metresPerKm;
		} else if (dUnits == DistanceUnit.USA) {
			baseMult = bBase? metresPerFoot : metresPerMile;
		} else if (dUnits == DistanceUnit.UK) {
			baseMult = bBase? metresPerYard : metresPerMile;
		}
		return dist * baseMult;
	}

	/**
	 * dist is already in the base unit, and the result is true while it is below one large unit.
	 * For example, USA with 5000 ft returns true, and 6000 returns false. NONE always returns
	 * false.
	 */
	static boolean distanceBaseUnit(DistanceUnit dUnits, double dist) {
		if (dUnits == DistanceUnit.METRIC) {
			return (dist < metresPerKm);
		} else if (dUnits == DistanceUnit.USA) {
			return (dist < feetPerMile);
		} else if (dUnits == DistanceUnit.UK) {
			return (dist < yardsPerMile);
		}
		return false;
	}
	
	static String distanceMetresToString(DistanceUnit dUnits, double dist)
	{
		// dist is in metres
		String str = String.format ("%.2f", dist);
		// The comparison is strict, so exactly 1000 m still prints as "1000.00 m". NONE keeps the
		// bare number with no suffix.
		if (dUnits == DistanceUnit.METRIC) {
			if (dist > metresPerKm) {
				double kms = dist / metresPerKm; 
				str = String.format ("%.2f km", kms);
			} else {
				str = String.format ("%.2f m", dist);
			}
		} else if (dUnits == DistanceUnit.USA) {
			if (dist > metresPerMile) {
				double miles = dist / metresPerMile; 
				str = String.format ("%.2f miles", miles);
			} else {
				str = String.format ("%.2f ft", dist / metresPerFoot);
			}
		} else if (dUnits == DistanceUnit.UK) {
			if (dist > metresPerMile) {
				double miles = dist / metresPerMile; 
				str = String.format ("%.2f miles", miles);
			} else {
				str = String.format ("%.2f yards", dist / metresPerYard);
			}
		}
		return str;
	}

	/**
	 * Returns null for NONE.
	 */
	static String getDistanceUnitString(DistanceUnit dUnits, boolean bBase) {
		String str = null;
		if (dUnits == DistanceUnit.METRIC) {
			str = bBase? "m" : "km";  
		} else if (dUnits == DistanceUnit.USA) {
			str = bBase? "ft" : "miles";
		} else if (dUnits == DistanceUnit.UK) {
			str = bBase? "yards" : "miles";
		}
		return str;
	}

	/**
	 * These suffixes carry a leading space and spell out " feet", while getDistanceUnitString uses
	 * "ft". NONE adds no suffix.
	 */
	static String distanceUnitsToString (DistanceUnit dUnits, boolean bBase, double dist, boolean includeDecimals)
	{
		// if dist is the length of an increment, in the given units, we want a string for printing on the chart
		String units = "";
		if (dUnits == DistanceUnit.METRIC) {
			units = bBase? " m" : " km";
		} else if (dUnits == DistanceUnit.USA) {
			units = bBase? " feet" : " miles";
		} else if (dUnits == DistanceUnit.UK) {
			units = bBase? " yards" : " miles";
		}
		
		String format = includeDecimals? "%.2f%s" : "%.0f%s";
		
		return String.format(format, dist, units);
	}
	
	static double getWholeUnitScale (double maxVal, double unitMultiplier) {
		// we're passed a maximum, in the base units, and we want to return the scale
		// expressed in base units, rounded down to a whole number of the
		// 'bigger' units the maximum falls into
		
		int count = 0;
		// For example, with maxVal 3456 and multiplier 10, this divides to 3.456 with count 3. The
		// floor gives 3, which multiplies back to 3000. When maxVal is at most the multiplier, the
		// result is just its floor.
		while (maxVal > unitMultiplier) {
			maxVal /= unitMultiplier;
			count++;
		}
		// now, we round down the maxVal to a whole number (of next units up)
		double scaleUnitVal = Math.floor(maxVal);
		
		// and convert back to base units
		for (int i=0; i<count; i++) {
			scaleUnitVal *= unitMultiplier;
		}
		
		return scaleUnitVal;
	}
	
	static double getWholeUnitScale(double maxVal) {
		return getWholeUnitScale(maxVal, 10);
	}
	
	/**
	 * Each threshold is exclusive, so 60 s counts as MINUTES. For example, 5400 s is at least an
	 * hour but less than a day, so it maps to HOURS.
	 */
	static DurationUnit durationBaseUnit (double duration) {
		int dUnits = DurationUnit.NONE.ordinal();
		if (duration < secPerMinute) {
			dUnits = DurationUnit.SECONDS.ordinal();
		} else if (duration < secPerHour) {
			dUnits = DurationUnit.MINUTES.ordinal();
		} else if (duration < secPerDay) {
			dUnits = DurationUnit.HOURS.ordinal();
		} else if (duration < secPerWeek) {
			dUnits = DurationUnit.DAYS.ordinal();
		} else {
			dUnits = DurationUnit.WEEKS.ordinal();
		}
		return DurationUnit.values()[dUnits];
	}
	
	/**
	 * For example, 5400 s with HOURS divides once to 1.5, floors to 1, and returns 3600. SECONDS
	 * and NONE step in powers of ten, so 45 s gives 40.
	 */
	static double getDurationScale (double duration, DurationUnit dUnits) {
		double lScale = 0;
		switch (dUnits) {
		case NONE:
		case SECONDS:
		default:
			lScale = getWholeUnitScale(duration);
			break;
		case MINUTES:
			lScale = getWholeUnitScale(duration, secPerMinute); 
			break;
		case HOURS:
			lScale = getWholeUnitScale(duration, secPerHour);
			break;
		case DAYS:
			lScale = getWholeUnitScale(duration, secPerDay);
			break;
		case WEEKS:
			lScale = getWholeUnitScale(duration, secPerWeek);
		}

		return lScale;
	}

	static String durationUnitsToString (DurationUnit dUnits, double duration) {
		String retStr = null;
		if (dUnits == DurationUnit.MINUTES) {
			// %.0f rounds half up, so 5400 s shown in HOURS prints "2h".
			retStr = String.format ("%.0f%s", duration / secPerMinute, (minutes==null)?"m" : minutes);
		} else if (dUnits == DurationUnit.HOURS) {
			retStr = String.format ("%.0f%s", duration / secPerHour, (hours==null)?"h" : hours);
		} else if (dUnits == DurationUnit.DAYS) {
			retStr = String.format ("%.0f%s", duration / secPerDay, (days==null) ? "d" : days);
		} else if (dUnits == DurationUnit.WEEKS) {
			retStr = String.format ("%.0f%s", duration / secPerWeek, (weeks==null) ? "w" : weeks);
		} else retStr = String.format ("%.0f%s", duration, (seconds==null)?"s" : seconds);
		return retStr;
	}
	
	/**
	 * All five suffixes are replaced together. Passing null for any one brings back its default
	 * letter.
	 */
	static void setDurationUnitsText(String sec, String min, String hr, String dy, String wk) {
		seconds = sec;
		minutes = min;
		hours = hr;
		days = dy;
		weeks = wk;
	}
}
