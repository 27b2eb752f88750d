/*
 * Holds one touch point's name, targets and rectangle, which are zero by default.
 */
package com.norravo.andxmn;

public class TouchPoint {

	public String sTPTargetProcess = "";
	public String sTPTargetNode = "";
	public String sTPName = "";
	public int pos_x = 0;
	public int pos_y = 0;
	public int width = 0;
	public int height = 0;
}
