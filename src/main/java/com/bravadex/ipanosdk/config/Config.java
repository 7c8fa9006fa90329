/*
 * Gathers shared constants: status and message codes, remote API paths, camera network addresses
 * and file names, error codes, and paging and device settings. The class has no methods, and all
 * of its fields are static. Only device_dpi can change at run time, so it is the one piece of
 * shared state.
 */
package com.bravadex.ipanosdk.config;

public class Config
{
	/**
	 * Status codes from 0 to 6. Some of these values also appear as device type codes further
	 * down.
	 */
	public static final int SOCKET_ERROR_START = 0;
	public static final int SOCKET_START_SUCCESS = 1;
	public static final int SOCKET_SCAN_FINISH = 2;
	public static final int WIFI_SCAN = 3;
	public static final int WIFI_CONNECT_SUCCESS = 4;
	public static final int WIFI_SCAN_TIMEOUT = 5;
	public static final int WIFI_CONNECT_TIMEOUT = 6;
	public static final String WIFI_PASSWORD = "12345678";
	// /////////////////////////////webapi///////////////////////////////////////////////////////
	public static final String domain = "http://api.example";
	/**
	 * These are relative paths that start with a slash. ROMAING_EDIT_URL ends in a query key, so a
	 * group key value has to be appended after it.
	 */
	public static final String LOGIN_URL = "/login";
	public static final String LOGIN_URL2 = "/app/signin";
	public static final String ROMAING_URL = "/romaing?type=json";
	public static final String UPLOAD_URL = "/upload/token";
	public static final String DELETE_URL = "/works/delete";
	public static final String ROMAING_EDIT_URL = "/romaing/list?groupkey=";
	public static final String ROMAING_DELETE_URL = "/romaing/delete";
	// ///////////////////////////iPano2/////////////
	public static final String HOST_V2 = "192.168.12.1";
	public static final int PORT = 8848;
	public static final String URL_PANO = "http://" + HOST_V2 + "/panosix.jpg";
	public static final String CLOUD_IMG_URL = "http://cdn.example/images/scenes/";
	public static final String URL_PANO2 = "http://" + HOST_V2 + "/pano.jpg";
	public static final String ONETOTWO = "_one2two";
	public static final String UPLOAD_COMPATIBLE = "/uploadsitem";
	public static final String UPLOAD_IPANO2T = "/tokenitem/upload";
	public static final String IPANO2_WIFINAME_PREFIX = "STI2_";
	public static final String IPANO3_WIFINAME_PREFIX = "IPANO2T-";
	public static final String IPANO3_WIFINAME_PREFIX_PRE = "NVT_";
	public static final String HOST_IPANO3 = "http://192.168.1.254";
	public static final String IPANO3_COMBINE_FILE_URL = "/calibration_2cam.xml";
	public static final String IPANO3_COMBINE_FILE2_URL = "/CAMERA.XML";
	public static final String PANO_COMBINE_XML_COMMON = "common.xml";
	public static final String PANO2_FILENAME = "pano2.jpg";
	// //////////////////////// handler message////////////////////////
	public static final int START_CAPTURE_SUCCESS = 0xB;
	public static final int PANO3_PIC_COMBILE_XML_GOT = 0xC;
	public static final int CHANGE_PHOTO_MODE_SUCCESS = 0xD;
	public static final int CAPTURE_PHOTO_SUCCESS = 0xE;
	public static final int PANO3_PIC_COMBILE_XML2_GOT = 0xF;
	public static final int PANO3_PIC_COMBILE_OK = 0x10;
	public static final int INIT_OK_START_CAPTURE = 0x11;
	// //////////error code//////////////////////
	public static final int ERROR_CODE_WIFI = 1000;
	public static final int ERROR_CAMERA_STATUS = 1001;
	public static final int ERROR_SEND_CMD = 1002;
	public static final int ERROR_CONNECT = 1003;
	public static final int ERROR_DOWNLOADFILE = 1004;
	public static final int ERROR_DOWNLOAD_XML = 1005;

	public static final int PAGE_SIZE = 10;
	/**
	 * This is the only field that is not final. It starts at 320, and any code can overwrite it,
	 * which changes the value for every reader.
	 */
	public static   int device_dpi=320;
	/**
	 * These device values overlap numerically with WIFI_CONNECT_SUCCESS and WIFI_SCAN, so a single
	 * switch statement cannot tell the two groups apart.
	 */
	public static final int DEVICE_IPANO2T = 3;
	public static final int DEVICE_IPANO2 = 2;
}
