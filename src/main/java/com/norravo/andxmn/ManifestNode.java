/*
 * Plain data holder for one node: its image, video, web and background files, URL, target and
 * timeout nodes, touch points, volume settings, auxiliary and volume button geometry, and gallery
 * settings. Defaults are empty strings, "Attractor" as the timeout node, timeout 30 and index -1.
 */
package com.norravo.andxmn;

public class ManifestNode {
	
	public String sName = "";
	public String sImageFile ="";
	public String sVideoFile="";
	public String sWebFile = "";
	public String sURL ="";
	public String timeoutNode="Attractor";
	public String sTargetNode = "";
	public String sBGFile = "";
	/**
	 * Stays null until something assigns an array.
	 */
	public TouchPoint[] touchPoints;
	public boolean bEnableVideoControls = false;
	public boolean prox_threshold_active;
	public boolean prox_threshold_is_far;
	public int volume = 0;
	public int timeout = 30;
	public int index=-1;	
	public int count = 0;
	public int iAuxButtonX;
	public int iAuxButtonY;
	public int iAuxButtonWidth;
	public int iAuxButtonHeight;
	public int iVolButtonsImageX;
	public int iVolButtonsImageY;
	public int iVolButtonsImageWidth;
	public int iVolButtonsImageHeight;	
	public boolean bGalleryNode = false;
	public String sGalleryPath = "";
	public String sAuxButtonNode = "";
	public String sAuxButtonText = "";
	public String sAuxButtonImage = "";
	public String sVolButtonsImage = "";

}
