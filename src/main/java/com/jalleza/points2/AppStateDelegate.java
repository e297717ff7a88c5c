/*
 * Callbacks fired when the app goes from no counted activities to one, and back to none.
 */
package com.jalleza.points2;

// ------------------------------------------------------------------------------
// ------------------------------------------------------------------------------

interface AppStateDelegate {
	public void appSuspend();
	public void appResume();
}
