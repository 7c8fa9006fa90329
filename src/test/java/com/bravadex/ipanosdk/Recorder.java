/*
 * Implements every SDK listener interface in one object, so one instance can be handed to
 * ScanManager, Ipano3Manager and the other managers. Callbacks can come from worker threads or
 * from the paused Robolectric main looper. The list is therefore synchronized, and await keeps
 * idling the main looper until the event it wants appears or 30 seconds pass. joinWifi changes the
 * connection that WifiManager.getConnectionInfo reports, and that is what the SDK reads to choose
 * its path.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bravadex.ipanosdk.Listener.CalcListener;
import com.bravadex.ipanosdk.Listener.CaptureListener;
import com.bravadex.ipanosdk.Listener.EvSettingListener;
import com.bravadex.ipanosdk.Listener.LoginListener;
import com.bravadex.ipanosdk.Listener.UploadListener;
import com.bravadex.ipanosdk.manager.ScanManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records each listener call as "name" or "name:argument"; await idles the main looper until one starts with a text. */
public class Recorder implements ScanManager.ScanListener, CaptureListener, CalcListener, EvSettingListener,
        LoginListener, UploadListener {
    /**
     * Callbacks arrive from several threads, so any iteration has to hold this list's lock, as
     * await does.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * This holds the list from the last handle_filter_wifilist call.
     */
    public List<ScanResult> wifiList;

    /** Switches the phone's Wi-Fi on and joins the network ssid. */
    public static WifiManager joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // From here on getConnectionInfo returns an info whose SSID is ssid, which is what
        // WifiAdmin.getWifiName reads.
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    public String await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            synchronized (events) {
                for (String e : events) {
                    // The match is by prefix, so "handleFailed:1003" also finds "handleFailed:1003
                    // off the main thread" and returns the full text to the caller.
                    if (e.startsWith(event)) {
                        return e;
                    }
                }
            }
            // When time runs out, this fails and shows the events recorded so far.
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
            // In paused looper mode, work posted to the main thread runs only when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives worker threads time to reach their next callback.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for half a second, for what may still arrive. */
    public void settle() throws InterruptedException {
        // This runs 50 rounds of idle plus 10 ms.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public void handle_start() { events.add("handle_start"); }
    public void init_start() { events.add("init_start"); }
    public void init_ok() { events.add("init_ok"); }
    public void handle_start_ok() { events.add("handle_start_ok"); }
    public void handle_scan_ok() { events.add("handle_scan_ok"); }
    public void handle_stitch_ok() { events.add("handle_stitch_ok"); }
    public void handleFailed(int code) {
        // The suffix marks a failure delivered on any thread other than the main one.
        events.add("handleFailed:" + code + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
    }
    public void handle_wifi_error(int code) { events.add("handle_wifi_error:" + code); }
    public void handle_scan_init() { events.add("handle_scan_init"); }
    public void handle_scan_finish(float cfov) { events.add("handle_scan_finish:" + cfov); }
    public void handle_filter_wifilist(List<ScanResult> ls) { wifiList = ls; events.add("handle_filter_wifilist"); }
    public void handle_wifi_open(int code) { events.add("handle_wifi_open:" + code); }
    public void handle_wifi_connectSuccess(String name) { events.add("handle_wifi_connectSuccess:" + name); }
    public void handle_wifi_password_set(String name) { events.add("handle_wifi_password_set:" + name); }
    public void OnCaptureOk() { events.add("OnCaptureOk"); }
    public void OnCombineOk() { events.add("OnCombineOk"); }
    public void OnError(int code, String info) { events.add("OnError:" + code); }
    public void OnComplete() { events.add("OnComplete"); }
    /**
     * This String overload records "OnError:" plus the message, while the int overload records the
     * code.
     */
    public void OnError(String msg) { events.add("OnError:" + msg); }
    public void OnSuccess(String value) { events.add("OnSuccess:" + value); }
    public void OnProgress(int progress, int total) { events.add("OnProgress"); }
}
