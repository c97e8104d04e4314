/*
 * Common Robolectric setup for the SDK tests; the class is also the AdListener and records each
 * callback by name in heard. Before each test it starts an AdServerStub that answers from the ads
 * list. It also rewrites the inventory's addresses to that server, points AdLoadThread at it, and
 * sets up a connected Wi-Fi network. Tests edit ads between loads to choose the next answer. They
 * then use waitFor and settle so that the background load and the animations can finish.
 */
package com.zennora.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zennora.sdk.helper.AdListener;
import com.zennora.sdk.view.ZennoraAdView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AdServerStub;
import unnamed.AdLoadThread;

/** Starts the ad server stand-in with the example inventory and points the SDK at it. */
public abstract class AdTestBase implements AdListener {

	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled after the server is built. Tests replace entry 0 to choose what the next request
	 * receives.
	 */
	protected final List<String> ads = new ArrayList<String>();
	/**
	 * Callback names in order of arrival; tests assert them as whole sequences.
	 */
	protected final List<String> heard = new ArrayList<String>();
	protected AdServerStub server;

	@Before
	public void startServer() throws Exception {
		server = new AdServerStub(0, ads, new File("stubs/images"));
		String inventory = new String(Files.readAllBytes(new File("stubs/inventory.json").toPath()), "UTF-8");
		// Inventory addresses that point at the default server address are rewritten to
		// AdServerStub's, so image and other URLs reach it.
		ads.addAll(AdServerStub.split(inventory.replace("http://127.0.0.1:8080/", server.url("/"))));
		AdLoadThread.serverUrl = server.url("/ad");
		ShadowLog.clear();
		// As on a device, which has answered true here since API 14, on Wi-Fi.
		connectivity().setBackgroundDataSetting(true);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		connectivity().setActiveNetworkInfo(wifi);
	}

	protected ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void grant(String... permissions) {
		shadowOf(app).grantPermissions(permissions);
	}

	protected void grantAll() {
		grant("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE");
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 10 ms make the five seconds. Each round idles the main looper, so
		// Runnables posted by AdLoadThread get to run.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a timeout fails as an assertion instead of passing
		// silently.
		assertTrue(condition.call());
	}

	/** Drives the view's animations to their ends, each handing on to the next. */
	protected static void settle(ZennoraAdView view) {
		Animation animation;
		// Each pass ends the current animation, whose listener may start the next one on the same
		// view. The loop stops when no running animation is left.
		while ((animation = view.getAnimation()) != null && !animation.hasEnded()) {
			Transformation t = new Transformation();
			long now = android.os.SystemClock.uptimeMillis();
			// The first call at now starts the animation. The call 10 s later is past any
			// duration, so the animation reaches its end and fires onAnimationEnd.
			animation.getTransformation(now, t);
			animation.getTransformation(now + 10000, t);
		}
	}

	protected static boolean logged(String text) {
		// Only messages under the ZENNORA_SDK tag count, and a substring match is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZENNORA_SDK")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	public void onSuccessFirstReceiveAd(ZennoraAdView view) {
		heard.add("successFirst");
	}

	public void onSuccessReceiveAd(ZennoraAdView view) {
		heard.add("success");
	}

	public void onFailedFirstReceiveAd(ZennoraAdView view) {
		heard.add("failedFirst");
	}

	public void onFailedReceiveAd(ZennoraAdView view) {
		heard.add("failed");
	}
}
