package com.cms.iermu.cms;

/**
 * One CMS command or reply: main command (74 read, 75 write, 65 system, 72 action), sub command
 * and parameter block.
 */
public class cmsCmdStruct {
	public byte	cmsMainCmd;
	public byte	cmsSubCmd;
	/**
	 * Reads send this default block as it is; the flag writes fill it with 0xff (leave unchanged)
	 * and set one byte, as the 8-byte 43 block that setMotionDetect builds.
	 */
	public byte[]	bParams = new byte[8];
}
