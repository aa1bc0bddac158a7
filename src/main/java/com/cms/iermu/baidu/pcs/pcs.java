/*
 * Wraps the cloud camera REST service as static calls. Most methods build a parameter map whose
 * "method" entry names the operation and send it as a GET through HttpRequestUtil.sendGetRequest.
 * They read the whole reply into one string and parse its JSON into strings, arrays, cmsUtils
 * structs or cms structs. Outcomes come back as return values; many methods also report status
 * through a caller-supplied pcsErr, copying the service's error_code and error_msg or setting a
 * negative code when the request throws. No state is kept between calls beyond the constant
 * endpoints, so each call takes its token as a parameter. Times cross the boundary with iTzOffset
 * added on the way out and subtracted from times read back, so callers stay in one time base
 * throughout.
 */
package com.cms.iermu.baidu.pcs;

import static com.cms.iermu.cmsUtils.MD5;
import static com.cms.iermu.cmsUtils.getMetaValue;
import static com.cms.iermu.cmsUtils.iTzOffset;
import static com.cms.iermu.cmsUtils.isAuthForCaihong;
import static com.cms.iermu.cmsUtils.split;
import static com.cms.iermu.cmsUtils.timeStamp2Date;

import android.os.SystemClock;
import android.util.Log;

import com.cms.iermu.HttpRequestUtil;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsRecStruct;
import com.cms.iermu.cms.cmsThumbnailStruct;
import com.cms.iermu.cmsUtils;
import com.cms.iermu.cmsUtils.baiduDevStruct;
import com.cms.iermu.cmsUtils.baiduFileStruct;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class pcs {
	
	/**
	 * Device endpoint. Listing, registering, sharing, playback, thumbnail and clip operations all
	 * go here, told apart only by the "method" parameter.
	 */
	static String m_strUrl = "https://pcs.baidu.com/rest/2.0/pcs/device";
	/**
	 * File endpoint. Only isExistFile and getMyclip use it, to look at the clip folder.
	 */
	static String m_strUrl_file = "https://pcs.baidu.com/rest/2.0/pcs/file";
	
	/**
	 * Longest piece, in seconds, that getPlayList cuts a continuous recording into when
	 * segmentation is requested. 1800 seconds is thirty minutes.
	 */
	static final int MAX_REC_LEN = 1800;
	
	static final String TAG = pcs.class.getSimpleName();
	
	/**
	 * Sends one register request and encodes the outcome as a string registerDev tests. HTTP 200
	 * gives the service's stream_id. A 403 whose body mentions an existing device gives "-1". Any
	 * other status, including a 403 without that text, leaves the default "-2". Anything thrown
	 * while connecting, reading or parsing gives "ff".
	 */
	public static String regDev(Map<String, String> params) {
		int ret = -1;
		String streamID = "-2";
		
		try {
			// Every network call in this class goes through sendGetRequest, so even register, drop
			// and update are sent as GET requests with their parameters in the query.
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			ret = connection.getResponseCode();  
	        if (ret == HttpURLConnection.HTTP_OK) {
	        	BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            // readLine strips line breaks, so the body is rebuilt as a single line. That does
	            // not matter for the JSON parsed below.
	            while ((inputLine = in.readLine()) != null) { 
	            	outputStr += inputLine;  
	            } 
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            // getString throws when stream_id is absent. The catch then turns the result into
	            // "ff", which registerDev retries.
	            streamID = jsonRoot.getString("stream_id");
	        } else if (ret == HttpURLConnection.HTTP_FORBIDDEN) {
	        	// On a 403 the body is only readable from the error stream, not from
	        	// getInputStream.
	        	BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
	        	String inputLine = "";
	        	String outputStr = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "reg ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
	            
	            // This text test is the only thing that separates an already registered device
	            // ("-1") from other refusals, which keep "-2".
	            if (outputStr.indexOf("device already exist") >= 0) {
	            	streamID = "-1";
	            }
	
	    		Log.d(TAG, "ret = " + ret + "!!!");
			}
        	
        	connection.disconnect();
		} catch (Exception e) {
			streamID = "ff";
		}
        
        return streamID;
	}
	
	/**
	 * Registers a device under the token's account with a free-text description, trying up to
	 * three times in all. A retry follows only while regDev reports "-2" or "ff". A real stream ID
	 * or "-1" (already registered) ends the attempts at once and is returned as is.
	 */
	public static String registerDev(String DevID, String token, String desc) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "register");
		params.put("access_token", token);
		params.put("device_type", "1");
		params.put("deviceid", DevID); 
		params.put("desc", desc);      ///用户自定义描述字段
		
		Log.d(TAG, "register dev, dev id = " + DevID + "!!!");
		String ret = regDev(params);
		//register dev again
		if (ret.equals("-2") || ret.equals("ff")) {
			// SystemClock.sleep blocks the calling thread for one second before each retry. In the
			// worst case the call takes three network round trips plus two seconds.
			SystemClock.sleep(1000);
			ret = regDev(params);
			if (ret.equals("-2") || ret.equals("ff")) {
				SystemClock.sleep(1000);
				ret = regDev(params);
			}
		}
		
		Log.d("cms", "ret = " + ret);
		return ret;
	}
	
	/**
	 * Removes a device from the account. Returns the raw reply body on HTTP 200. Returns null for
	 * any other status or when the request throws, so a non-null result is the only sign of
	 * success.
	 */
	public static String unregisterDev(String DevID, String token) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "drop");
		params.put("access_token", token);
		params.put("deviceid", DevID);
		
		Log.d(TAG, "drop dev, dev id = " + DevID + "!!!");
		
		String streamID = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();  
	        if (ret == HttpURLConnection.HTTP_OK) {
	        	BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            streamID = outputStr;
	        } else if (ret == HttpURLConnection.HTTP_FORBIDDEN) {
	    		Log.d(TAG, "ret = " + ret + "!!!");
			}
        	
        	connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return streamID;
	}
	
	/**
	 * Looks up one of the caller's devices by calling getMyCamList and taking the first entry
	 * whose devID contains Dev_ID as a substring. A short Dev_ID can therefore match a longer ID.
	 * Returns {stream ID, description}, or null when the list fails, holds no permitted device, or
	 * has no match. The pcsErr filled by the list call is discarded.
	 */
	public static String[] getMyCamStreamID(String token, String Dev_ID) {
		pcsErr err = new pcsErr(-1, "");
		baiduDevStruct[] DevList = getMyCamList(token, err);
		if (DevList == null) {
			return null;
		}
		for (baiduDevStruct myStruct : DevList) {
			if (myStruct.devID.indexOf(Dev_ID) >= 0) {
				return new String[]{myStruct.devStreamID, myStruct.devDesc};
			}
		}
		return null;
	}

	/**
	 * Lists the token's devices and keeps only those that isAuthForCaihong accepts, in the
	 * service's order. Returns null for an empty or null token, for any failure, and also when
	 * parsing succeeded but no device passed the check. Callers must read err, which is 0 in that
	 * last case, to tell "none" from an error.
	 */
	public static  baiduDevStruct[] getMyCamList(String token, pcsErr err) {
		
		if (token == null || token.equals("")) {
			return null;
		}
		
		Log.d(TAG, "get dev list start!");
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "list");
		params.put("access_token", token);
		params.put("device_type", "1");
		
		baiduDevStruct[] DevList = null;
		
		try 
		{
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine = "";
				String outputStr = "";
				while ((inputLine = in.readLine()) != null) {
					outputStr += inputLine;
				}
				in.close();
				JSONObject jsonRoot = new JSONObject(outputStr);
				// The array size and the loop bound come from the reply's count field, not from
				// the list's real length. If count is larger than the list, getString(i) throws
				// and the whole call ends with err -3 and a null result.
				int length = jsonRoot.getInt("count");
				JSONArray jsonArray = jsonRoot.getJSONArray("list");
				
				///是否删除其他用户的设备
				baiduDevStruct[] Myinfo = new baiduDevStruct[length];
				// Two passes are used. The first parses every entry and marks the permitted ones.
				// The second copies the marked entries into an array of exactly count elements.
				// For example, flags true,false,true give a two-element array holding entries 0
				// and 2.
				boolean[] flag = new boolean[length];
				int count = 0;
				for (int i = 0; i < length; i++) {
					String array = jsonArray.getString(i);
					JSONObject object = new JSONObject(array);
					Myinfo[i] = new baiduDevStruct();
					Myinfo[i].devID = object.getString("deviceid");
					Myinfo[i].devDesc = object.getString("description");
					Myinfo[i].devStatus = object.getInt("status");
					Myinfo[i].devStreamID = object.getString("stream_id");
					Myinfo[i].devThumbnail = object.getString("thumbnail");
					Myinfo[i].devShare = object.getString("share");
					Myinfo[i].devRecDay = object.getInt("cvr_day");
					Myinfo[i].devExpireTime = object.getLong("expire_time");
					
					//check if my dev is available for caihong
					if (isAuthForCaihong(Myinfo[i].devID)) {
						flag[i] = true;
						count += 1;
					} else {
						flag[i] = false;
					}
				}
				// With no permitted device, DevList stays null even though err is set to 0 just
				// below.
				if (count > 0) {
					DevList = new baiduDevStruct[count];
					int index = 0;
					for (int i = 0; i < length; i++) {
						if (flag[i]) {
							DevList[index] = Myinfo[i];
							index += 1;
						}
					}
				}
				err.setErrValue(0, "");
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
	            
	            // The error body must itself be JSON with error_code and error_msg. Otherwise
	            // parsing throws and the catch reports -3 instead.
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            int errCode = jsonRoot.getInt("error_code");
	            // Error code 31353 is reported as success (0), while the service's error_msg is
	            // still passed through.
	            if (errCode == 31353) {
	            	errCode = 0;
	            }
	            err.setErrValue(errCode, jsonRoot.getString("error_msg"));
			}
			connection.disconnect();
		} catch(Exception e) {
			// Any exception ends up here, including JSON parse failures of either body, and is
			// reported as -3 "net error".
			err.setErrValue(-3, "net error");
			Log.d(TAG, "err is:" + e.getMessage());
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return DevList;
	}
	
	/**
	 * Fetches a live playback address. With a real token the device is addressed by deviceid. With
	 * a null or "-1" token, devID is treated as shareid and uk joined by a comma, and those two
	 * values are sent instead. err, when non-null, gets 0 with the camera status text, or -1 with
	 * the error body. err is not touched if an exception is thrown.
	 */
	public static String getLivePlayAddr(String accessToken, String devID, pcsErr err) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "liveplay");
		String url = m_strUrl;
		
		if (accessToken == null || accessToken.equals("-1")) {
			// This runs before the try block, so any exception from splitting or indexing a devID
			// without two parts reaches the caller rather than being caught.
			String[] ID_Uk_Pair = cmsUtils.split(devID, ",");
			params.put("shareid", ID_Uk_Pair[0]);
			params.put("uk", ID_Uk_Pair[1]);
		} else {
			params.put("access_token", accessToken);
			params.put("deviceid", devID);
			params.put("device_type", "1");
		}
		
		Log.d(TAG, "get liveplay url start!");
		String playUrl = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(url, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	            	outputStr += inputLine;  
	            }
	            in.close();
	            
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            // url is stored before the later getString calls. If one of those throws, the
	            // catch still returns this plain url, and err is left unset.
	            playUrl = jsonRoot.getString("url");
	            ///分享方式的直播返回整个应答内容
	            if (accessToken != null && accessToken.equals("-1")) {
	            	jsonRoot.getString("description");
	               	playUrl = outputStr;
	            }
	            String status = jsonRoot.getString("status");
	            if (err != null) {
	            	err.setErrValue(0, status);
	            }	            
	            Log.d(TAG, "cam status is " + status + ", request_id=" + jsonRoot.getString("request_id"));
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();
	            if (err != null) {
	            	err.setErrValue(-1, outputStr); 
	            }
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}
			connection.disconnect(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "ret ok!");
		return playUrl;
	}
	
	/**
	 * Fetches the recorded time ranges between start_time and end_time. Each range becomes one or
	 * more cmsRecStruct entries, all carrying the reply's stream_id. Returns an empty list when
	 * nothing was recorded, and null on a non-200 status or an exception.
	 */
	public static ArrayList<cmsRecStruct> getPlayList(String accessToken, String mRecId, long start_time, long end_time, boolean bSegmentation) {
		// The offset is added before sending and subtracted from returned times, so callers pass
		// and receive the same time base. For example, with an offset of 100, a start of 1000 is
		// sent as 1100, and a returned 1100 becomes 1000.
		String startingTime = Long.toString(start_time + iTzOffset);///rec的起始时间
		String endTime = Long.toString(end_time + iTzOffset);        ///rec的结束时间
		
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "playlist");
		params.put("access_token", accessToken);
		params.put("deviceid", mRecId);
		params.put("device_type", "1");
		// Long.toString never returns null, so this test always passes and st and et are always
		// sent.
		if (startingTime != null && endTime != null) {
			params.put("st", startingTime);                          ///设置的s rec的起始时间  			 
    		params.put("et", endTime);                               ///设置的e rec时间结束时间  
		}
		
		Log.d(TAG, "get playlist start!");
		ArrayList<cmsRecStruct> recList = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			String outputStr = "";
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            
	            recList = new ArrayList<cmsRecStruct>();
	            
	            ///解析数据获得rec id和时间段
	            String rec_stream_id = jsonRoot.getString("stream_id"); 
	            JSONArray jsonArray = jsonRoot.getJSONArray("results");
	            int jsonLen = jsonArray.length();
	            for(int i = 0; i < jsonLen; i++) {
	            	// Each result is a JSON array of start and end times plus an optional third
	            	// flag, where 1 marks an alarm recording. The times are read with getInt
	            	// before the offset is subtracted.
	            	JSONArray array = new JSONArray(jsonArray.getString(i));
	            	long iRecStart = array.getInt(0) - iTzOffset;
	            	long iRecEnd = array.getInt(1) - iTzOffset;
	            	boolean bAlarm = false;
	            	if (array.length() > 2 && array.getInt(2) == 1) {
	            		bAlarm = true;
	            	}
	            	///将连续rec时长分段，最长30分钟
	            	while(iRecEnd > iRecStart) {
	            		long iEndTime;
	            		cmsRecStruct RecStruct = new cmsRecStruct();
	            		RecStruct.rec_stream_id = rec_stream_id;
	            		RecStruct.rec_start_time = iRecStart;
	            		if (bSegmentation && (iRecEnd - iRecStart) > MAX_REC_LEN) {
	            			iEndTime = iRecStart + MAX_REC_LEN;
	            		} else {
	            			iEndTime = iRecEnd;
	            		}
	            		RecStruct.rec_end_time = iEndTime;
	            		RecStruct.rec_alarm = bAlarm;
	            		recList.add(RecStruct);
	            		
	            		// Without segmentation the whole range becomes one entry, and the loop
	            		// ends after its first pass.
	            		if (!bSegmentation) {
	            			break;
	            		}
	            		// The next piece starts where this one ended, so pieces meet exactly with
	            		// no gap or overlap.
	            		iRecStart = iEndTime;
	            	}
	            }
	            
	            String request_id = jsonRoot.getString("request_id");
	            Log.d(TAG, request_id);
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}	
			connection.disconnect();
		} catch (Exception e) {
			recList = null;
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return recList;
	}
	
	/**
	 * Builds a playback URL for the range without sending any request, applying the offset to both
	 * ends. The values are joined as given, with no URL encoding, so the token and device ID must
	 * already be valid in a query string.
	 */
	public static String getVodUrl(String access_token, String mRecId, long start_time, long end_time) {
		String startingTime = Long.toString(start_time + iTzOffset);///rec的起始时间
		String endTime = Long.toString(end_time + iTzOffset);        ///rec的结束时间
		
		String playVod_url = m_strUrl + "?method=vod&access_token=" + access_token;
		playVod_url += "&deviceid=" + mRecId;
		playVod_url += "&device_type=1";
		playVod_url += "&st=" + startingTime;
		playVod_url += "&et=" + endTime;
		return playVod_url;
	}
	
	/**
	 * Asks the service at which recorded instant playback near local_time will really begin. On
	 * HTTP 200 it returns the reply's start_time shifted back by iTzOffset. On any other status,
	 * or if the request throws, it returns local_time unchanged, so the result is always a usable
	 * time.
	 */
	public static long getVodSeek(String access_token, String mRecId, long local_time) {
		long ursTime = local_time + iTzOffset;
		
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "vodseek");
		params.put("access_token", access_token);
		params.put("deviceid", mRecId);
		params.put("time", Long.toString(ursTime));
		params.put("device_type", "1");
		
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			String outputStr = "";
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            long iExactVodTime = jsonRoot.getLong("start_time") - iTzOffset;  ///将时间转化为用户时间。
	   
	            local_time = iExactVodTime;     ///play vod ret时间
			} 
       	
        	connection.disconnect(); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return local_time;
	}
	
	/**
	 * Finds the first thumbnail at or after rec_time by querying a window that ends three minutes
	 * later. Returns null when the window has none, the status is not 200, or the request throws.
	 */
	public static cmsThumbnailStruct getRecThumbnail(String access_token, String DevID, long rec_time) {
		long st = rec_time + iTzOffset;
		// The window is 180 seconds long. For example, rec_time 1000 with an offset of 100 sends
		// st 1100 and et 1280.
		long et = st + 3*60;
		
		///尝试向后取thumbnail
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "thumbnail");
		params.put("access_token", access_token);
		params.put("deviceid", DevID);
		params.put("device_type", "1");
		params.put("st", Long.toString(st));  ///设置的s rec的起始时间    		 
   		params.put("et", Long.toString(et));  ///设置的e rec时间结束时间  
		
		cmsThumbnailStruct thumbInfo = null;
		Log.d(TAG, "get rec time thumbnail start!");
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            JSONArray jsonArray = jsonRoot.getJSONArray("list");
	            if (jsonArray.length() > 0) {
	            	cmsThumbnailStruct thumbTmp = new cmsThumbnailStruct();
	            	
	            	// Only the first list entry is used. Its time is shifted back by iTzOffset so
	            	// it can be compared directly with rec_time.
	            	JSONObject jsonTmp = new JSONObject(jsonArray.get(0).toString());
	            	thumbTmp.dev_ID = DevID;
	            	thumbTmp.thumbnail_time = jsonTmp.getLong("time") - iTzOffset;
	            	thumbTmp.thumbnail_url = jsonTmp.getString("url");
	            	thumbInfo = thumbTmp;
	            }
	            String request_id = jsonRoot.getString("request_id");
	            Log.d(TAG, request_id);
			} 
			connection.disconnect(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return thumbInfo;
	}
	
	/**
	 * Lists every thumbnail between start_time and end_time, each stamped with DevID and with its
	 * time shifted back by iTzOffset. Returns an empty list when the window has none. Returns null
	 * on a non-200 status, an exception, or an OutOfMemoryError.
	 */
	public static ArrayList<cmsThumbnailStruct> getThumbnail(String access_token, String DevID, long start_time, long end_time) {
		String startingTime = Long.toString(start_time + iTzOffset);///rec的起始时间
		String endTime = Long.toString(end_time + iTzOffset);        ///rec的结束时间
		
		///向后取thumbnail
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "thumbnail");
		params.put("access_token", access_token);
		params.put("deviceid", DevID);
		params.put("device_type", "1");
		if (startingTime != null && endTime != null) {
			params.put("st", startingTime);  ///设置的s rec的起始时间    		 
	   		params.put("et", endTime);       ///设置的e rec时间结束时间  
		}  
		
		Log.d(TAG, "get rec thumbnail start!");
		ArrayList<cmsThumbnailStruct> thumbInfoList = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			String outputStr = "";
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            ArrayList<cmsThumbnailStruct> thumbList = new ArrayList<cmsThumbnailStruct>();
	            
	            // count is only logged. The loop follows the list's real length, so, unlike
	            // getMyCamList, a mismatched count cannot throw here.
	            int count = jsonRoot.getInt("count");
	            Log.d(TAG, "thumbnail count is " + count);
	            JSONArray jsonArray = jsonRoot.getJSONArray("list");
	            int jsonLen = jsonArray.length();
	            for(int i = 0; i < jsonLen; i++) {
	            	cmsThumbnailStruct thumbInfo = new cmsThumbnailStruct();
	            	
	            	JSONObject jsonTmp = new JSONObject(jsonArray.get(i).toString());
	            	thumbInfo.dev_ID = DevID;
	            	thumbInfo.thumbnail_time = jsonTmp.getLong("time") - iTzOffset;
	            	thumbInfo.thumbnail_url = jsonTmp.getString("url");
	            	thumbList.add(thumbInfo);
	            }
	            // the list is returned once all entries are parsed
	            thumbInfoList = thumbList;
	            String request_id = jsonRoot.getString("request_id");
	            Log.d(TAG, request_id);
			} 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {   
			error.printStackTrace(); 
		} 
		
		Log.d(TAG, "ret ok!");
		return thumbInfoList;
	}	

	/**
	 * Changes a device's description. Returns the HTTP status code as text for any status, "200"
	 * on success. Returns null only when the request throws. The body is read on 200 but not
	 * inspected.
	 */
	public static String updateDevDesc(String DevID, String token, String desc) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "update");
		params.put("access_token", token);	
		params.put("deviceid", DevID); 
		params.put("device_type", "1");
		params.put("desc", desc);      ///用户自定义描述字段
		
		String ret = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int code = connection.getResponseCode();
			String outputStr = "";
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
			} 
			ret = Integer.toString(code);
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return ret;
	}
	
	/**
	 * Looks up the user behind a token at the passport endpoint, with no headers. Returns uname
	 * when the reply contains it, and the raw reply when it holds error_code instead. Returns null
	 * otherwise or on failure. Callers must check which kind of string they received.
	 */
	public static String getUserInfo(String token) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("access_token", token);
		
		String userName = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest("https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser", params, null);
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            // A JSON reply starts with a brace, so the key can never sit at position 0.
	            // Testing for a result greater than 0 therefore finds it wherever it occurs.
	            if (outputStr.indexOf("uname") > 0) {
	            	JSONObject jsonRoot = new JSONObject(outputStr);
	            	userName = jsonRoot.getString("uname");
	            	// portrait only feeds a logged avatar URL. If it is missing, getString throws,
	            	// but userName is already set, so the name is still returned.
	            	String portrait = jsonRoot.getString("portrait");
	            	String url_img="http://tb.himg.baidu.com/sys/portraitn/item/{$" + portrait + "}";
	            	Log.d(TAG, "url is: " + url_img);            	
	            } else if (outputStr.indexOf("error_code") > 0) {
	            	userName = outputStr;
	            }
			}
			 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return userName;
	}

	/**
	 * Lists the cameras the token's account subscribes to, reusing baiduDevStruct with shifted
	 * meanings. devID holds shareid, devStreamID holds uk, and devShare holds the real deviceid.
	 * The shareid and uk pair is what favoriteCam and the share branch of getLivePlayAddr take.
	 * Returns an array, possibly empty, with err 0, or null with err set.
	 */
	public static baiduDevStruct[] getFavDevList(String access_token, pcsErr err) {
		Map<String, String> params = new HashMap<String, String>();  //请求参数
		params.put("method", "listsubscribe");
		params.put("access_token", access_token);
		
		Log.d(TAG, "get favorite dev list start!");
		
		baiduDevStruct[] DevList = null;
		try {			 	
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {    ///如果连接成功处理返回结果  获取设备对象信息  进行json解析

				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
                String inputLine = "";
                String outputStr = "";  
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }
                in.close(); 
                
				///进行dev列表解析 数据解析 将数据存入自定义结构体中			
                JSONObject jsonRoot = new JSONObject(outputStr);
                // As in getMyCamList, the loop runs to count. A device_list shorter than count
                // throws and yields err -3.
                int length = jsonRoot.getInt("count");
				JSONArray jsonArray = jsonRoot.getJSONArray("device_list");
				ArrayList<baiduDevStruct> arrayStruct = new ArrayList<baiduDevStruct>();
				for (int i = 0; i < length; i++) {                  
					String array = jsonArray.getString(i);
					JSONObject object = new JSONObject(array);
					baiduDevStruct myStruct = new baiduDevStruct();
					myStruct.devID = object.getString("shareid");
					myStruct.devDesc = object.getString("description");					
					myStruct.devStreamID = object.getString("uk");
					myStruct.devStatus = object.getInt("status");
					myStruct.devThumbnail = object.getString("thumbnail");
					myStruct.devShare = object.getString("deviceid");
					arrayStruct.add(myStruct);					
				}
				
				// The ArrayList is copied into an exact-size array. When count is 0 the result is
				// an empty array rather than null, unlike getMyCamList.
				length = arrayStruct.size();
				DevList = new baiduDevStruct[length];
				for (int j = 0; j < length; j++) {
					DevList[j] = arrayStruct.get(j);
				}
				err.setErrValue(0, ""); 
				String request_id = jsonRoot.getString("request_id");
	            Log.d(TAG, request_id);
			} else {
		   		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
	            
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            int errCode = jsonRoot.getInt("error_code");
	            // 31353 is treated as success, as in getMyCamList.
	            if (errCode == 31353) {
	            	errCode = 0;
	            }
	            err.setErrValue(errCode, jsonRoot.getString("error_msg")); 
			} 	
			connection.disconnect();   
		} catch (Exception e) {
			err.setErrValue(-3, "net error");
			e.printStackTrace();
		}  
		
		Log.d(TAG, "ret ok!");
		return DevList;
	}

	/**
	 * Subscribes to a shared camera (bSubscribe true) or unsubscribes from it, given its shareid
	 * and uk. Returns true only on HTTP 200 with a shareid in the reply. A 403 sets err -1. A 404
	 * sets err 0 with "device not exist" but still returns false. Other statuses leave err as the
	 * caller set it, and exceptions set -3.
	 */
	public static boolean favoriteCam(String accessToken, String shareid, String uk, pcsErr err, boolean bSubscribe) {
		boolean bRet = false;
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", bSubscribe ? "subscribe" : "unsubscribe");
		params.put("access_token", accessToken);	
		params.put("shareid", shareid);	
		params.put("uk", uk);
		
		Log.d(TAG, "create favorite cam start!");
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());      //建立通信
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {      ///成功处理结果
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
                String inputLine = "";
                String outputStr = "";  
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }
                in.close();
				JSONObject jsonRoot = new JSONObject(outputStr);
				// getString serves as a presence check. A 200 reply without shareid throws, err
				// becomes -3, and the result stays false.
				jsonRoot.getString("shareid");	
				err.setErrValue(0, "");
				bRet = true;
	            Log.d(TAG, jsonRoot.getString("request_id"));
			} else if (ret == HttpURLConnection.HTTP_FORBIDDEN) {
				err.setErrValue(-1, "No permission to do this operation");
			} else if (ret == HttpURLConnection.HTTP_NOT_FOUND) {
				err.setErrValue(0, "device not exist");
			}
			 
			connection.disconnect();
		} catch (Exception e) {
			err.setErrValue(-3, "net error");
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return bRet;
	}
	
	/**
	 * Fetches one page of up to 50 public shared cameras starting at offset start. The request is
	 * signed with meta values instead of a user token. Entries are kept only if their status
	 * passes the bit test below. err carries 0 and, as its message text, the total count reported
	 * by the service.
	 */
	public static baiduDevStruct[] getShareDevList(int start, pcsErr err) {
		String c = getMetaValue("");
		// The signature expires 60 seconds from now, counted in seconds since the epoch.
		Long expire = System.currentTimeMillis()/1000 + 60;   //expires one minute later
		String a =  getMetaValue("a");
		String s = getMetaValue("s");
		// c, expire, a and s are hashed together in this order with no separators. The sent sign
		// is c, a and the MD5 digest joined by hyphens, so s goes into the digest but is never
		// sent.
		String signStr = c + Long.toString(expire) + a + s;
		String urlKey = MD5(signStr);
		String user_sign = c + "-" + a + "-" + urlKey;
		
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "listshare");
		params.put("sign", user_sign);	
		params.put("expire", Long.toString(expire));
		params.put("start", Integer.toString(start));
		params.put("num", Integer.toString(50));   //one time get 50 device
		
		Log.d(TAG, "get share dev list start!");
		
		baiduDevStruct[] DevList = null;
		try {			 	
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
                String inputLine = "";
                String outputStr = "";  
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }
                in.close(); 
                
				///进行dev列表解析 数据解析 将数据存入自定义结构体中			
                JSONObject jsonRoot = new JSONObject(outputStr);
                int count = jsonRoot.getInt("count");
				JSONArray jsonArray = jsonRoot.getJSONArray("device_list");
				ArrayList<baiduDevStruct> arrayStruct = new ArrayList<baiduDevStruct>();
				for (int i = 0; i < jsonArray.length(); i++) {                  
					String array = jsonArray.getString(i);
					JSONObject object = new JSONObject(array);
					int status = object.getInt("status");	                
					// Keeps a device only when bit 2 of status is set and status is above 1.
					// Because >> binds tighter than &, this reads (status >> 2) & 1. For example,
					// 4 and 5 pass and 3 fails. -1 has bit 2 set but is dropped by the status > 1
					// test.
					if (status>1 && (status>>2&1)!=0) {
						baiduDevStruct myStruct = new baiduDevStruct();
						myStruct.devID = object.getString("shareid");
						myStruct.devDesc = object.getString("description");					
						myStruct.devStreamID = object.getString("uk");
						myStruct.devStatus = object.getInt("status");
						myStruct.devThumbnail = object.getString("thumbnail");
						myStruct.devShare = object.getString("deviceid");
						arrayStruct.add(myStruct);
					}					
				}
				
				int length = arrayStruct.size();
				DevList = new baiduDevStruct[length];
				for (int j = 0; j < length; j++) {
					DevList[j] = arrayStruct.get(j);
				}
				// Because of the status filter, the returned array can be shorter than both this
				// total and the requested 50.
				err.setErrValue(0, Integer.toString(count));	    //count is the total number of share devices
				String request_id = jsonRoot.getString("request_id");
	            Log.d(TAG, request_id);
			} else {
		   		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
	            
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            err.setErrValue(jsonRoot.getInt("error_code"), jsonRoot.getString("error_msg")); 
			} 	
			connection.disconnect();   
		} catch (Exception e) {
			err.setErrValue(-3, "net error");
			e.printStackTrace();
		}  
		
		Log.d(TAG, "ret ok!");
		return DevList;
	}

	/**
	 * Shares a device, sending desc as the share value. Returns {shareid, uk} on HTTP 200, and
	 * null for other statuses or failures. These are the two values favoriteCam and
	 * getLiveplayByShare take.
	 */
	public static String[] createShareDev(String accessToken, String DevID, String desc) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "createshare");
		params.put("access_token", accessToken);	
		params.put("deviceid", DevID);
		params.put("device_type", "1");
		params.put("share", desc);
		
		String[] share = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            String outputStr = "";  
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            } 
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            share = new String[2];
	            share[0] = jsonRoot.getString("shareid");
	            share[1] = jsonRoot.getString("uk");
			} 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return share;
	}

	/**
	 * Withdraws a device's share. Returns true on HTTP 200 whatever the body says, false otherwise
	 * or when the request throws.
	 */
	public static boolean cancelShareDev(String token, String DevID) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "cancelshare");
		params.put("access_token", token);	
		params.put("deviceid", DevID);
		params.put("device_type", "1");
		
		boolean bRet = false;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int code = connection.getResponseCode(); 
			String outputStr = "";
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close(); 
	            bRet = true;
			} 
			 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}	
        
        return bRet;
	}
	
	public static String getCtrlCHRtmpServer(String aToken, String devID, String streamID) {
		String rtmpAddr = "rtmp://qd.bms.baidu.com:1935/live";
		if (aToken == null) {
			return rtmpAddr;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "info");
		params.put("access_token", aToken);
		params.put("deviceid", devID);
		params.put("streamid", streamID);
		params.put("device_type", "1");
		
		String serverName = null;
		try	{			
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();	            
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            serverName = jsonRoot.getString("server");
			} 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (serverName == null) {
			Log.d("pcsdbg", "get rtmp server is error!!!");
		} else {
			rtmpAddr = "rtmp://" + serverName + "/live";
		}
		
		return rtmpAddr;
	}
	
	/**
	 * Reads the status field from the same info query that getCtrlCHRtmpServer uses. Returns -1 on
	 * a non-200 status or a thrown request, a value callers cannot tell apart from a service
	 * status of -1.
	 */
	public static int getDevStatus(String token, String devID, String streamID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "info");
		params.put("access_token", token);
		params.put("deviceid", devID);
		params.put("streamid", streamID);
		params.put("device_type", "1");
		
		int iStatus = -1;
		
		Log.d("pcsdbg", "get info: dev id is " + devID);
		try	{			
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            } 
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            iStatus = jsonRoot.getInt("status");
	            Log.d("pcsdbg", "get dev status ret: " + iStatus);
			} 
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iStatus;
	}
	
	/**
	 * Asks the service to cut recorded video from start_time to end_time into a file named
	 * strName; the name is omitted when null or empty. Returns true on HTTP 200 and leaves err
	 * untouched then. Otherwise err gets the service's error_code and error_msg. Any exception,
	 * including an error body that is not JSON, is reported as -3 "timeout".
	 */
	public static boolean startClip(String access_token, String mRecId, long start_time, long end_time, String strName, pcsErr err) {
		String stTime = Long.toString(start_time + iTzOffset);
		String etTime = Long.toString(end_time + iTzOffset);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "clip");
		params.put("access_token", access_token);
		params.put("deviceid", mRecId);
		if (strName != null && !strName.equals("")) {
			params.put("name", strName);
		}
		if (stTime != null && etTime != null) {
			params.put("st", stTime);                          ///设置的s rec的起始时间  			 
    		params.put("et", etTime);                               ///设置的e rec时间结束时间  
		}
		
		Log.d(TAG, "clip start: " + mRecId + ", st=" + stTime + ", et=" + etTime);
		boolean bRet = false;
		try	{			
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());
			int ret = connection.getResponseCode();
			String outputStr = "";
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();	            
	            bRet = true;
			} 
			else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            err.setErrValue(jsonRoot.getInt("error_code"), jsonRoot.getString("error_msg"));
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}
			connection.disconnect();
		} catch (Exception e) {
			err.setErrValue(-3, "timeout");
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return bRet;
	}

	/**
	 * Queries clipping state for a device: the task list when isTask is true, the quota otherwise.
	 * Returns the raw reply body, or null when the request throws.
	 */
	public static String getClipStatus(String token, String mRecId, boolean isTask, pcsErr err) {
		Map<String, String> params = new HashMap<String, String>();  ///请求参数
		params.put("method", "infoclip");
		params.put("access_token", token);
		params.put("deviceid", mRecId);
		params.put("type", isTask ? "task" : "quota");
		
		Log.d(TAG, "clip search status start");
		String result = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, getHeaders());      //建立通信
			int errCode = connection.getResponseCode();
			String outputStr = "";
			if (errCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
                String inputLine = "";
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }
                in.close();
                // Unlike most methods here, success sets err to the HTTP code 200 rather than 0,
                // with the whole body as the message.
                err.setErrValue(errCode, outputStr);
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
                String inputLine = "";
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }
                in.close();
                // A failed status gives err -1 and still returns the error body as the result, so
                // a non-null result alone does not mean success.
                err.setErrValue(-1, outputStr);
                Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}
			result = outputStr;
			connection.disconnect();  
		} catch (Exception e) {
			 Log.d(TAG, "timeout");
			err.setErrValue(-2, "timeout");
			e.printStackTrace();
		}
		Log.d(TAG, "ret ok!");
		return result;
	}

	
	/**
	 * Checks whether strName.mp4 exists in the clip folder, using the file endpoint's meta call.
	 * Returns true only when a 200 reply contains fs_id. err is 0 "ok" for any 200, -1 with the
	 * error body otherwise, and -2 "timeout" when the request throws.
	 */
	public static boolean isExistFile(String access_token, String strName, pcsErr err) {   //文件名不需要加后缀
		String strPath = "/apps/iermu/clip/" +  strName + ".mp4";
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "meta");
		params.put("access_token", access_token);
		params.put("path", strPath);
		
		boolean bRet = false;
		Log.d(TAG, "get file is exist start");
		try	{			
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl_file, params, getHeaders());
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }  
	            in.close();
	            Log.d(TAG, "ret msg: " + outputStr);
	            
	            err.setErrValue(0, "ok");
	            if (outputStr.indexOf("fs_id") >= 0) {
	            	bRet = true;
	            }
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
                String inputLine = "";
                String outputStr = "";  
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }  
                in.close();
                err.setErrValue(-1, outputStr); 
                Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}
			
			connection.disconnect();
		} catch (Exception e) {
			err.setErrValue(-2, "timeout"); 
			Log.d(TAG, "get file info timeout");
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return bRet;
	}
	
	/**
	 * Lists the clip folder's files ordered by time. Returns null when the folder is empty or
	 * anything fails. err tells these apart: 0 "no file" for an empty folder, -1 with the error
	 * body, or -2 "timeout".
	 */
	public static baiduFileStruct[] getMyclip(String access_token, int start, pcsErr err) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "list");
		params.put("access_token", access_token);
		params.put("path", "/apps/iermu/clip/");
		params.put("by", "time");
		if (start >= 0) {
			// The limit is sent as start and start plus twenty joined by a hyphen, for example
			// "40-60" for start 40. A negative start sends no limit at all, leaving paging to the
			// service.
			String lim = Integer.toString(start) + "-" + Integer.toString(start + 20);
			params.put("limit", lim);
		}
		
		baiduFileStruct[] clipInfo = null;
		Log.d(TAG, "get my file list start");
		try	{			
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl_file, params, getHeaders());
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String outputStr = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	                outputStr += inputLine;  
	            }
	            in.close();	            
	           
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            JSONArray jsonArray = jsonRoot.getJSONArray("list");
	            int len = jsonArray.length();
				if (len > 0) {
					clipInfo = new baiduFileStruct[len];

					for (int i = 0; i < len; i++) {
						String array = jsonArray.getString(i);
						JSONObject object = new JSONObject(array);
						clipInfo[i] = new baiduFileStruct();
						
						clipInfo[i].strName = object.getString("path");
						String[] splitPath = split(clipInfo[i].strName,"/");
						// When the path splits into exactly five parts, the fifth (index 4)
						// replaces the full path as the displayed name. Any other shape keeps the
						// full path.
						if (splitPath.length == 5) {
							clipInfo[i].strName = splitPath[4];
						}
						// Both the creation and modification fields get ctime as formatted by
						// timeStamp2Date. No separate modification time is read.
						String time = timeStamp2Date(object.getLong("ctime"));
						clipInfo[i].strCtime = time;
						clipInfo[i].strMtime = time;
						
						DecimalFormat df = new DecimalFormat("#.00");
						// The byte count becomes megabytes as a float with two decimals plus an
						// "M" suffix. 3145728 bytes gives "3.00M". Because # drops a leading zero,
						// 524288 bytes gives ".50M".
						String size = df.format((float)object.getLong("size")/1024/1024);
						size += "M";
						clipInfo[i].strSize = size;
					}
				}
	            
	            // An empty folder still counts as success (err 0), but the result is null rather
	            // than an empty array.
	            err.setErrValue(0, len > 0 ? "ok" : "no file");
	            Log.d(TAG, "ret msg: ok");
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
                String inputLine = "";
                String outputStr = "";  
                while ((inputLine = in.readLine()) != null) {  
                    outputStr += inputLine;  
                }  
                in.close();
                err.setErrValue(-1, outputStr); 
                Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
			}
			
			connection.disconnect();
		} catch (Exception e) {
			err.setErrValue(-2, "timeout"); 
			Log.d(TAG, "get file info timeout");
			e.printStackTrace();
		}
		
		Log.d(TAG, "ret ok!");
		return clipInfo;
	}
	
	/**
	 * Builds a thumbnail URL for clip file mRecId, resized to 284 by 160, without sending a
	 * request. The path is relative, under ./clip/, and values are joined without encoding.
	 */
	public static String getPcsThumbnailUrl(String access_token, String mRecId) {
		String strPcsUrl_thumbnail = "https://pcs.baidu.com/rest/2.0/pcs/thumbnail";
		strPcsUrl_thumbnail += "?method=generate";
		strPcsUrl_thumbnail += "&path=./clip/" + mRecId;
		strPcsUrl_thumbnail += "&access_token=" + access_token;
		strPcsUrl_thumbnail += "&width=" + 284;
		strPcsUrl_thumbnail += "&height=" + 160;
		return strPcsUrl_thumbnail;
	}
	
	/**
	 * Builds a share viewing page address from the shareid and uk pair. Returns null unless both
	 * are non-null.
	 */
	public static String getLiveplayByShare(String shareId, String ucode) {
		String src = null;
		if (shareId != null && ucode != null) {
			src = "http://www.camvendor.example/view_share.php?shareid=" + shareId + "&uk=" + ucode;
		}
		return src;
	}
	
	/**
	 * Fetches an access token from a fixed vendor page, with no parameters and no headers. Returns
	 * null on a non-200 status, a reply without access_token, or any exception. No error detail
	 * reaches the caller.
	 */
	public static String getTokenFromIermu() {
		String token = null;
		try {
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest("https://www.camvendor.example/dianxinToken.php", null, null);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            String outputStr = "";
	            while ((inputLine = in.readLine()) != null) {  
	            	outputStr += inputLine;  
	            }
	            in.close();
	            Log.d("pcsdbg", "get token ret");
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            token = jsonRoot.getString("access_token");
			} 
			connection.disconnect();
			                                             
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return token;
	}
	
	/**
	 * Obtains an access token and a refresh token with the same signing scheme as getShareDevList.
	 * Returns {access_token, refresh_token} with err 0. Otherwise returns null, with err set from
	 * the error reply, or -3 "net error" when anything throws, including a non-JSON error body.
	 */
	public static String[] getTokenFromPCS(pcsErr err) {
		String [] tokens = null;
		String outputStr = "";
		try {
			String c = getMetaValue("");
			// This signature expires after 600 seconds, ten minutes, rather than the one minute
			// used for listing shares.
			Long expire = System.currentTimeMillis()/1000 + 600;
			String a =  getMetaValue("a");
			String s = getMetaValue("s");
			String signStr = c + Long.toString(expire) + a + s;
			String urlKey = MD5(signStr);
			String user_sign = c + "-" + a + "-" + urlKey;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "gettoken");
			params.put("sign", user_sign);
			params.put("expire", Long.toString(expire));
			
			Log.d(TAG, "get token from pcs!");
			
			// Passes null headers directly instead of calling getHeaders, which has the same
			// effect since getHeaders returns null.
			HttpURLConnection connection = HttpRequestUtil.sendGetRequest(m_strUrl, params, null);
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	            	outputStr += inputLine;  
	            } 
	            in.close();
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            tokens = new String[2];
	            tokens[0] = jsonRoot.getString("access_token");
	            tokens[1] = jsonRoot.getString("refresh_token");
	            err.setErrValue(0, "");
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));  
	            String inputLine = "";
	            while ((inputLine = in.readLine()) != null) {  
	            	outputStr += inputLine;  
	            }
	            in.close();
	            Log.d(TAG, "ret msg: " + connection.getResponseMessage() + ", ret stream is:" + outputStr);
	            JSONObject jsonRoot = new JSONObject(outputStr);
	            err.setErrValue(jsonRoot.getInt("error_code"), jsonRoot.getString("error_msg"));
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			err.setErrValue(-3, "net error");
			Log.d(TAG, "err is:" + e.getMessage());
		}
		
		return tokens;
	}
	
	/**
	 * Single header source for the requests above. It returns null, so each of those requests goes
	 * out with whatever sendGetRequest does when given no headers.
	 */
	private static Map<String, String> getHeaders() {
		return null;
	}

}
