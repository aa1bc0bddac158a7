package com.cms.iermu.cms;

/**
 * One recorded span of a camera in the cloud, times in local epoch seconds.
 */
public class cmsRecStruct {
	public String rec_stream_id;
	public long rec_start_time;
	public long rec_end_time;
	public boolean rec_alarm;
}
