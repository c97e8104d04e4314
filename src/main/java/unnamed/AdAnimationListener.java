package unnamed;

import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zennora.sdk.view.ZennoraAdLayout;
import com.zennora.sdk.view.ZennoraAdView;

/**
 * Hands an ended out-animation on to its in-animation. Types: 1 fade-out, 2 flip-in, 3 flip-out,
 * 4 slide-out, 5 scale-out, 6 scale-in; the in-animations end the switch.
 */
public class AdAnimationListener implements Animation.AnimationListener {

	private final ViewGroup parent;
	private final ZennoraAdView view;
	private final ZennoraAdLayout previousAdLayout;
	private final ZennoraAdLayout currentAdLayout;
	private final int type;
	private final int row;

	public AdAnimationListener(ViewGroup parent, ZennoraAdView view, ZennoraAdLayout previousAdLayout,
			ZennoraAdLayout currentAdLayout, int type, int row) {
		this.parent = parent;
		this.view = view;
		this.previousAdLayout = previousAdLayout;
		this.currentAdLayout = currentAdLayout;
		this.type = type;
		this.row = row;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (type == 1) {
			// runFadeIn takes the previous layout out itself.
			ZennoraAdView.runFadeIn(view, previousAdLayout, currentAdLayout);
			return;
		}
		if (type != 3 && type != 4 && type != 5) {
			return;
		}
		parent.removeView(previousAdLayout);
		if (type == 3) {
			ZennoraAdView.runFlipIn(view, previousAdLayout, currentAdLayout);
		} else if (type == 4) {
			ZennoraAdView.runSlideIn(view, previousAdLayout, currentAdLayout, row);
		} else {
			ZennoraAdView.runScaleIn(view, previousAdLayout, currentAdLayout, row);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
