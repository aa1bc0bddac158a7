// Stand-in for the camera app's native library (JNI) that derives the password of the cameras' own Wi-Fi access
// points. Here it returns the password the simulated cameras' access points use (standin.CameraLan).
package com.cms.iermu.cms;

public class cmsNative {
	public static String getIpcApPwd(String type) {
		return standin.CameraLan.AP_PASSWORD;
	}
}
