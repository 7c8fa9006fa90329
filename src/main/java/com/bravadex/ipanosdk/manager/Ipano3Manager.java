/*
 * Runs one capture-and-stitch cycle on a two-sensor camera reached over Wi-Fi, and builds a base
 * map for the stitcher ahead of time. capture() switches the camera's mode, and the mode reply
 * triggers a shoot. The shoot reply's file path is expanded into four candidate photo URLs, two
 * photos are downloaded, then two XML files, and finally BitmapMatHelper.doCombine2pano stitches
 * everything into targetUrl. Each step ends by posting a message to mHandler, which starts the
 * next step, so the steps run strictly in that order, and a failure goes to
 * CaptureListener.OnError and ends the chain. The download counters, URL list and sensor flags are
 * shared by these asynchronous callbacks and hold state for one capture at a time.
 */
package com.bravadex.ipanosdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.bravadex.ipanosdk.Listener.CalcListener;
import com.bravadex.ipanosdk.Listener.CaptureListener;
import com.bravadex.ipanosdk.Listener.EvSettingListener;
import com.bravadex.ipanosdk.api.camera.Ipano3Api;
import com.bravadex.ipanosdk.api.camera.OnExcuteCmd;
import com.bravadex.ipanosdk.config.Config;
import com.bravadex.ipanosdk.utils.BitmapMatHelper;
import com.bravadex.ipanosdk.utils.FileDownloadUtils;
import com.bravadex.ipanosdk.utils.FileUrlCallBack;
import com.bravadex.ipanosdk.utils.FileUtils;
import com.bravadex.ipanosdk.utils.SPUtils;
import com.bravadex.ipanosdk.utils.StringUtils;
import com.bravadex.ipanosdk.utils.WifiAdmin;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;

import org.xmlpull.v1.XmlPullParser;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps one Context and one BitmapMatHelper for its whole life. Each listener must be set before
 * the operation that reports to it, because the callbacks call listeners without a null check.
 */
public class Ipano3Manager {

    private final static String TAG = "Ipano3Manager";

    /**
     * Holds the four candidate URLs built by getDownloadPicUrl2 for the current capture. It is
     * rebuilt on each CAPTURE_PHOTO_SUCCESS and indexed by mDownloadPhotoIndex.
     */
    private ArrayList<String> mPhotoUrlList;
    private CaptureListener mCaptureListener = null;
    private EvSettingListener mEvSettingListener = null;
    private CalcListener mCalcListener = null;
    /**
     * Counts the downloads in the current capture whose file came out larger than 200 bytes. Two
     * of them complete the photo step.
     */
    private int mDownloadPhotoNumber;
    /**
     * Position in mPhotoUrlList of the URL being downloaded, from 0 to 3. It only grows during one
     * capture and is reset to 0 when the photo step ends, whether it succeeds or fails.
     */
    private int mDownloadPhotoIndex;
    private Context mContext;
    /**
     * Folder that receives the photos, both XML files and the stitched output. It is read again at
     * each step, so setTargetUrl affects the steps not yet started.
     */
    private String targetUrl;
    /**
     * Mode passed to the stitcher: 0 when the Wi-Fi name matches the one stored by the last
     * capture, 2 for a different one. The base-map pass in init uses 1 instead.
     */
    private int mapMode;
    /**
     * Passed unchanged as the stitcher's type argument. Only the three-argument constructor sets
     * it, so it stays 0 otherwise.
     */
    private int combineType;
    private BitmapMatHelper bmHelper;
    /**
     * Built only by the three-argument constructor. capture() reads and writes it, so a manager
     * made with the one-argument constructor can run init but not capture.
     */
    private SPUtils mSpUtils;
    /**
     * Wall-clock start of capture(), used only to log the total time once camera.xml arrives.
     */
    private long captureStartTime;
    /**
     * Set for each download from the URL's sensor letter. It is true when the file being fetched
     * is an A photo.
     */
    private boolean isImageA = false;
    /**
     * True when the camera's shoot reply named an A photo. That puts the real A first in
     * mPhotoUrlList, with B fallbacks after it.
     */
    boolean isRetureA = false;

    /**
     * Leaves targetUrl, combineType and mSpUtils unset, which is enough for init() but not for the
     * capture chain.
     */
    public Ipano3Manager(Context context) {
        mContext = context;
        bmHelper = new BitmapMatHelper();
    }

