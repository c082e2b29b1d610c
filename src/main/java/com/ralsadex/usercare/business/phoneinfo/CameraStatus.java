package com.ralsadex.usercare.business.phoneinfo;

/**
 * 
 * Camera status value
 *
 */
public enum CameraStatus {
	/**
	 * Renaming a constant changes its name() and breaks valueOf lookups.
	 */
	none,//nothing
	face_front,//front camera
	face_back,// back camera
	both_front_and_back;//double cameras
}
