/*
 * Callback interface whose single method, appCleanup, the implementing class supplies.
 */
package com.jalleza.points2;

interface ExitAppDelegate
{
	  void appCleanup();
}
