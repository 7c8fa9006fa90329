/*
 * Runs ScanManager on Robolectric's Wi-Fi shadows, with the phone first on HomeNet. A scan must
 * switch Wi-Fi on and pass only device networks to the listener, or else report errors and
 * timeouts. Choosing a device must join a saved network, or ask for a password and add the
 * network. Each test drives the manager and fakes the system's side by setting scan results and
 * sending Wi-Fi broadcasts. It then compares the Recorder's event list, in order, with what it
 * expects.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.bravadex.ipanosdk.manager.ScanManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiTest.RealSleep.class)
public class WifiTest {
    /** The phone's SystemClock.sleep waits; Robolectric's only moves its clock on. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        /**
         * Any SystemClock.sleep under these tests blocks its thread for the full time instead of
         * only moving the clock on. An interrupt ends the wait early and is set again on the
         * thread, since this method cannot throw it.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private WifiManager wifi;
    private ScanManager scan;

    @Before
    public void setUp() {
        // Every test starts with the phone on HomeNet and the receiver registered, so the
        // broadcasts sent below reach the manager.
        wifi = Recorder.joinWifi("HomeNet");
        scan = new ScanManager(context);
        scan.setScanListener(recorder);
        scan.registerWifiReceiver();
    }

    private void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    private List<String> filtered() {
        List<String> ssids = new ArrayList<>();
        // Only the SSIDs are compared, so the order and the quoting that the manager passes on are
        // checked exactly.
        for (ScanResult result : recorder.wifiList) {
            ssids.add(result.SSID);
        }
        return ssids;
    }

    /** The phone joins ssid and says so. */
    private void connected(String ssid) {
        Recorder.joinWifi(ssid);
        // Announces the join with a NETWORK_STATE_CHANGED broadcast carrying a connected Wi-Fi
        // NetworkInfo; the tests then await handle_wifi_connectSuccess.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
    }

    @Test
    public void scanSwitchesWifiOnAndListsTheDevicesOrTimesOut() throws Exception {
        wifi.setWifiEnabled(false);
        inRange("NVT_a", "HomeNet", "\"STI2_b\"", "", "IPANO2T-c", "\"NVT_d\"");
        scan.setWifiOpenTimeout(5);
        // With Wi-Fi off, scan reports handle_wifi_open:0 at once and has switched Wi-Fi on by the
        // time it returns; the list only comes after the results broadcast below.
        scan.scan("/pano", "mark");
        assertEquals(Arrays.asList("handle_wifi_open:0"), recorder.events);
        assertTrue(wifi.isWifiEnabled());
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        recorder.await("handle_filter_wifilist");
        assertEquals(Arrays.asList("handle_wifi_open:0", "handle_wifi_open:1", "handle_filter_wifilist"), recorder.events);
        // HomeNet and the empty SSID are dropped; the rest keep their order and their quotes.
        assertEquals(Arrays.asList("NVT_a", "\"STI2_b\"", "IPANO2T-c", "\"NVT_d\""), filtered());

        recorder.events.clear();
        wifi.setWifiEnabled(false);
        scan.setWifiOpenTimeout(1);
        // With the receiver gone, the results broadcast below goes unheard, so once the timeout of
        // 1 runs out handle_wifi_open:2 is reported instead of a list.
        scan.unregisterWifiReceiver();
        scan.scan("/pano", "mark");
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        recorder.await("handle_wifi_open:2");
        assertEquals(Arrays.asList("handle_wifi_open:0", "handle_wifi_open:2"), recorder.events);
    }

    @Test
    public void scanOnAnotherNetworkReportsWhatIsInRange() {
        // Wi-Fi is already on, so there are no open events. An empty scan gives
        // handle_wifi_error:3, a scan with only other networks gives handle_wifi_error:1, and a
        // scan that includes STI2_b lists just that network.
        inRange();
        scan.scan("/pano", "mark");
        inRange("HomeNet", "Cafe");
        scan.scan("/pano", "mark");
        inRange("HomeNet", "STI2_b");
        scan.scan("/pano", "mark");
        assertEquals(Arrays.asList("handle_wifi_error:3", "handle_wifi_error:1", "handle_filter_wifilist"), recorder.events);
        assertEquals(Arrays.asList("STI2_b"), filtered());
    }

    @Test
    public void selectingASavedNetworkJoinsItOrTimesOut() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"NVT_a\"";
        // The network is saved with its SSID in quotes, as WifiConfiguration holds it, while
        // selection uses the bare name.
        int netId = wifi.addNetwork(saved);
        // Selecting a saved network reports handle_wifi_open:3 and enables that network by its
        // netId; handle_wifi_open:4 and the success follow only once the connection broadcast
        // arrives.
        scan.onDeviceWifiSelect("NVT_a", false);
        assertEquals(Arrays.asList("handle_wifi_open:3"), recorder.events);
        assertEquals(netId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        connected("NVT_a");
        recorder.await("handle_wifi_connectSuccess:NVT_a");
        assertEquals(Arrays.asList("handle_wifi_open:3", "handle_wifi_open:4", "handle_wifi_connectSuccess:NVT_a"),
                recorder.events);

        recorder.events.clear();
        // No connection broadcast follows this time, so after the timeout of 3 handle_wifi_open:5
        // is reported.
        scan.setWifiConnectTimeout(3);
        scan.onDeviceWifiSelect("NVT_a", true);
        recorder.await("handle_wifi_open:5");
        assertEquals(Arrays.asList("handle_wifi_open:3", "handle_wifi_open:5"), recorder.events);
    }

    @Test
    public void anUnsavedNetworkIsAddedWithAPassword() throws Exception {
        inRange("NVT_a", "STI2_b");
        scan.scan("/pano", "mark");
        // NVT_a is in range but not saved, so the listener is asked for its password.
        scan.onDeviceWifiSelect("NVT_a", false);
        // NVT_x is not in range, so the result is handle_wifi_error:2 and nothing is added.
        scan.setWifiPassword("NVT_x", "secret99");
        assertEquals(Arrays.asList("handle_filter_wifilist", "handle_wifi_password_set:NVT_a", "handle_wifi_error:2"),
                recorder.events);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        scan.setWifiPassword("STI2_b", "secret99");
        connected("STI2_b");
        recorder.await("handle_wifi_connectSuccess:STI2_b");
        scan.onDeviceWifiSelect("NVT_a", true);
        List<String> added = new ArrayList<>();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            added.add(config.SSID + " " + config.preSharedKey);
        }
        // Networks are added with SSID and key in quotes, in the order chosen; selecting NVT_a
        // with true adds it with the key 12345678 and ends on handle_wifi_open:3.
        assertEquals(Arrays.asList("\"STI2_b\" \"secret99\"", "\"NVT_a\" \"12345678\""), added);
        assertFalse(recorder.events.contains("handle_wifi_error:1"));
        assertEquals("handle_wifi_open:3", recorder.events.get(recorder.events.size() - 1));
    }
}
