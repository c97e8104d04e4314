/*
 * Runs the whole load path against AdServerStub. Each loadAd or refresh starts a request. The
 * helpers wait for the current layout to change and for the animations to end before the
 * assertions run. The first inventory entry is edited between loads to choose what the next
 * request receives, and heard records the listener callbacks in order.
 */
package com.zennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.sdk.view.ZennoraAdLayout;
import com.zennora.sdk.view.ZennoraAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import unnamed.AdLoadThread;
import unnamed.RefreshTask;

/** Loading, showing, opening and refreshing ads from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest extends AdTestBase {

	private ZennoraAdView view;

	private ZennoraAdView start() throws Exception {
		grantAll();
		// Built on the application context, which is why the click intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		view = new ZennoraAdView(app, null, true, 30, 0xFF000000, 0xFFFFFFFF);
		view.setListener(this);
		// An empty first answer means no layout change is coming, so start waits for the failure
		// callback instead.
		if (!ads.get(0).isEmpty()) {
			next(null);
		} else {
			waitFor(() -> heard.size() == 1);
		}
		return view;
	}

	/** Waits for the view's current layout to change, then ends the switch. */
	private ZennoraAdView next(Runnable load) throws Exception {
		// Captured before the load starts, so a layout that is swapped in quickly is still seen as
		// a change.
		final ZennoraAdLayout before = ZennoraAdView.getCurrentLayout(view);
		if (load != null) {
			load.run();
		}
		waitFor(() -> ZennoraAdView.getCurrentLayout(view) != before);
		settle(view);
		assertEquals(1, view.getChildCount());
		assertSame(ZennoraAdView.getCurrentLayout(view), view.getChildAt(0));
		return view;
	}

	private ZennoraAdLayout shown() {
		return ZennoraAdView.getCurrentLayout(view);
	}

	private static int imageWidth(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showsEachAdInTurn() throws Exception {
		start();
		// Ids 2 and 1 find the layout's text and image children.
		assertEquals("Icon ad: tap to visit", ((TextView) shown().findViewById(2)).getText().toString());
		assertEquals(38, imageWidth(shown().findViewById(1)));
		// The corner image is the layout's last child.
		ImageView corner = (ImageView) shown().getChildAt(shown().getChildCount() - 1);
		assertEquals(0xFFEF6C00, ((BitmapDrawable) corner.getDrawable()).getBitmap().getPixel(0, 0));

		next(() -> view.loadAd());
		assertEquals(320, imageWidth(shown().findViewById(1)));
		assertEquals(Arrays.asList("successFirst", "success"), heard);

		// With adType 1 replaced by 2, the answer builds a layout with no children that still
		// takes clicks.
		ads.set(0, ads.get(0).replace("\"adType\": \"1\"", "\"adType\": \"2\""));
		next(() -> view.loadAd());
		assertEquals(0, shown().getChildCount());
		assertTrue(shown().hasOnClickListeners());
	}

	@Test
	public void failedLoadsKeepTheShownAd() throws Exception {
		// answers[0] is empty, so the first load fails, and answers[1] succeeds. The rest are
		// invalid JSON, an object holding only adID, and a non-numeric adType, and each of them is
		// a failed load.
		String[] answers = { "", ads.get(0), "not json", "{\"adID\": \"3\"}",
				ads.get(0).replace("\"adType\": \"1\"", "\"adType\": \"x\"") };
		ads.clear();
		ads.add(answers[0]);
		start();
		for (int i = 1; i < answers.length; i++) {
			ads.set(0, answers[i]);
			// Each load adds exactly one callback, so round i waits for i + 1 entries.
			final int count = i + 1;
			view.loadAd();
			waitFor(() -> heard.size() == count);
		}
		// An unserved path, and then a stopped server, give two more failures.
		AdLoadThread.serverUrl = server.url("/nothing");
		view.loadAd();
		waitFor(() -> heard.size() == 6);
		server.stop();
		view.loadAd();
		waitFor(() -> heard.size() == 7);
		assertEquals(Arrays.asList("failedFirst", "successFirst", "failed", "failed", "failed", "failed", "failed"), heard);
		// Failures never remove the shown ad: the layout built from answers[1] is still the only
		// child.
		assertEquals(1, view.getChildCount());
		assertEquals(38, imageWidth(view.getChildAt(0).findViewById(1)));
	}

	@Test
	public void clickOpensTheAdsUrl() throws Exception {
		start();
		shown().performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://advertiser.example/one", intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		next(() -> view.loadAd());
		shown().performClick();
		assertEquals("https://advertiser.example/two", shadowOf(app).getNextStartedActivity().getDataString());

		// With the click URL emptied, a tap starts no activity.
		ads.set(0, ads.get(0).replace("https://advertiser.example/one", ""));
		next(() -> view.loadAd());
		shown().performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void refreshTaskLoadsTheNextAdWhileFocused() throws Exception {
		start();
		view.onWindowFocusChanged(true);
		// Gaining focus creates the refresh timer. The task is then run directly instead of
		// waiting for the timer.
		assertNotNull(ReflectionHelpers.getField(view, "refreshTimer"));
		next(() -> new RefreshTask(view).run());
		assertEquals(320, imageWidth(shown().findViewById(1)));

		// A hidden view sends no request on refresh, so the count stays at two.
		view.setVisibility(View.GONE);
		new RefreshTask(view).run();
		Thread.sleep(200);
		assertEquals(2, server.requests.size());

		// Losing focus and detaching from the window each drop the timer.
		view.onWindowFocusChanged(false);
		assertNull(ReflectionHelpers.getField(view, "refreshTimer"));
		view.onWindowFocusChanged(true);
		view.onDetachedFromWindow();
		assertNull(ReflectionHelpers.getField(view, "refreshTimer"));
	}
}
