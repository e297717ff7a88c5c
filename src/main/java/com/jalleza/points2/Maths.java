/*
 * Static numeric helpers: tolerance-based comparisons against zero, lenient string-to-number
 * parsing, and conversion between ints and byte arrays of decimal digits.
 */
package com.jalleza.points2;

class Maths {
	
	/**
	 * The comparison is strict. With the default tolerance of 1e-10, a value of exactly 1e-10
	 * counts as neither zero here nor non-zero in doubleIsNotZero.
	 */
	static boolean doubleIsZero( double value, double tol ) {
		return Math.abs( value ) < tol ? true : false;
	}
	
	static boolean doubleIsZero( double value ) {
		return doubleIsZero( value, 1e-10 );
	}
	
	static boolean doubleIsNotZero( double value, double tol ) {
		return Math.abs( value ) > tol ? true : false;		
	}
	
	static boolean doubleIsNotZero( double value ) {
		return doubleIsNotZero( value, 1e-10 );
	}
	
	static boolean doubleIsLessThanZero( double value ) {
		return doubleIsLessThanZero( value, 1e-10 );
	}

	static boolean doubleIsGreaterThanZero( double value ) {
		return doubleIsGreaterThanZero( value, 1e-10 );
	}

	/**
	 * The value must exceed tol, so 5e-11 is not greater than zero with the default tolerance.
	 */
	static boolean doubleIsGreaterThanZero( double value, double tol ) {
		return ( value - tol ) > 0.0 ? true : false;
	}
	
	static boolean doubleIsLessThanZero( double value, double tol ) {
		return ( value + tol ) < 0.0 ? true : false;
	}
	
	/**
	 * Accepts a comma decimal separator by replacing the first comma, so "1,5" parses as 1.5. When
	 * chkNull is false, any failure, including a null string, gives 0.0; when it is true, the
	 * exception is rethrown.
	 */
	static double s2d( String str, boolean chkNull ) {
		double val = 0.0;
		try {
			str = str.replaceFirst( ",", "." );
			val = Double.parseDouble( str );
		} catch ( Exception e ) {
			if ( chkNull == true ) throw( e );
		}
		return val;
	}
	
	static String d2s( double dval ) {
		return Double.toString( dval );
	}
	
	/**
	 * Same contract as s2d but without comma handling, so "12,0" fails.
	 */
	static int s2i( String str, boolean chkNull ) {
		int val = 0;
		try {
			val = Integer.parseInt( str );
		} catch ( Exception e ) {
			if ( chkNull == true ) throw( e );
		}
		return val;
	}

	static String i2s( int ival ) {
		return Integer.toString( ival );
	}
	
	/**
	 * Counts decimal digits through log10, ignoring sign. 999 gives 2.9996 + 1, truncated to 3;
	 * 1000 gives 4; 0 gives 1.
	 */
	static int numDigits( int val ) {
		double dlog;
		if ( val > 0 ) {
			dlog = Math.log10( val );
		} else if ( val < 0 ) {
			dlog = Math.log10( -val );
		} else {
			return 1;
		}
		return (int) (dlog + 1.0);
	}
	
	static byte[] int2bytes( int val ) {
		byte[] bytes;
		int num = numDigits( val );
		
		if ( val < 0 ) num += 1;	// for "-" char
		bytes = new byte[ num ];
		int n = num - 1;
		num = Math.abs( val );
		while ( n >= 0 ) {
			bytes[ n ] = (byte) (num % 10 );
			num = num / 10;
			--n;
		}
		if ( val < 0 ) {
			bytes[ 0 ] = 0x2d;	// "-"
		}
		
		return bytes;
	}
	
	/**
	 * Reads nLen bytes starting at nDx, adding each byte as a digit value rather than as a
	 * character. A leading 0x2d byte marks a negative and counts within nLen. Null or out-of-range
	 * arguments give 0.
	 */
	static int bytes2int( byte[] bytes, int nDx, int nLen ) {
		int val = 0;
		boolean isNegative = false;
		
		if ( bytes != null && nDx >= 0 && nLen > 0
				&& bytes.length >= (nDx + nLen) ) {
			int n = 0;
			if ( bytes[ nDx ] == 0x2d ) { // "-"
				isNegative = true;
				++n;
			}
			while ( n < nLen ) {
				val = val * 10 + bytes[ nDx + n ];
				++n;
			}
		}
		
		return isNegative ? -val : val;
	}
	
}
