package com.cms.iermu.cms;

/**
 * One cloud thumbnail of a camera: its time in local epoch seconds and its address.
 */
public class cmsThumbnailStruct {
	public String dev_ID;
	public long thumbnail_time;
	public String thumbnail_url;
}
