/*
 * Runs a panorama capture against a camera reached over its own Wi-Fi network, reporting every
 * stage to a ScanListener. scan() branches on Wi-Fi state: if Wi-Fi is off it turns it on and
 * polls for a scan broadcast, if it is on but not a device network it offers matching SSIDs, and
 * if it is connected it picks a capture path by SSID prefix. SSIDs starting "IPANO2T-" or "NVT_"
 * go through Ipano3Manager, after a one-time base map calculation. SSIDs starting "STI2_" run a
 * socket task whose replies lead to a download and a conversion. The broadcast receiver and the
 * polling runnables on mPool share volatile flags, and results from worker threads reach the
 * listener through scan_handler.
 */
package com.bravadex.ipanosdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.ipanosdk.Listener.CalcListener;
import com.bravadex.ipanosdk.Listener.CaptureListener;
import com.bravadex.ipanosdk.MySensorEventListener;
import com.bravadex.ipanosdk.api.camera.Ipano3Api;
import com.bravadex.ipanosdk.config.Config;
import com.bravadex.ipanosdk.task.StartSocketTask;
import com.bravadex.ipanosdk.utils.BitmapMatHelper;
import com.bravadex.ipanosdk.utils.FileUtils;
import com.bravadex.ipanosdk.utils.SPUtils;
import com.bravadex.ipanosdk.utils.WifiAdmin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ScanManager {
    private static final String TAG = "ScanManager";
    /**
     * Holds the step number from handleSuccess or the code from handleFailed, and goes back to -1
     * once handleFailed has notified the listener.
     */
    private int socket_curr_state = -1;
    private ScanListener myScanListener = null;
    private Context mContext;
    private ThreadPoolProxy mPool;
    private BitmapMatHelper bmpHelper;

    /**
     * Static, so it is shared by every instance; it is set true when a "Scan ok" reply carries a
     * cfov value and is never reset in this class.
     */
    public static boolean isTime_sensor = false;
    private SensorManager manager_sensor = null;
    public MySensorEventListener mSensorListener = null;

    private WifiAdmin wa = null;
    private SPUtils mSpUtils;

    /**
     * Takes the shared long-run pool from ThreadManager and makes sure map/common.xml exists
     * before any scan can run.
     */
    public ScanManager(Context context) {
        this.mContext = context;
        bmpHelper = new BitmapMatHelper();
        mPool = ThreadManager.getLongRunPool();
        mSensorListener = new MySensorEventListener();
        manager_sensor = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        wa = new WifiAdmin(context);
        mSpUtils = new SPUtils(context);

        initXml();
    }

    /**
     * The asset is copied into filesDir/map only when it is missing, so an existing copy is never
     * overwritten; a failed copy is only logged, and construction still succeeds.
     */
    private void initXml() {
        File filesDir = mContext.getFilesDir();
        File rawDataFiles = new File(filesDir, "map");
        if (!rawDataFiles.exists()) {
            Log.d(TAG, "----- 不存在bin文件，需要生成");
            rawDataFiles.mkdirs();
        }

        File xmlFile = new File(rawDataFiles, "common.xml");
        if (!xmlFile.exists()) {
            Log.d(TAG, "----- common_not_exists -----");

            Log.d(TAG, "----- rawDataFiles getPath =" + rawDataFiles.getPath());
            Log.d(TAG, "----- rawDataFiles getAbsolutePath =" + rawDataFiles.getAbsolutePath());

            // 新建common.xml
            try {
                FileUtils.copyAssetFileToFiles(mContext, "common.xml", rawDataFiles.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Log.d(TAG, "----- common_exists -----");
        }


    }

    /**
     * Orientation updates keep mSensorListener current, so the cfov it returns can be passed to
     * handle_scan_finish.
     */
    public void registerMysensor() {
        manager_sensor.registerListener(mSensorListener, manager_sensor.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterMysensor() {
        manager_sensor.unregisterListener(mSensorListener);
    }

    /**
     * Shuts down the same pool that runs the polling, socket and conversion tasks; only
     * handleFailed calls this.
     */
    private void stopMySocketPool() {
        if (mPool != null) {
            mPool.shutdown();
        }
    }

    /**
     * target is also read later by PanoDownloadTask and One2SixTask as the folder for the
     * downloaded and converted panorama.
     */
    public String target = null;
    public String name = null;

    /**
     * The listener must already be set. Wi-Fi on and device network: start capture. Wi-Fi on,
     * other network: list device SSIDs. Wi-Fi off: open it and wait for a scan.
     */
    public void scan(String path, String wateMark) {
        wa.refresh();
        if (wa.isWifiEnable()) {
            if (wa.isWifiOfDevice()) {
                // Kept in fields because INIT_OK_START_CAPTURE starts the capture after base map
                // initialisation, when these arguments are out of scope.
                this.target = path;
                this.name = wateMark;
                myScanListener.handle_start();

                mWifiName = wa.getWifiName();
                // An SSID that matches neither prefix gets handle_start and nothing more.
                if (mWifiName.startsWith("IPANO2T-") || mWifiName.startsWith("NVT_")) {
                    // 连接的de3ivce
                    Log.d(TAG, "--- 连接3代设备");
                    currentDeviceFlag = DEVICE_IPANO3;
                    // When the stored isNeedInit is false, the map directory, including
                    // common.xml, is deleted; this class never writes that key.
                    boolean isNeedInit = mSpUtils.getBoolean("isNeedInit", true);
                    Log.d(TAG, "--- isNeedInit = " + isNeedInit);
                    if (isNeedInit == false) {
                        Log.d(TAG, "--- 删除map");
                        File filesDir = mContext.getFilesDir();
                        File rawDataFiles = new File(filesDir, "map");
                        FileUtils.deleteDir(rawDataFiles);
                    }
                    // Defaults to true, so the first scan calculates the base map; OnComplete
                    // stores false, and later scans go straight to ipano3Capture.
                    boolean isNeedInitNew = mSpUtils.getBoolean("isNeedInitNew", true);
                    if (isNeedInitNew) {
                        myScanListener.init_start();
                        Ipano3Manager ipano3Manager = new Ipano3Manager(mContext);
                        ipano3Manager.init();
                        ipano3Manager.setCalcListener(new CalcListener() {
                            @Override
                            public void OnError(String errorInfo) {
                                Log.d(TAG, "--- calcbasemap error = " + errorInfo);
                                myScanListener.handleFailed(4);
                            }

                            @Override
                            public void OnComplete() {
                                Log.d(TAG, "--- calcbasemap success");
                                mSpUtils.putBoolean("isNeedInitNew", false);
                                myScanListener.init_ok();
                                // Capture is posted to the handler rather than started inside the
                                // callback, so ipano3Capture runs on the handler's thread using
                                // the saved target and name.
                                scan_handler.sendEmptyMessage(Config.INIT_OK_START_CAPTURE);
                            }
                        });
                    } else {
                        ipano3Capture(path, wateMark, mWifiName);
                    }

                } else if (mWifiName.startsWith("STI2_")) {
                    currentDeviceFlag = DEVICE_IPANO2S;
                    go2Scan(path, wateMark);
                }
            } else {
                parseWifiList();
            }

        } else {
            // If openWifi fails, the listener gets error 0. Otherwise CHECK_WIFI_SCAN arms the
            // receiver so that the next scan broadcast is counted, and the poller waits for it.
            boolean open = wa.openWifi();
            if (!open) {
                myScanListener.handle_wifi_error(0);
                return;
            }
            myScanListener.handle_wifi_open(0);
            CHECK_WIFI_SCAN = true;
            mPool.execute(new TimeWifiOpenCheck());
        }
    }

    private String mWifiName;

    /**
     * Uses COMBINE_TYPE_HIGH. Capture and combine results go straight to the listener, but errors
     * are routed through the handler so that handleFailed also shuts down the pool.
     */
    private void ipano3Capture(String path, String wateMark, String wifiName) {
        Log.d(TAG, "target = " + path);
        myScanListener.handle_scan_init();
        Ipano3Manager manager = new Ipano3Manager(mContext, path, Ipano3Api.COMBINE_TYPE_HIGH);
        manager.setCaptureListener(new CaptureListener() {
            @Override
            public void OnCaptureOk() {
                myScanListener.handle_scan_ok();
            }

            @Override
            public void OnCombineOk() {
                myScanListener.handle_scan_finish(mSensorListener.getCfov());
            }

            @Override
            public void OnError(int errorCode, String errorInfo) {
                Log.d(TAG, "--- onError = " + errorInfo);
                // errorCode is boxed into msg.obj, and the handler casts it back to int for
                // handleFailed.
                scan_handler.obtainMessage(Config.SOCKET_ERROR_START, errorCode).sendToTarget();
            }
        });
        manager.capture();
    }

    /**
     * Each CHECK_ flag is armed by the caller before polling starts. The receiver turns it into
     * the matching result flag, and the polling runnable consumes and clears that. They are
     * volatile because the receiver runs on the main thread while the pollers read them on pool
     * threads.
     */
    public volatile boolean CHECK_WIFI_CONNECT = false;
    public volatile boolean WIFI_CONNECT_FINISH = false;
    public volatile boolean CHECK_WIFI_SCAN = false;
    public volatile boolean WIFI_SCAN_RESULT = false;

    private class TimeWifiOpenCheck implements Runnable {

        @Override
        public void run() {
            // Each step sleeps 500 ms, so the default 8 waits up to 4 s for a scan broadcast
            // before sending WIFI_SCAN_TIMEOUT.
            for (int i = 0; i < wifiOpenTimeout; i++) {
                if (WIFI_SCAN_RESULT) {
                    // Clearing the flag before reporting keeps a stale result from ending a later
                    // poll.
                    WIFI_SCAN_RESULT = false;
                    scan_handler.sendEmptyMessage(Config.WIFI_SCAN);
                    return;
                }
                SystemClock.sleep(500);
            }

            scan_handler.sendEmptyMessage(Config.WIFI_SCAN_TIMEOUT);
        }

    }

    private class TimeWifiConnectTask implements Runnable {

        @Override
        public void run() {
            for (int i = 0; i < wifiConnectTimeout; i++) {
                // The first four steps (2 s) never check the flag, yet they count against
                // wifiConnectTimeout. With the default 8 only four checks remain, and a timeout of
                // 4 or less always ends in WIFI_CONNECT_TIMEOUT.
                if (i < 4) {
                    SystemClock.sleep(500);
                    continue;
                }
                if (WIFI_CONNECT_FINISH) {
                    Log.d("http", "WIFI_CONNECT_SUCCESS");
                    WIFI_CONNECT_FINISH = false;
                    scan_handler.sendEmptyMessage(Config.WIFI_CONNECT_SUCCESS);
                    return;
                }
                SystemClock.sleep(500);
            }

            scan_handler.sendEmptyMessage(Config.WIFI_CONNECT_TIMEOUT);
        }

    }

    /**
     * A scan broadcast counts only while CHECK_WIFI_SCAN is armed. A connect event counts only
     * when the network is CONNECTED, the connected network passes isWifiOfDevice, and
     * CHECK_WIFI_CONNECT is armed.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                if (CHECK_WIFI_SCAN) {
                    WIFI_SCAN_RESULT = true;
                    CHECK_WIFI_SCAN = false;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        // A new local WifiAdmin is used here instead of the shared wa field to
                        // check the network that just connected.
                        WifiAdmin wa = new WifiAdmin(mContext);
                        Log.d("http", "isConnected--------isD-" + wa.isWifiOfDevice());
                        if (wa.isWifiOfDevice()) {
                            if (CHECK_WIFI_CONNECT) {
                                CHECK_WIFI_CONNECT = false;
                                WIFI_CONNECT_FINISH = true;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Must be registered before scan or a connect attempt, or the flags are never set and both
     * pollers end in a timeout. Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        mContext.unregisterReceiver(mWifiReceiver);
    }

    private List<ScanResult> mWifiList;

    /**
     * The list is read right after startScan, so it may hold earlier results. It is kept in
     * mWifiList for setWifiPassword. An empty list gives error 3, and a list with no device SSIDs
     * gives error 1.
     */
    private void parseWifiList() {
        wa.refresh();
        wa.startScan();
        mWifiList = wa.getWifiList();
        if (mWifiList == null || mWifiList.size() == 0) {
            myScanListener.handle_wifi_error(3);
            return;
        }
        List<ScanResult> list_filter = filterWifiName(mWifiList);
        if (list_filter == null || list_filter.size() == 0) {
            myScanListener.handle_wifi_error(1);
            return;
        }
        myScanListener.handle_filter_wifilist(list_filter);
    }

    private void go2Scan(String path, String wateMark) {

        // The target directory is created here, since the later download writes into it;
        // StartSocketTask then reports each reply to scan_handler.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        myScanListener.handle_scan_init();
        mPool.execute(new StartSocketTask(scan_handler));
    }

    /**
     * Accepts SSIDs with or without a leading quote: "\"STI2_A\"" and "NVT_9" are kept, "Home" is
     * dropped. Empty or null SSIDs are skipped.
     */
    private List<ScanResult> filterWifiName(List<ScanResult> source) {
        List<ScanResult> ls = new ArrayList<>();
        for (ScanResult sr : source) {
            if (TextUtils.isEmpty(sr.SSID)) {
                continue;
            }
            if (sr.SSID.startsWith("IPANO2T-") || sr.SSID.startsWith("\"IPANO2T-")
                    || sr.SSID.startsWith("STI2_") || sr.SSID.startsWith("\"STI2_")
                    || sr.SSID.startsWith("NVT_") || sr.SSID.startsWith("\"NVT_")) {
                ls.add(sr);
            }
        }
        return ls;
    }

    // Timeouts are counted in 500 ms polling steps
    public int wifiOpenTimeout = 8;
    public int wifiConnectTimeout = 8;

    /**
     * Converts seconds into 500 ms steps: passing 5 gives 10 steps, so up to 5 s of waiting for a
     * scan broadcast.
     */
    public void setWifiOpenTimeout(int overtime) {
        this.wifiOpenTimeout = overtime * 2;
    }

    /**
     * Passing 5 gives 10 steps; the first 4 never check the flag, so 6 checks remain.
     */
    public void setWifiConnectTimeout(int overtime) {
        this.wifiConnectTimeout = overtime * 2;
    }

    /**
     * Depends on mWifiList from an earlier parseWifiList. A netId of -1, or a failed connect,
     * gives error 2. Success arms CHECK_WIFI_CONNECT, reports open state 3, and starts the connect
     * poller.
     */
    public void setWifiPassword(String ssid, String password) {
        int netId = wa.AddWifiConfig(mWifiList, ssid, password);
        if (netId != -1) {
            wa.getConfiguration();
            boolean connectSucess = wa.ConnectWifi(netId);
            if (connectSucess) {
                CHECK_WIFI_CONNECT = true;
                myScanListener.handle_wifi_open(3);
                mPool.execute(new TimeWifiConnectTask());
            } else {
                myScanListener.handle_wifi_error(2);
            }
        } else {
            myScanListener.handle_wifi_error(2);
        }
    }

    /**
     * Saved configurations store the SSID in quotes, so "STI2_A" is looked up as "\"STI2_A\"".
     * With no saved entry, it either connects with Config.WIFI_PASSWORD or asks the listener for a
     * password.
     */
    public void onDeviceWifiSelect(String ssid, boolean isAutoSetPassword) {
        wa.refresh();
        wa.getConfiguration();
        int netId = wa.IsConfiguration("\"" + ssid + "\"");
        if (netId != -1) {
            boolean connectResult = wa.ConnectWifi(netId);
            if (connectResult) {
                CHECK_WIFI_CONNECT = true;
                myScanListener.handle_wifi_open(3);
                mPool.execute(new TimeWifiConnectTask());
            } else {
                myScanListener.handle_wifi_error(2);
            }
        } else {
            if (isAutoSetPassword) {
                String password = Config.WIFI_PASSWORD;
                setWifiPassword(ssid, password);
            } else {
                myScanListener.handle_wifi_password_set(ssid);
            }
        }
    }

    private static final int DEVICE_IPANO2S = 2;
    private static final int DEVICE_IPANO3 = 3;

    private int currentDeviceFlag;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this ScanManager, so
     * listener calls from the pool threads arrive on that thread. handle_wifi_open receives 1
     * after a scan, 2 on scan timeout, 4 on connect, and 5 on connect timeout.
     */
    private Handler scan_handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = null;
            String result = null;
            int oper_count = 0;
            switch (msg.what) {
                case Config.SOCKET_ERROR_START:
                    // Every sender in this class puts an Integer in obj, and the cast unboxes it.
                    int failed_state = (int) msg.obj;
                    handleFailed(failed_state);
                    break;
                case Config.SOCKET_START_SUCCESS:
                    // Expects a Bundle with an int under "count" (the step number) and a String
                    // under "content" (the device reply).
                    b = msg.getData();
                    oper_count = b.getInt("count");
                    result = b.getString("content");
                    handleSuccess(oper_count, result);
                    break;
                case Config.SOCKET_SCAN_FINISH:
                    myScanListener.handle_scan_finish(mSensorListener.getCfov());
                    break;
                case Config.WIFI_SCAN:
                    myScanListener.handle_wifi_open(1);
                    wa.refresh();
                    parseWifiList();
                    break;
                case Config.WIFI_CONNECT_SUCCESS:
                    wa.refresh();
                    myScanListener.handle_wifi_open(4);
                    String wifi_name = wa.getWifiName();
                    myScanListener.handle_wifi_connectSuccess(wifi_name);
                    break;
                case Config.WIFI_SCAN_TIMEOUT:
                    myScanListener.handle_wifi_open(2);
                    break;
                case Config.WIFI_CONNECT_TIMEOUT:
                    myScanListener.handle_wifi_open(5);
                    break;
                case 13:
                    myScanListener.handle_wifi_open(5);
                    break;
                case Config.INIT_OK_START_CAPTURE:
                    Log.d(TAG, "--- target = " + target + ", name = " + name);
                    ipano3Capture(target, name, mWifiName);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Step 0 expects "START", step 1 "Scan ok", step 2 "STITCH OK", each matched as a substring; a
     * mismatch fails with the step number as the code. Example: "Scan ok_95" splits on "_" into
     * ["Scan ok", "95"], so cfov becomes 95.
     */
    private void handleSuccess(int oper_count, String result_message) {
        socket_curr_state = oper_count;
        switch (oper_count) {
            case 0:
                if (result_message.contains("START")) {
                    myScanListener.handle_start_ok();
                } else {
                    handleFailed(0);
                }
                break;

            case 1:
                if (result_message.contains("Scan ok")) {
                    String[] arr = result_message.split("_");
                    if (arr.length > 1) {
                        String cfov = arr[1].trim();
                        int cfov_param = Integer.parseInt(cfov);
                        mSensorListener.setCfovParams(cfov_param);
                        isTime_sensor = true;
                    }
                    myScanListener.handle_scan_ok();

                } else {
                    handleFailed(1);
                }
                break;
            case 2:
                if (result_message.contains("STITCH OK")) {
                    myScanListener.handle_stitch_ok();
                    // A stitched panorama triggers the download, which leads on to the conversion
                    // and finally SOCKET_SCAN_FINISH.
                    go2DownloadPano();
                } else {
                    handleFailed(2);
                }
                break;
            default:
                break;
        }
    }

    private void go2DownloadPano() {
        new PanoDownloadTask().execute();
    }


    /**
     * onPreExecute runs on the calling thread and creates the destination file, doInBackground
     * downloads into it, and onPostExecute starts the conversion only when isOK is still true.
     */
    class PanoDownloadTask extends AsyncTask<Void, Void, Void> {
        private boolean isOK = true;
        private String url;
        private String download_target;

        private String url2;
        private String download_target2;

        @Override
        protected void onPreExecute() {
            // The current time is appended as a query, so each request URL is different.
            url = "http://192.168.12.1/panosix.jpg?" + System.currentTimeMillis();
            download_target = target + File.separator + "out_pant.jpg";

            url2 = "http://192.168.12.1/pano.jpg?" + System.currentTimeMillis() + 2;
            download_target2 = target + "_one2two" + File.separator + "one2two_pant.jpg";

            File file = new File(download_target);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    handleFailed(3);
                    // If the file cannot be created, the listener gets code 3. Per AsyncTask
                    // rules, a task cancelled before it starts skips doInBackground and
                    // onPostExecute, so no download or conversion follows.
                    cancel(true);
                }
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                write2Local(url, download_target);
            } catch (Exception e) {
                isOK = false;
                e.printStackTrace();
                // A failed download is reported as code 3. isOK stays false, so onPostExecute does
                // not start the conversion.
                scan_handler.obtainMessage(Config.SOCKET_ERROR_START, 3).sendToTarget();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            if (isOK) {
                mPool.execute(new One2SixTask(target));
            }

        }

    }

    /**
     * Streams the response in 1024-byte chunks into download_target, replacing any existing
     * content. Exceptions reach the caller after the finally block has disconnected and closed the
     * streams.
     */
    private void write2Local(String download_url, String download_target) throws Exception {
        URL m = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection connection = null;
        try {
            m = new URL(download_url);
            connection = (HttpURLConnection) m.openConnection();
            connection.connect();
            bis = new BufferedInputStream(connection.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(download_target));
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            connection.disconnect();
            if (bos != null) {
                bos.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Runs the conversion on a pool thread. Any exception is reported as code 4; success sends
     * SOCKET_SCAN_FINISH, so the listener receives the current cfov.
     */
    class One2SixTask implements Runnable {

        private String path;

        public One2SixTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            try {
                bmpHelper.doBmapPano2Six(path);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = Config.SOCKET_ERROR_START;
                msg.obj = 4;
                scan_handler.sendMessage(msg);
                return;
            }
            scan_handler.sendEmptyMessage(Config.SOCKET_SCAN_FINISH);
        }
    }

    /**
     * Codes 0–2 come from socket steps, 3 from download, and 4 from conversion or capture errors;
     * base map errors call the listener's handleFailed(4) directly and skip this method. Each
     * failure shuts down the shared pool.
     */
    private void handleFailed(int failed_code) {
        socket_curr_state = failed_code;
        stopMySocketPool();
        myScanListener.handleFailed(failed_code);
        socket_curr_state = -1;
    }

    /**
     * Must be set before scan or any Wi-Fi call, because every path invokes the listener without a
     * null check.
     */
    public void setScanListener(ScanListener scanListener) {
        this.myScanListener = scanListener;
    }

    /**
     * handle_wifi_error codes in this class: 0 when Wi-Fi cannot be opened, 1 when no device SSID
     * is found, 2 when adding or connecting a network fails, and 3 when the scan list is empty.
     */
    public interface ScanListener {
        void handle_start();
        void init_start();

        void init_ok();

        void handle_start_ok();

        void handle_scan_ok();

        void handle_stitch_ok();

        void handleFailed(int failed_code);

        void handle_wifi_error(int failed_code);

        void handle_scan_init();

        void handle_scan_finish(float cfov);

        void handle_filter_wifilist(List<ScanResult> ls);

        void handle_wifi_open(int open_state_code);

        void handle_wifi_connectSuccess(String wifi_name);

        void handle_wifi_password_set(String wifiName);
    }
}
