/*
 * Exercises the parsing and device-info helpers of AdModel and DriverDataModel under Robolectric,
 * on the app context that AdTestBase supplies. Each test calls one helper directly. Some tests
 * first reset static fields (the cached logo bitmaps, imei, packageName), because a value left
 * there by an earlier call would mask the behaviour under test.
 */
package com.zennora.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zennora.sdk.AdTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the public helpers' comments state. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends AdTestBase {

	/**
	 * adText holds the word null and adURL and showType are empty, so the first test can check how
	 * each of these falls back.
	 */
	private static final String AD = "{\"adID\":\"7\",\"adText\":\"null\",\"adURL\":\"\",\"clickURL\":\"https://a.example\","
			+ "\"adType\":\"1\",\"showType\":\"\",\"adLogo\":\"L\"}";

	@Test
	public void fromJsonReadsSevenKeysAndLeavesEmptyOnesAtDefaults() {
		AdModel ad = AdModel.fromJson(app, AD);
		assertEquals("7", ad.getAdId());
		// The text "null" reads as no text, and so does the empty adURL below.
		assertNull(ad.getAdText());
		assertNull(ad.getAdUrl());
		assertEquals("https://a.example", ad.getClickUrl());
		assertEquals(1, ad.getAdType());
		assertEquals(0, ad.getShowType());
		assertEquals("L", ad.getAdLogo());

		assertNull(AdModel.fromJson(app, null));
		assertNull(AdModel.fromJson(app, "{"));
		// Renaming a key makes fromJson give null rather than a partly filled ad, whereas an empty
		// value only leaves a default.
		assertNull(AdModel.fromJson(app, AD.replace("\"adLogo\"", "\"logo\"")));
		try {
			// Unlike broken JSON, which gives null, a non-numeric adType escapes as
			// NumberFormatException.
			AdModel.fromJson(app, AD.replace("\"adType\":\"1\"", "\"adType\":\"one\""));
			fail("a non-numeric adType must throw");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void getLogoDecodesEachFlagsImageOnce() {
		// Clearing both caches forces the next getLogo calls to decode their images again.
		ReflectionHelpers.setStaticField(AdModel.class, "logoBitmap", null);
		ReflectionHelpers.setStaticField(AdModel.class, "testLogoBitmap", null);
		assertEquals(0xFF1565C0, AdModel.getLogo(false).getPixel(0, 0));
		assertEquals(0xFFEF6C00, AdModel.getLogo(true).getPixel(0, 0));
		// assertSame proves the second call returns the cached bitmap rather than a new decode.
		assertSame(AdModel.getLogo(false), AdModel.getLogo(false));
		assertSame(AdModel.getLogo(true), AdModel.getLogo(true));
	}

	@Test
	public void parseCarrierKnowsThreeOperators() {
		DriverDataModel model = new DriverDataModel(app);
		// The result is chosen by prefix: 46007 gives CMCC, 46001 UNICOM and 46003 TELECOM, while
		// any other value, or null, gives OTHER.
		assertEquals("CMCC", model.parseCarrier("460071234"));
		assertEquals("UNICOM", model.parseCarrier("460011234"));
		assertEquals("TELECOM", model.parseCarrier("460031234"));
		assertEquals("OTHER", model.parseCarrier("310260000"));
		assertEquals("OTHER", model.parseCarrier(null));
	}

	@Test
	public void deviceInfoGoesOnWhereAndroidRefuses() {
		DriverDataModel.imei = null;
		DriverDataModel.packageName = null;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Calling run directly executes the thread's body on the test thread, so its results are
		// visible on the next line.
		new DriverDataModel(app).dataThread.run();
		assertNull(DriverDataModel.imei);
		// The refused IMEI stays null, yet packageName is still filled, so the refusal does not
		// stop the rest of the collection.
		assertEquals(app.getPackageName(), DriverDataModel.packageName);
	}

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DriverDataModel.md5("abc"));
	}

	@Test
	public void getNetworkTypeTellsMissingPermissionFromNoNetwork() {
		assertEquals("", DriverDataModel.getNetworkType(app));
		grant("android.permission.ACCESS_NETWORK_STATE");
		assertEquals("WIFI", DriverDataModel.getNetworkType(app));
		connectivity().setBackgroundDataSetting(false);
		// Turning background data off also gives the empty string, so the empty result is not only
		// a sign of missing permission.
		assertEquals("", DriverDataModel.getNetworkType(app));
		connectivity().setBackgroundDataSetting(true);
		connectivity().setActiveNetworkInfo(null);
		// Only the lack of an active network gives null.
		assertNull(DriverDataModel.getNetworkType(app));
	}
}
