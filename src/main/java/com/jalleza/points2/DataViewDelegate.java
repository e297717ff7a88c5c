/*
 * Callback that receives the id of a DataView button when it is clicked.
 */
package com.jalleza.points2;

interface DataViewDelegate
{
	  void onClick(int id);
}
