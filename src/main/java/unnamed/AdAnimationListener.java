/*
 * Chains the two halves of an ad switch. When an out-animation ends, the matching case removes the
 * old layout from the parent and starts the in-animation through ZennoraAdView's static runners;
 * the fade instead leaves the removal to runFadeIn. An in-animation carries its own listener whose
 * type reaches the default branch, so the chain stops after two steps. The row passed in is handed
 * on to the slide and scale in-steps, so the in-step can use the same table row as the out-step.
 */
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
	/**
	 * Only the slide and scale cases read row; fade and flip ignore it.
	 */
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
		switch (type) {
		case 1:
			// runFadeIn takes the previous layout out itself.
			ZennoraAdView.runFadeIn(view, previousAdLayout, currentAdLayout);
			break;
		case 3:
			// Removed before the in-animation starts, so only currentAdLayout is left in the
			// parent while it animates in.
			parent.removeView(previousAdLayout);
			ZennoraAdView.runFlipIn(view, previousAdLayout, currentAdLayout);
			break;
		case 4:
			parent.removeView(previousAdLayout);
			ZennoraAdView.runSlideIn(view, previousAdLayout, currentAdLayout, row);
			break;
		case 5:
			parent.removeView(previousAdLayout);
			ZennoraAdView.runScaleIn(view, previousAdLayout, currentAdLayout, row);
			break;
		default:
			// 2 and 6, the in-animations, end the switch.
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
