/*
 * Loads the app's Cordova config.xml as a Cordova host would, finds the entry whose service is
 * PanoViewPlugin, builds its class by reflection, and runs two actions on it. The host side is a
 * hand-built CordovaInterface, and every result is caught by a CallbackContext that puts it on a
 * blocking queue instead of sending it to a web view. The plugin may answer from another thread,
 * so each result is polled with a timeout.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PanoViewPluginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This single-thread executor is what getThreadPool hands to the plugin.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    /** The host's side: what a Cordova activity hands its plug-ins. */
    private final CordovaInterface cordova = new CordovaInterface() {
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) { }
        public void setActivityResultCallback(CordovaPlugin plugin) { }
        public AppCompatActivity getActivity() { return null; }
        public Context getContext() { return context; }
        public Object onMessage(String id, Object data) { return null; }
        public ExecutorService getThreadPool() { return pool; }
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) { }
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) { }
        public boolean hasPermission(String permission) { return true; }
    };

    /**
     * The web view is null, and overriding sendPluginResult keeps every result off it.
     */
    private final CallbackContext callback = new CallbackContext("PanoViewPlugin1", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };

    @Test
    public void cordovaFindsThePluginInConfigXmlAndRunsIt() throws Exception {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        PluginEntry entry = null;
        for (PluginEntry e : parser.getPluginEntries()) {
            // If more than one entry matches, the last one wins. If none matches, entry stays null
            // and the reflection call below fails.
            if (e.service.equals("PanoViewPlugin")) {
                entry = e;
            }
        }
        CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
        // The web view argument is null, matching the callback.
        plugin.privateInitialize(entry.service, cordova, null, parser.getPreferences());

        // The "test" action answers with this static field.
        PanoViewPlugin.path = "/sdcard/pano/index.html";
        assertTrue(plugin.execute("test", new JSONArray(), callback));
        // poll returns null after 10 seconds, and the next line then fails with
        // NullPointerException.
        PluginResult ok = results.poll(10, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        assertEquals("/sdcard/pano/index.html", ok.getStrMessage());

        assertTrue(plugin.execute("open", new JSONArray(), callback));
        PluginResult error = results.poll(10, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        // "open" answers with ERROR and the text "0".
        assertEquals("0", error.getMessage());
    }
}
