/*
 * Drives a camera over HTTP at a fixed host: each sendCommand overload builds a GET URL with
 * custom=1 plus cmd and optionally par and str, runs it synchronously, and hands the body to
 * OnExcuteCmd.getResmsg or a failure text to getError. The first two overloads use
 * HttpURLConnection and accept only status 200, the third uses OkHttp and accepts any 2xx.
 * getJsonByInternet is a standalone GET returning the body or null, and getAllImgUrl derives four
 * photo URLs from one file name. Every network call blocks, so none may run on the Android main
 * thread.
 */
package com.bravadex.ipanosdk.api.camera;

import android.util.Log;

import com.bravadex.ipanosdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Ipano3Api {
	public static final String TAG = "Ipano3Cmd";
	public static final String IPANO3_HOST = "http://192.168.1.254";
	public static final String IPANO3_CMD = "/?custom=1";
	public static final String PIC_URL_PREFIX = "http://192.168.1.254/Novatek/Photo/";
	public static final int CAMERA_MODE = 0;
	public static final int VIDEO_MODE = 1;
	public static final int COMBINE_TYPE_HIGH = 1;
	public static final int COMBINE_TYPE_LOW = 0;

	/**
	 * Shared across calls, starts as "ret" and is replaced by each successful reply. A failed
	 * request calls getError instead of getResmsg.
	 */
	String msg = "ret";
	/**
	 * Set to the callback of the most recent sendCommand call; each method itself reports through
	 * its callBack parameter.
	 */
	OnExcuteCmd mCallBack;
	
	public static final String WIFIAPP_CMD_CAPTURE = "1001";
	public static final String WIFIAPP_CMD_CAPTURESIZE = "1002";//设置拍照分辨率
	public static final String WIFIAPP_CMD_FREE_PIC_NUM = "1003";
	public static final String WIFIAPP_CMD_RECORD = "2001";
	public static final String WIFIAPP_CMD_MOVIE_REC_SIZE = "2002";
	public static final String WIFIAPP_CMD_CYCLIC_REC = "2003";
	public static final String WIFIAPP_CMD_MOVIE_HDR = "2004";
	public static final String WIFIAPP_CMD_MOVIE_EV = "2005";				/**< EV compensation */
	public static final String WIFIAPP_CMD_MOTION_DET = "2006";
	public static final String WIFIAPP_CMD_MOVIE_AUDIO = "2007";
	// MOVIE settings (date time stamp)
	public static final String WIFIAPP_CMD_DATEIMPRINT = "2008";			/**< date stamp */
	public static final String WIFIAPP_CMD_MAX_RECORD_TIME = "2009";
	public static final String WIFIAPP_CMD_MOVIE_LIVEVIEW_SIZE = "2010";
	public static final String WIFIAPP_CMD_MOVIE_GSENSOR_SENS = "2011";
	public static final String WIFIAPP_CMD_SET_AUTO_RECORDING = "2012";
	public static final String WIFIAPP_CMD_MOVIE_REC_BITRATE = "2013";
	public static final String WIFIAPP_CMD_MOVIE_LIVEVIEW_BITRATE = "2014";
	public static final String WIFIAPP_CMD_MOVIE_LIVEVIEW_START = "2015";
	public static final String WIFIAPP_CMD_MOVIE_RECORDING_TIME = "2016";

	public static final String WIFIAPP_CMD_MODECHANG = "3001";
	public static final String WIFIAPP_CMD_QUERY = "3002";
	public static final String WIFIAPP_CMD_SET_SSID = "3003";
	public static final String WIFIAPP_CMD_SET_PASSPHRASE = "3004";
	public static final String WIFIAPP_CMD_SET_DATE = "3005";
	public static final String WIFIAPP_CMD_SET_TIME = "3006";
	public static final String WIFIAPP_CMD_POWEROFF = "3007";
	public static final String WIFIAPP_CMD_LANGUAGE = "3008";
    public static final String WIFIAPP_CMD_TVFORMAT = "3009";
    public static final String WIFIAPP_CMD_FORMAT = "3010";
    public static final String WIFIAPP_CMD_SYSRESET = "3011";
    public static final String WIFIAPP_CMD_VERSION = "3012";
    public static final String WIFIAPP_CMD_FWUPDATE = "3013";
    public static final String WIFIAPP_CMD_QUERY_CUR_STATUS = "3014";
    public static final String WIFIAPP_CMD_FILELIST = "3015";
    public static final String WIFIAPP_CMD_HEARTBEAT = "3016";
    public static final String WIFIAPP_CMD_DISK_FREE_SPACE = "3017";
    public static final String WIFIAPP_CMD_RECONNECT_WIFI = "3018";
    public static final String WIFIAPP_CMD_GET_BATTERY = "3019";
    public static final String WIFIAPP_CMD_NOTIFY_STATUS = "3020";
    public static final String WIFIAPP_CMD_SAVE_MENUINFO = "3021";         /**< 记录上次设置信息*/
    
    public static final String WIFIAPP_CMD_THUMB = "4001";
    public static final String WIFIAPP_CMD_SCREEN = "4002";
    public static final String WIFIAPP_CMD_DELETE_ONE = "4003";
    public static final String WIFIAPP_CMD_DELETE_ALL = "4004";

	public static final String IPANO3_WIFINAME_PREFIX = "NVT";
	public static final String WIFIAPP_RET_FILE_ERROR = "-5";
	
	
	public enum WIFI_APP_MODE_CMD {
		WIFI_APP_MODE_PHOTO, WIFI_APP_MODE_MOVIE, WIFI_APP_MODE_PLAYBACK
	}



	/** parameter 1 通用无参数命令 */
	public void sendCommand(String cmd, OnExcuteCmd callBack) {
		// Blocks the calling thread; the callback gets getResmsg after a 200 reply, otherwise
		// getError on another status or an IOException.
		mCallBack = callBack;
		// E.g. cmd "3016" gives the host followed by "/?custom=1&cmd=3016"; trim only strips outer
		// whitespace.
		String  tempUrl = IPANO3_HOST+IPANO3_CMD
				+ "&cmd=" + cmd;

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(tempUrl.trim());
			urlConnection = (HttpURLConnection) url
					.openConnection();
			// getResponseCode sends the request and waits for the status line, so a status such as
			// 404 or 500 ends in the else branch.
			if (200 == urlConnection.getResponseCode()) {
				InputStream is = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];

				int len = 0;
				while (-1 != (len = is.read(buffer))) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				// Overwrites the shared msg field, so after a failed call msg still holds the
				// previous reply.
				msg = baos.toString("utf-8");
			} else {
				callBack.getError("code = " + urlConnection.getResponseCode());
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			callBack.getError(e.toString());
			return;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		callBack.getResmsg(msg);
	}

	/** parameter 2 通用有参数命令 */
	public void sendCommand(String cmd, int par, OnExcuteCmd callBack) {
		// Same flow as the no-parameter overload with par appended in decimal; e.g. cmd "2005" and
		// par 3 give "&cmd=2005&par=3".
		mCallBack = callBack;
		String tempUrl = IPANO3_HOST+IPANO3_CMD
				+ "&cmd=" + cmd
				+ "&par=" + par;

		Log.d(TAG, "--- HttpURLConnection ---");
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(tempUrl.trim());
			urlConnection = (HttpURLConnection) url
					.openConnection();
			if (200 == urlConnection.getResponseCode()) {
				InputStream is = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];

				int len = 0;
				while (-1 != (len = is.read(buffer))) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				msg = baos.toString("utf-8");
			} else {
				callBack.getError("code = " + urlConnection.getResponseCode());
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			callBack.getError(e.toString());
			return;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		callBack.getResmsg(msg);
	}

	/** parameter 3  */
	public void sendCommand(String cmd, int par,int strValue, OnExcuteCmd callBack) {
		mCallBack = callBack;
		// Adds str after par, both in decimal; e.g. cmd "1002", par 1 and strValue 0 end the URL
		// with "&cmd=1002&par=1&str=0".
		try {
			String url = IPANO3_HOST+IPANO3_CMD
					+ "&cmd=" + cmd
					+ "&par=" + par
					+ "&str=" + strValue;
			// This overload builds a new OkHttp client per call.
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();
			// isSuccessful accepts any status from 200 to 299, wider than the 200-only check of
			// the other overloads.
			if (response.isSuccessful()) {
				// string() reads the whole body and closes it, releasing the connection.
				msg = response.body().string();
				Log.i(TAG,msg);
			} else {
				Log.i(TAG,"okHttp is request error");
				response.close();
				callBack.getError("code = " + response.code());
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			callBack.getError(e1.toString());
			return;
		}

		callBack.getResmsg(msg);
	}

	/** http get */
	public static String getJsonByInternet(String path) {
		// Failures are not reported: a non-200 status or an IOException falls through to return
		// null, so callers must check for null.
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(path.trim());
			urlConnection = (HttpURLConnection) url
					.openConnection();
			if (200 == urlConnection.getResponseCode()) {
				// 得到输入流
				InputStream is = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while (-1 != (len = is.read(buffer))) {
					baos.write(buffer, 0, len);
					baos.flush();
				}
				return baos.toString("utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Returns four URLs with the given photo first, for a name of the form head_DDDDDDL.ext where
	 * DDDDDD are six characters, L is the letter checked below and exactly four characters such as
	 * ".JPG" follow L.
	 */
	public static ArrayList<String> getAllImgUrl(String latestUrl){
		ArrayList<String> imgUrlList = new ArrayList<>();

		String imgUrl = PIC_URL_PREFIX + latestUrl;		// URL : path + latestUrl
		StringBuilder imgUrl_str = new StringBuilder(imgUrl);
		// Positions are counted from the end of the full URL: len-5 is L and len-11 up to len-5 is
		// the six-character field before it.
		int len = imgUrl_str.length();
		imgUrlList.add(imgUrl);
		Log.d(TAG, "----- imgurl_1 = " + imgUrl);
		// Throws if latestUrl has no "_" or fewer than seven characters after the first one; with
		// several underscores only the segment after the first is read.
		String[] parts = latestUrl.split("_");
		String number_head = parts[0];
		String number_tail = parts[1];
		String time = number_tail.substring(0,6);
		char time_AB = number_tail.charAt(6);
		// Any letter other than 'A' takes the else branch. Example: "P_123456A.JPG" yields itself,
		// then "P_123456B.JPG", then that B name with the six characters replaced by
		// timeprocess(time, 1) and then by timeprocess(time, 2).
		if(time_AB=='A'){
			imgUrl_str.setCharAt(len-5, 'B');
			imgUrlList.add(imgUrl_str.toString());
			String newTime = StringUtils.timeprocess(time, 1);
			// Only the six-character span is replaced, so the letter stays 'B'; the indexes come
			// from the original length, so timeprocess must return exactly six characters or the
			// next replace hits the wrong span.
			imgUrl_str.replace(len-11, len-5, newTime);
			imgUrlList.add(imgUrl_str.toString());
			newTime = StringUtils.timeprocess(time, 2);
			imgUrl_str.replace(len-11, len-5, newTime);
			imgUrlList.add(imgUrl_str.toString());
		}else{
			// For a 'B' photo the partner letter is 'A' and the offsets passed are -1 and -2
			// instead of 1 and 2.
			imgUrl_str.setCharAt(len-5, 'A');
			imgUrlList.add(imgUrl_str.toString());
			String newTime = StringUtils.timeprocess(time, -1);
			imgUrl_str.replace(len-11, len-5, newTime);
			imgUrlList.add(imgUrl_str.toString());
			newTime = StringUtils.timeprocess(time, -2);
			imgUrl_str.replace(len-11, len-5, newTime);
			imgUrlList.add(imgUrl_str.toString());
		}

		Log.d(TAG, "----- urlList = " + imgUrlList.toString());
		return imgUrlList;
	}
}
