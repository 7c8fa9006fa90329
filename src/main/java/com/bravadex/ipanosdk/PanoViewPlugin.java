/*
 * Answers Cordova plugin calls by posting the reply to Cordova's thread pool: the "test" action
 * succeeds with the current value of the static path field, and every other action fails.
 */
package com.bravadex.ipanosdk;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PanoViewPlugin extends CordovaPlugin {


    public final static String ACTION = "test";

    /**
     * As a static field it starts null and is shared by all plugin instances.
     */
    public static String path;

    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if(action.equals(ACTION)){
            // The reply is sent later from the pool, so execute returns without blocking the
            // calling thread.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("plugintest","ok");
                    callbackContext.success(path);
                }
            });
            return true;
        }

        // Any other action gets error code 0. It returns true so that Cordova sends no second,
        // invalid-action answer.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Log.e("plugintest", "error");
                callbackContext.error(0);
            }
        });
        return true;
    }


}
