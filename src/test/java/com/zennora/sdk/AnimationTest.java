/*
 * Forces each animation kind by replacing the view's random source. It then drives two switches
 * and checks the animation type and the children at each stage.
 */
package com.zennora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.zennora.sdk.model.AdModel;
import com.zennora.sdk.view.ZennoraAdLayout;
import com.zennora.sdk.view.ZennoraAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

import unnamed.Rotate3dAnimation;

/** Each kind of switch: the out-animation, then the in-animation with the new ad alone. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest extends AdTestBase {

	private void switchesBy(final int pick, Class<? extends Animation> kind) {
		ZennoraAdView view = new ZennoraAdView(app, null, true, 30, 0, 0);
		// The replacement answers pick modulo the bound, so each test's pick fixes every nextInt
		// result the view gets.
		ReflectionHelpers.setField(view, "random", new Random() {
			@Override
			public int nextInt(int bound) {
				return pick % bound;
			}
		});
		// The same JSON builds both layouts. Its adType 2 is the type that LoadTest shows gives a
		// layout with no children.
		String json = "{\"adID\":\"\",\"adText\":\"\",\"adURL\":\"\",\"clickURL\":\"\",\"adType\":\"2\",\"showType\":\"\",\"adLogo\":\"\"}";
		ZennoraAdLayout first = new ZennoraAdLayout(app, AdModel.fromJson(app, json), view);
		ZennoraAdLayout second = new ZennoraAdLayout(app, AdModel.fromJson(app, json), view);

		// With no previous layout, only an in-step runs, and the new layout is already the child.
		view.switchAd(null, first);
		assertSame(first, view.getChildAt(0));
		assertTrue(kind.isInstance(view.getAnimation()));
		settle(view);

		// During the out-step the old layout is still the child. After settle, the in-animation is
		// a different object of the same kind and only the new layout is left.
		view.switchAd(first, second);
		Animation out = view.getAnimation();
		assertTrue(kind.isInstance(out));
		assertSame(first, view.getChildAt(0));
		settle(view);
		assertNotSame(out, view.getAnimation());
		assertTrue(kind.isInstance(view.getAnimation()));
		assertEquals(1, view.getChildCount());
		assertSame(second, view.getChildAt(0));
	}

	@Test
	public void slide() {
		switchesBy(1, TranslateAnimation.class);
	}

	@Test
	public void flip() {
		switchesBy(30, Rotate3dAnimation.class);
	}

	@Test
	public void scale() {
		switchesBy(52, ScaleAnimation.class);
	}

	@Test
	public void fade() {
		switchesBy(80, AlphaAnimation.class);
	}
}
