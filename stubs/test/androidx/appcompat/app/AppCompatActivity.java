package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx's AppCompatActivity, which no registry here serves: Cordova's
 * CordovaInterface names it as the type of getActivity(). A plain Activity, nothing more.
 */
public class AppCompatActivity extends Activity {
}
