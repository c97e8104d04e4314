/*
 * Checks how the view starts, whether inflated from the example layout with the app's meta-data or
 * built in code. It also checks that bad keys, bad refresh times, missing permissions or no
 * network keep the view from sending a request. The last test sets up device identifiers and a
 * location, then checks that they appear in the query of a later request.
 */
package com.zennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.zennora.example.ExampleActivity;
import com.zennora.example.R;
import com.zennora.sdk.model.DriverDataModel;
import com.zennora.sdk.view.ZennoraAdLayout;
import com.zennora.sdk.view.ZennoraAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The SDK's start, as the example host joins it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AdTestBase {

	@Test
	public void exampleActivityShowsAnAd() throws Exception {
		grantAll();
		// setup takes the Activity through create, start and resume, so the view in its layout is
		// inflated and starts its own load.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		final ZennoraAdView view = activity.findViewById(R.id.ad_view);
		waitFor(() -> ZennoraAdView.getCurrentLayout(view) != null);
		settle(view);
		ZennoraAdLayout layout = ZennoraAdView.getCurrentLayout(view);
		assertEquals(layout, view.getChildAt(0));
		assertEquals("Icon ad: tap to visit", ((TextView) layout.findViewById(2)).getText().toString());
		assertEquals(0xFF1A237E, view.backgroundColor);
		// Exactly one request: inflation starts a single load, and no refresh runs during the
		// wait.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void xmlViewWithoutMetaDataRunsInTestMode() throws Exception {
		grantAll();
		// With the application meta-data cleared there is no key or testing flag, and the view
		// falls back to test mode, as testing=true in the query shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Robolectric.buildActivity(ExampleActivity.class).setup();
		waitFor(() -> server.requests.size() == 1);
		assertTrue(server.requests.get(0).contains("testing=true"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void viewIs48dpTall() throws Exception {
		grantAll();
		ZennoraAdView view = new ZennoraAdView(app, null, true, 30, 0, 0);
		// At xhdpi one dp is two pixels, so 48dp measures 96 pixels whatever height is offered.
		view.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		assertEquals(96, view.getMeasuredHeight());
	}

	@Test
	public void badKeyOrRefreshTimeLeavesXmlViewIdle() throws Exception {
		grantAll();
		android.os.Bundle metaData = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.putBoolean("isTesting", false);
		// When the view comes from XML, a key one character short of 32 is rejected with a log
		// message instead of an exception.
		metaData.putString("zennoraKey", "0123456789abcdef0123456789abcde");
		Robolectric.buildActivity(ExampleActivity.class).setup();
		assertTrue(logged("must be 32 bits"));

		metaData.putBoolean("isTesting", true);
		LayoutInflater.from(app).inflate(R.layout.bad_refresh, null);
		assertTrue(logged("between 20 secs and 3 minutes"));
		Thread.sleep(200);
		// Neither rejected view sends a request; the short pause gives any stray thread time to
		// show up.
		assertEquals(0, server.requests.size());
	}

	@Test
	public void codeConstructorShowsAnAdAndRejectsBadInput() throws Exception {
		grantAll();
		final ZennoraAdView view = new ZennoraAdView(app, "0123456789abcdef0123456789abcdef", false, 30, 0xFF000000, 0xFFFFFFFF);
		waitFor(() -> view.getChildCount() == 1);
		assertEquals(ZennoraAdView.getCurrentLayout(view), view.getChildAt(0));
		// Paired with seconds: a short key, a null key with testing off, and then a valid key with
		// 19 and with 181 seconds, each just outside the accepted range. The code constructor
		// throws for each of them.
		String[] keys = { "short", null, "0123456789abcdef0123456789abcdef", "0123456789abcdef0123456789abcdef" };
		int[] seconds = { 30, 30, 19, 181 };
		for (int i = 0; i < keys.length; i++) {
			try {
				new ZennoraAdView(app, keys[i], false, seconds[i], 0, 0);
				fail("accepted key " + keys[i] + " with " + seconds[i] + " s");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void missingPermissionOrNetworkStopsStart() throws Exception {
		// READ_PHONE_STATE is left out, so the start stops with a log message naming it.
		grant("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		new ZennoraAdView(app, null, true, 30, 0, 0);
		assertTrue(logged("must be config permission:android.permission.READ_PHONE_STATE"));

		grantAll();
		// With no active network, the view logs and sends nothing, even though every permission is
		// granted.
		connectivity().setActiveNetworkInfo(null);
		new ZennoraAdView(app, null, true, 30, 0, 0);
		assertTrue(logged("not network..."));
		Thread.sleep(200);
		assertEquals(0, server.requests.size());
	}

	@Test
	public void requestCarriesDeviceFields() throws Exception {
		grantAll();
		grant("android.permission.ACCESS_FINE_LOCATION");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Fixed telephony identifiers that the query must carry unchanged; carrier is derived from
		// the subscriber id.
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSubscriberId("460011234567890");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.25);
		location.setLongitude(121.5);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// An enabled GPS provider with a simulated fix gives LocationHelper a last known location.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(location);
		// Cleared so the wait below can tell when DeviceInfoThread has finished, because it
		// assigns appId last.
		DriverDataModel.appId = null;

		final ZennoraAdView view = new ZennoraAdView(app, "0123456789abcdef0123456789abcdef", true, 30, 0, 0);
		view.setListener(this);
		// The device fields are gathered beside the first load; the next request carries them.
		waitFor(() -> DriverDataModel.appId != null && server.requests.size() == 1);
		view.refreshAd();
		// Two callbacks: one for the first load and one for this refresh.
		waitFor(() -> heard.size() == 2);
		String query = server.requests.get(1);
		// sign= is checked only for presence, because its value depends on every other field.
		for (String field : new String[] { "key=0123456789abcdef0123456789abcdef", "testing=true",
				"imei=356938035643809", "imsi=460011234567890", "carrier=UNICOM", "package=com.zennora.example",
				"appVersion=1.0", "appId=0123456789abcdef0123456789abcdef", "screenWidth=" + DriverDataModel.screenWidth,
				"debugMode=true", "sdkVersion=1.0", "lat=31.25", "lon=121.5", "sign=" }) {
			assertTrue(query + " lacks " + field, query.contains(field));
		}
		// Backs up the screenWidth check above, which would also pass if the field were still 0.
		assertTrue(DriverDataModel.screenWidth > 0);
	}
}