    public Ipano3Manager(Context context, String targetUrl, int combineType) {
        mContext = context;
        this.targetUrl = targetUrl;
        this.combineType = combineType;
        mSpUtils = new SPUtils(mContext);
        bmHelper = new BitmapMatHelper();
    }

    /**
     * 生成bin文件
     */
    public void init() {
        // Makes sure files/map exists and holds common.xml before the base map is built into that
        // folder. A copy failure is only printed, and calcBaseMap still runs.
        File filedir = mContext.getFilesDir();
        File rawDataFiles = new File(filedir, "map");
        if (!rawDataFiles.exists()) {
            Log.d(TAG, "----- 不存在bin文件，需要生成");
            rawDataFiles.mkdirs();
        }
        File common = new File(rawDataFiles, "common.xml");
        if (!common.exists()) {
            Log.d(TAG, "----- common_not_exists -----");
            Log.d(TAG, "----- rawDataFiles getPath =" + rawDataFiles.getPath());
            Log.d(TAG, "----- rawDataFiles getAbsolutePath =" + rawDataFiles.getAbsolutePath());
            try {
                // The copy is made only once, so an existing common.xml is kept as it is.
                FileUtils.copyAssetFileToFiles(mContext, "common.xml", rawDataFiles.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "----- common_exists -----");
        }
        Log.d(TAG, "--- UI :" + Thread.currentThread().getId());
        // Returns at once; the base map is computed on an IO thread and reported through
        // CalcListener.
        calcBaseMap(rawDataFiles.getPath());
    }

    /**
     * Runs the stitcher in base-map mode, with the three image arguments as placeholders, type 0
     * and mode 1, writing into path. onNext carries nothing, so onCompleted, delivered on the main
     * thread, is the only success signal.
     */
    private void calcBaseMap(final String path) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Log.d(TAG, "----- 生成map");
                Log.d(TAG, "--- calc on :" + Thread.currentThread().getId());
                bmHelper.doCombine2pano("/data", "/data", "/data", path, 0, 1);
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // setCalcListener must be called before init, since both callbacks use
                        // mCalcListener directly.
                        mCalcListener.OnComplete();
                        Log.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A Java exception thrown by doCombine2pano arrives here through RxJava
                        // and is passed on as its toString text.
                        mCalcListener.OnError(e.toString());
                        Log.d(TAG, "onError = " + e.toString());
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**
     * 拍摄
     */
    public void capture() {
        // Proceeds only when WifiAdmin reports that the phone is on the camera's network.
        // Otherwise the chain never starts, and ERROR_CODE_WIFI is reported synchronously.
        WifiAdmin wifi = new WifiAdmin(mContext);
        if (wifi.isWifiOfDevice()) {
            /*
              判断是否和上次连接的设备相同,据此设置mapMode
             */
            String wifiname = wifi.getWifiName();
            // The value stored under this key is the Wi-Fi name. With nothing stored the default
            // is empty, so a first capture on a named network gets mapMode 2.
            String macName = mSpUtils.getString("last_camera_mac", "");
            if (wifiname.equals(macName)) {
                Log.d(TAG, "----- 与上次设备相同");
                mapMode = 0;
            } else {
                Log.d(TAG, "----- 连接新的设备");
                // The name is saved before the capture succeeds, so even after a failed capture on
                // a new camera the next capture uses mapMode 0.
                mSpUtils.putString("last_camera_mac", wifiname);
                mapMode = 2;
            }

            captureStartTime = System.currentTimeMillis();

            File filedir = mContext.getFilesDir();
            // singlemap is the first input folder for Combine2Pano; it is only created here, not
            // filled.
            File rawDataFiles = new File(filedir, "singlemap");
            if (!rawDataFiles.exists()) {
                Log.d(TAG, "----- 不存在singleMap文件夹，需要生成");
                rawDataFiles.mkdirs();
            }
            // Starts the asynchronous chain, so capture() returns before the camera answers.
            sendCommandSetup(Ipano3Api.CAMERA_MODE);
        } else {
            mCaptureListener.OnError(Config.ERROR_CODE_WIFI,"wifi 未连接");
        }
    }

    /**
     *  设置EV
     */
    public void settingEV(int level){
        // Uses the camera's fixed HTTP command endpoint, with the EV command and the converted
        // level as parameters.
        String url = "http://192.168.1.254/?custom=1";
        String cmd = Ipano3Api.WIFIAPP_CMD_MOVIE_EV;
        // The camera's scale runs opposite to the caller's: level 4 is sent as 8, level 0 as 12
        // and level 12 as 0. The level is not range-checked.
        level = 12 - level;
        String par = level + "";
        OkHttpUtils.get()
                .url(url)
                .addParams("cmd",cmd)
                .addParams("par",par)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures go to EvSettingListener, which must be set before
                        // this call.
                        mEvSettingListener.OnError(e.toString());
                        Log.d(TAG, "----- SettingEV error :" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "----- Set_EV_return :" + response);
                        String cmdp = "";
                        int statusp = -1;
                        // Pulls Cmd and Status from the XML reply. A parse failure leaves Status
                        // at -1, which is then reported as an error.
                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            InputStream inStream = new ByteArrayInputStream(response.getBytes());
                            parser.setInput(inStream,"utf-8");
                            int Event = parser.getEventType();
                            while (Event != XmlPullParser.END_DOCUMENT){
                                switch (Event){
                                    case XmlPullParser.START_TAG:
                                        String name = parser.getName();
                                        if (name != null && name.equals("Cmd")){
                                            cmdp = parser.nextText();
                                        }else if (name != null && name.equals("Status")){
                                            statusp = Integer.parseInt(parser.nextText());
                                        }
                                        break;
                                }
                                Event = parser.next();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "----- Setting EV Return -----");
                        Log.d(TAG, "----- Cmd = " + cmdp);
                        Log.d(TAG, "----- Status = " + statusp);
                        // A reply with Status 0 completes; a reply with Status 3 gives OnError
                        // with the text code = 3.
                        if (statusp == 0) {
                            mEvSettingListener.OnComplete();
                        } else {
                            mEvSettingListener.OnError("code = " + statusp);
                        }
                    }
                });
    }

    /**
     * 发送photomode
     */
    private void sendCommandSetup(int photomode) {
        Log.d(TAG, "--- sendCommandSetup");
        // Sends the mode-change command with photomode on an IO thread and turns the XML reply
        // into its Status. On the main thread it then posts CHANGE_PHOTO_MODE_SUCCESS when Status
        // is 0, which makes mHandler send the shoot command.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                Ipano3Api api = new Ipano3Api();
                // photomode is read from the enclosing method, which Java allows because the
                // parameter is never reassigned.
                api.sendCommand(Ipano3Api.WIFIAPP_CMD_MODECHANG, photomode, new OnExcuteCmd() {
                    @Override
                    public void getResmsg(String msg) {
                        Log.d(TAG, "----- CHANGE_MODE return = " + msg);
                        // Completing right after the single reply makes the chain emit exactly one
                        // Status.
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void getError(String error) {
                        // This path reports straight from the thread on which Ipano3Api calls back
                        // and never ends the Observable, so no message reaches mHandler.
                        mCaptureListener.OnError(Config.ERROR_CONNECT, error);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        Log.d(TAG, "----- CHANGE_MODE return :" + s);
                        String cmdp = "";
                        int statusp = -1;

                        // Same Cmd and Status parsing as in settingEV; a reply that fails to parse
                        // yields -1.
                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            InputStream inStream = new ByteArrayInputStream(s.getBytes());
                            parser.setInput(inStream, "utf-8");
                            int Event = parser.getEventType();
                            while (Event != XmlPullParser.END_DOCUMENT) {
                                switch (Event) {
                                    case XmlPullParser.START_TAG:
                                        String name = parser.getName();
                                        if (name != null && name.equals("Cmd")) {
                                            cmdp = parser.nextText();
                                        } else if (name != null && name.equals("Status")) {
                                            statusp = Integer.parseInt(parser.nextText());
                                        }
                                        break;
                                }
                                Event = parser.next();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "----- Change MODE -----");
                        Log.d(TAG, "----- Cmd = " + cmdp);
                        Log.d(TAG, "----- Status = " + statusp);
                        return statusp;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCaptureListener.OnError(Config.ERROR_CONNECT, e.toString());
                    }

                    @Override
                    public void onNext(Integer s) {
                        // Status 0 continues the chain. Any other value, including -1 from a bad
                        // reply, is reported as ERROR_CONNECT with the number as text.
                        if (s == 0) {
                            Message msg = new Message();
                            msg.arg1 = s;
                            msg.what = Config.CHANGE_PHOTO_MODE_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            mCaptureListener.OnError(Config.ERROR_CONNECT, s + "");
                        }
                    }
                });

    }

    /**
     * 拍照Command
     */
    private void sendStartShootCmd() {
        // Sends the shoot command and extracts the FPATH of the new photo when Status is 0, then
        // posts it as CAPTURE_PHOTO_SUCCESS on the main thread. Of the parsed fields, only Status
        // and FPATH affect the result.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                Ipano3Api api = new Ipano3Api();
                api.sendCommand(Ipano3Api.WIFIAPP_CMD_CAPTURE, new OnExcuteCmd() {
                    @Override
                    public void getResmsg(String msg) {
                        Log.d(TAG, "----- capture_ret = " + msg);
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void getError(String error) {
                        // Reported with ERROR_SEND_CMD from the thread Ipano3Api calls back on;
                        // the Observable then never emits.
                        mCaptureListener.OnError(Config.ERROR_SEND_CMD, error);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String cmdp = "";
                        int statusp = -1;
                        String namep = "";
                        String fpathp = "";
                        int freepicp = 0;

                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            InputStream inStream = new ByteArrayInputStream(s.getBytes());
                            parser.setInput(inStream, "utf-8");
                            int Event = parser.getEventType();
                            while (Event != XmlPullParser.END_DOCUMENT) {
                                switch (Event) {
                                    case XmlPullParser.START_TAG:
                                        String name = parser.getName();
                                        if (name != null && name.equals("Cmd")) {
                                            cmdp = parser.nextText();
                                        } else if (name != null && name.equals("Status")) {
                                            statusp = Integer.parseInt(parser.nextText());
                                        } else if (name != null && name.equals("NAME")) {
                                            namep = parser.nextText();
                                        } else if (name != null && name.equals("FPATH")) {
                                            fpathp = parser.nextText();
                                        } else if (name != null && name.equals("FREEPICNUM")) {
                                            freepicp = Integer.parseInt(parser.nextText());
                                        }
                                        break;
                                }
                                Event = parser.next();
                            }
                            // With Status 0 but no FPATH element, this returns an empty string, so
                            // onNext posts nothing.
                            if (statusp == 0) {
                                return fpathp;
                            } else {
                                // Reported from the IO thread, because this map step runs there.
                                mCaptureListener.OnError(Config.ERROR_CAMERA_STATUS, statusp + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCaptureListener.OnError(Config.ERROR_CAMERA_STATUS, e.toString());
                        }
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError");
                    }

                    @Override
                    public void onNext(String s) {
                        // An empty path means the shoot failed or the reply could not be parsed.
                        // Nothing is posted, and the error was already reported in the map step.
                        if (!"".equals(s)) {
                            // OnCaptureOk fires once the camera has shot, before any download;
                            // OnCombineOk comes at the end of the chain.
                            mCaptureListener.OnCaptureOk();
                            Log.d(TAG, "--- 拍摄完成 : " + s);
                            Message msg = new Message();
                            msg.obj = s;
                            msg.what = Config.CAPTURE_PHOTO_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * 下载照片
     */
    private void go2DownloadPanoFromIPano3(String download_url) {

        // Downloads one candidate URL into targetUrl, then decides in the callback whether to try
        // the next candidate, fail, or move on to the XML step. Each retry is a new call made from
        // inside the previous download's callback.
        String panoSaveurl = null;
        String panoDownloadUrl;
        String panoFileName = null;
        StringBuilder download_url_sb = new StringBuilder(download_url);

        int url_length = download_url_sb.length();
        // For a URL ending in a name such as 123456A.JPG, the character five from the end is the
        // sensor letter A, just before the four-character extension.
        int sensorNumber_index = url_length - 5;
        char sensorNumber = download_url_sb.charAt(sensorNumber_index);
        //保存照片的路径以及文件名:
        panoSaveurl = targetUrl;
        // A photos always land in Image1.jpg and all others in Image2.jpg, so a later candidate
        // from the same sensor overwrites an earlier failed one.
        if (sensorNumber == 'A') {
            isImageA = true;
            panoFileName = "Image1.jpg";
        } else {
            isImageA = false;
            panoFileName = "Image2.jpg";
        }
        Log.d(TAG, "----- ipano3 pano_saveurl = " + panoSaveurl + "/" + panoFileName);
        //获取照片下载地址:
        panoDownloadUrl = download_url;
        Log.d(TAG, "----- ipano3 pano_download_url = " + panoDownloadUrl);
        final File panofile = new File(panoSaveurl, panoFileName);
        FileDownloadUtils mFileDownloadUtils = new FileDownloadUtils(panoSaveurl, panoFileName, panoDownloadUrl, new FileUrlCallBack() {
            @Override
            public void result(String pano_file_absolutepath) {
                long download_length = panofile.length();
                Log.d(TAG, "----- download_length = " + download_length);
                // A file of 200 bytes or less counts as a failed download. The size is read from
                // the file on disk, not taken from the callback's path.
                if (download_length > 200) {
                    mDownloadPhotoNumber++;
                    // When the camera reported B, the list is A, A-1, A-2, B. A good A sets the
                    // index to 2, so the increment below lands on 3, the real B, and the remaining
                    // A fallbacks are skipped.
                    if (isRetureA == false) {
                        if (isImageA == true) {
                            mDownloadPhotoIndex = 2;
                        }
                    }
                }

                // Trace for a reported A photo: index 0 (A) succeeds and the count is 1, then
                // index 1 (B) succeeds and the count is 2, so the XML step begins. If B fails,
                // indices 2 and 3 are tried, and if the count is still below 2 after index 3, the
                // step fails.
                if (mDownloadPhotoNumber < 2) {
                    if (mDownloadPhotoIndex < 3) {
                        mDownloadPhotoIndex++;
                        go2DownloadPanoFromIPano3(mPhotoUrlList.get(mDownloadPhotoIndex));
                    } else {
                        // Both counters go back to 0 on every exit path, because the next
                        // CAPTURE_PHOTO_SUCCESS starts downloading from mDownloadPhotoIndex and
                        // expects it to be 0.
                        mDownloadPhotoIndex = 0;
                        mDownloadPhotoNumber = 0;
                        mCaptureListener.OnError(Config.ERROR_DOWNLOADFILE, "下载失败");
                    }
                } else {
                    mDownloadPhotoNumber = 0;
                    mDownloadPhotoIndex = 0;
                    //下载拼接文件:
                    dowmloadCombineFile();
                }
            }

            @Override
            public void error(String msg) {
                // A transport error ends the whole photo step at once, without trying the
                // remaining candidates.
                Log.d(TAG, "----- download_pano_error : " + msg);
                mDownloadPhotoIndex = 0;
                mDownloadPhotoNumber = 0;
                mCaptureListener.OnError(Config.ERROR_DOWNLOADFILE, msg);
            }
        });
        mFileDownloadUtils.start();
    }

    /**
     * 下载XML文件
     */
    private void dowmloadCombineFile() {
        // Fetches the stitcher's calibration file from the camera into targetUrl under a fixed
        // name.
        String combineDownloadUrl = "http://192.168.1.254/calibration_2cam.xml";
        String combineSaveUrl = targetUrl;
        String combineSaveName = "calibration_2cam.xml";

        Log.d(TAG, "----- ipano3 combile_download_url = " + combineDownloadUrl);
        Log.d(TAG, "----- ipano3 combine_saveurl = " + combineSaveUrl + "/" + combineSaveName);
        File combine = new File(combineSaveUrl, combineSaveName);
        FileDownloadUtils mFileDownloadUtils = new FileDownloadUtils(combineSaveUrl, combineSaveName, combineDownloadUrl,
                new FileUrlCallBack() {
                    @Override
                    public void result(String pano_file_absolutepath) {
                        // Success leads, through PANO3_PIC_COMBILE_XML_GOT, to the camera.xml
                        // download. A failure stops the chain with 1005.
                        Message msg = new Message();
                        msg.what = Config.PANO3_PIC_COMBILE_XML_GOT;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void error(String msg) {
                        Log.d(TAG, "----- id = 16842960");
                        Log.d(TAG, "----- download_combine.xml_error = " + msg);
                        // A failure here reports ERROR_DOWNLOAD_XML and stops the chain, while the
                        // photos already downloaded stay in targetUrl.
                        mCaptureListener.OnError(Config.ERROR_DOWNLOAD_XML, msg);
                    }
                });
        mFileDownloadUtils.start();
    }

    /**
     * 下载Camera.xml文件
     */
    private void dowmloadCombineFile2() {

        // Second XML fetch, saved as lowercase camera.xml next to calibration_2cam.xml; its
        // success starts the stitch.
        String combineDownloadUrl = "http://192.168.1.254/CAMERA.XML";
        String combineSaveUrl = targetUrl;
        String combineSaveName = "camera.xml";

        Log.d(TAG, "----- ipano3 combile_download_url = " + combineDownloadUrl);
        Log.d(TAG, "----- ipano3 combine_saveurl = " + combineSaveUrl + "/" + combineSaveName);
        FileDownloadUtils mFileDownloadUtils = new FileDownloadUtils(combineSaveUrl, combineSaveName, combineDownloadUrl,
                new FileUrlCallBack() {
                    @Override
                    public void result(String pano_file_absolutepath) {
                        Message msg = new Message();
                        msg.what = Config.PANO3_PIC_COMBILE_XML2_GOT;
                        long downloadEndTime = System.currentTimeMillis();
                        // A start at 1000 ms and an end at 13500 ms logs 12.5s, the time from
                        // capture() to this point.
                        Log.d(TAG, "----- 下载完成 Total_Time = " + (float) (downloadEndTime - captureStartTime) / 1000 + "s");
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void error(String msg) {
                        Log.d(TAG, "----- id = 16842960");
                        Log.d(TAG, "----- download_combine.xml_error = " + msg);
                        // Reports with the same ERROR_DOWNLOAD_XML code as the calibration file
                        // download.
                        mCaptureListener.OnError(Config.ERROR_DOWNLOAD_XML, msg);
                    }
                });
        mFileDownloadUtils.start();

    }

    /**
     * 获取拼图的路径1 2 3 4
     */
    private void getDownloadPicUrl2(String defaultFilePath) {

        // Turns the camera's FPATH into four URLs: the reported photo plus three from the other
        // sensor, which the download step tries in list order. A new list is made on each call,
        // and isRetureA records which sensor was reported.
        mPhotoUrlList = new ArrayList<>();
        // Drops the first two characters of the camera path, adds the camera host in front, and
        // turns backslashes into the platform separator. For a path X:\P\123456A.JPG, the URL ends
        // in /P/123456A.JPG.
        String downloadUrl = defaultFilePath.substring(2, defaultFilePath.length());
        downloadUrl = "http://192.168.1.254" + downloadUrl;
        downloadUrl = downloadUrl.replace('\\', File.separator.charAt(0));
        StringBuilder downloadUrl_sb = new StringBuilder(downloadUrl);
        int length = downloadUrl_sb.length();
        int sensorPosition = length - 5;
        char sensorNumber = downloadUrl_sb.charAt(sensorPosition);
        // These six characters before the sensor letter (123456 in that example) are what
        // StringUtils.timeprocess changes. Each replacement must also be six characters long, or
        // the fixed offsets used for later edits would no longer point at them.
        String time_raw = downloadUrl_sb.substring(length - 11, length - 5);
        if (sensorNumber == 'A') {
            isRetureA = true;
            mPhotoUrlList.add(downloadUrl);
            Log.d(TAG, "----- download_url_1 = " + downloadUrl_sb.toString());
            //真实的sensor：A
            //1.同一时间的B照片：
            downloadUrl_sb.setCharAt(sensorPosition, 'B');
            mPhotoUrlList.add(downloadUrl_sb.toString());
            Log.d(TAG, "----- download_url_2 = " + downloadUrl_sb.toString());
            //2.时间偏移1的B照片：
            String time_raw_down = StringUtils.timeprocess(time_raw, 1);
            // Both replacements start from the original time_raw, not from the previous result, so
            // offset 2 is applied to the reported name's value.
            downloadUrl_sb.replace(length - 11, length - 5, time_raw_down);
            Log.d(TAG, "----- download_url_3 = " + downloadUrl_sb.toString());
            mPhotoUrlList.add(downloadUrl_sb.toString());
            //3.时间偏移2的B照片：
            String time_raw_down2 = StringUtils.timeprocess(time_raw, 2);
            downloadUrl_sb.replace(length - 11, length - 5, time_raw_down2);
            Log.d(TAG, "----- download_url_4 = " + downloadUrl_sb.toString());
            mPhotoUrlList.add(downloadUrl_sb.toString());

        } else {
            //sensor：B
            isRetureA = false;
            // For a reported B, the three A candidates use offsets 0, -1 and -2 and come first,
            // with the real B last at index 3. go2DownloadPanoFromIPano3 relies on that position
            // when it jumps to index 2.
            downloadUrl_sb.setCharAt(sensorPosition, 'A');
            //1.同一时间的A照片:
            mPhotoUrlList.add(downloadUrl_sb.toString());
            Log.d(TAG, "----- download_url_1 = " + downloadUrl_sb.toString());
            //2.时间偏移-1的A照片:
            String time_raw_up1 = StringUtils.timeprocess(time_raw, -1);
            downloadUrl_sb.replace(length - 11, length - 5, time_raw_up1);
            Log.d(TAG, "----- download_url_2 = " + downloadUrl_sb.toString());
            mPhotoUrlList.add(downloadUrl_sb.toString());
            //3.时间偏移-2的A照片:
            String time_raw_up2 = StringUtils.timeprocess(time_raw, -2);
            downloadUrl_sb.replace(length - 11, length - 5, time_raw_up2);
            Log.d(TAG, "----- download_url_3 = " + downloadUrl_sb.toString());
            mPhotoUrlList.add(downloadUrl_sb.toString());
            //4.添加真实的B拍摄照片
            mPhotoUrlList.add(downloadUrl);
            Log.d(TAG, "----- download_url_4 = " + downloadUrl);

        }
    }

    /**
     * 拼接
     */
    private void Combine2Pano() {

        // The files dir holds both folders the stitcher reads: singlemap from capture() and map
        // from init().
        final String appPath = mContext.getFilesDir().getPath();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "--- combineType = " + combineType);
                Log.d(TAG, "--- mapMode = " + mapMode);
                // This reads the singlemap and map folders under the app files dir and writes to
                // targetUrl. It runs on a plain thread, and completion returns to the Handler's
                // thread through PANO3_PIC_COMBILE_OK.
                bmHelper.doCombine2pano(appPath + File.separator + "singlemap", targetUrl, targetUrl, appPath + File.separator + "map", combineType, mapMode);
                mHandler.sendEmptyMessage(Config.PANO3_PIC_COMBILE_OK);
            }
        }).start();
    }

    public void setBaseMapListener() {
    }

    /**
     * Must be set before capture(), because every step of the chain reports to this listener
     * without a null check.
     */
    public void setCaptureListener(CaptureListener listener) {
        mCaptureListener = listener;
    }

    /**
     * Must be set before init(), whose base-map callbacks use it directly.
     */
    public void setCalcListener(CalcListener listener) {
        mCalcListener = listener;
    }

    /**
     * Must be set before settingEV(), whose HTTP callbacks use it directly.
     */
    public void setEvSettingListener(EvSettingListener listener) {
        mEvSettingListener = listener;
    }

    /**
     * The capture chain runs through these messages in order: CHANGE_PHOTO_MODE_SUCCESS shoot,
     * CAPTURE_PHOTO_SUCCESS build URLs and download photos, PANO3_PIC_COMBILE_XML_GOT fetch
     * camera.xml, PANO3_PIC_COMBILE_XML2_GOT stitch, PANO3_PIC_COMBILE_OK report done. The Handler
     * is built without a Looper, so it binds to the thread that constructs this object, and that
     * thread must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Config.PANO3_PIC_COMBILE_XML_GOT:
                    dowmloadCombineFile2();
                    break;

                case Config.CHANGE_PHOTO_MODE_SUCCESS:
                    sendStartShootCmd();
                    break;

                case Config.CAPTURE_PHOTO_SUCCESS:
                    // obj is the FPATH string posted by the onNext of sendStartShootCmd, which
                    // posts only non-empty paths.
                    String download_url = (String) msg.obj;
                    getDownloadPicUrl2(download_url);
                    go2DownloadPanoFromIPano3(mPhotoUrlList.get(mDownloadPhotoIndex));
                    break;

                case Config.PANO3_PIC_COMBILE_XML2_GOT:
                    // Reached only after both XML files are saved in targetUrl.
                    Combine2Pano();

                    break;
                case Config.PANO3_PIC_COMBILE_OK:
                    // Delivered on the Handler's thread after the stitching thread has returned
                    // from doCombine2pano.
                    mCaptureListener.OnCombineOk();
                    break;
            }
        }
    };

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Changes where the next download or stitch step writes, so a capture already in progress uses
     * the new folder from its next step on.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
