/*
 * Gathers candidate video sources from three places: a recursive scan of a directory for files
 * ending in a listed extension, fixed lists of stream URLs, and the lines of a text file.
 * getLocalSources wraps getSources and getRtmpSources wraps getRtmpAddressFromTxt. Each wrapper
 * turns the helper's List into an array and passes on null when the helper returns null. Every
 * member is static, so no instance state is kept.
 */
package com.baidu.lightapp.plugin.videoplayer.demoapp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoSource {

	private static final String TAG = "VideoSource";
	/**
	 * Each entry is compared, ignoring case, against the end of a file path.
	 */
	public static final String[] mSupportExtions = new String[] { "rmvb",
			"mp4", "3gp", "mov", "mkv", "ts", "flv", "asf", "wmv","rm","avi",
			"f4v", "m3u8", "ac3", "mpg", "mpeg", "vob", "swf" };

	//测试用的流播放地址，请使用自己的流播放地址
	public static final String[] mM3U8Source = new String[] {
			"http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8",
			"http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8",
			"http://203.0.113.21:8091/tc/demo/cbplayer/movies/yc.m3u8",
			"http://hot.vrs.sohu.com/ipad643366.m3u8",
			"http://test-server.example:8200/im/im?" +
					"method=queryGroupHistoryDetail&format=json&cmd=107122&deviceId=demo_test&" +
					"groupId=12345&st=1397194131&et=1397194891",

	};

	//测试用的流播放地址，请使用自己的流播放地址
	public static final String[] rtmpSource = new String[]{
	        "rtmp://lm03.everyon.tv/ptv3/phd497",
			"rtmp://lm01.everyontv.net/ptv2/phd263",
			"rtmp://aragontvlivefs.fplive.net/aragontvlive-live/stream_normal_abt",
			"rtmp://ucaster.eu:1935/live/_definst_/discoverylacajatv",
			"rtmp://edge01.fms.dutchview.nl/botr/bunny.flv",
	};

	/**
	 * Returns null when the directory cannot be listed, so callers must check for it; directories
	 * whose path contains "/." are not entered.
	 */
	private static List<String> getSources(File path) {
		List<String> sources = new ArrayList<String>();
		File[] files = path.listFiles();
		if (files == null) {
			Log.e(TAG, "list files for /sdcard/ error");
			return null;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				File file = files[i];
				// Compares the last n characters of the path, where n is the extension's length,
				// with no dot required, so "clip.mp4" and "xmp4" both match "mp4". The first match
				// adds the path once and ends the inner loop.
				for (int idx = 0; idx < mSupportExtions.length; idx++) {
					if (file
							.getPath()
							.substring(
									file.getPath().length()
											- mSupportExtions[idx].length())
							.equalsIgnoreCase(mSupportExtions[idx])) {
						sources.add(file.getPath());
						break;
					}
				}
			} else if (files[i].isDirectory()
					&& files[i].getPath().indexOf("/.") == -1) {
				// unreadable sub directories yield null and are skipped
				List<String> subSources = getSources(files[i]);
				if (subSources != null) {
					sources.addAll(subSources);
				}
			}
		}

		return sources;
	}

	public static String[] sourceType() {
		String srctype[] = new String[] { "Local Video", "m3u8 Video", "rtmp live" };
		return srctype;
	}

	/**
	 * Returns null when the top directory cannot be listed, and an empty array when no file
	 * matches.
	 */
	public static String[] getLocalSources(File sdcard) {
		List<String> sources = getSources(sdcard);
		if (sources != null) {
			String[] dataSources = new String[sources.size()];
			sources.toArray(dataSources);
			
			return dataSources;
		}
		return null;

	}

	/**
	 * Returns null only when the file does not exist.
	 */
	public static String[] getRtmpSources(File sdcard) {
		List<String> sources = getRtmpAddressFromTxt(sdcard);
		if (sources == null) {
			return null;
		}
		String[] dataSources = new String[sources.size()];
		sources.toArray(dataSources);
		return dataSources;
	}

	/**
	 * Each line of the file, decoded as GBK, becomes one entry, blank lines included. An
	 * IOException is printed and the lines read so far are returned.
	 */
	private static List<String> getRtmpAddressFromTxt(File path) {
		List<String> sources = new ArrayList<String>();
		if (!path.exists()) {
			return null;
		}

		FileInputStream fis;
		InputStreamReader isr;
		BufferedReader br;
		try {
			fis = new FileInputStream(path);
			isr = new InputStreamReader(fis, "gbk");
			br = new BufferedReader(isr);
			
			String line;
            while((line=br.readLine())!=null){
                sources.add(line);
            }
            br.close();
	    } catch (IOException e) {
			e.printStackTrace();
		}
		return sources;
	}
}
