/*
 * An Android activity whose onCreate only defers to Activity and sets no layout.
 */
package com.bravadex.ipanosdk;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
