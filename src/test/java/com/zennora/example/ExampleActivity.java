/*
 * A minimal host Activity for the tests. Inflating its layout is enough to make the ad view inside
 * it start loading.
 */
package com.zennora.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example host: an Activity whose layout holds a ZennoraAdView.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example);
	}
}
