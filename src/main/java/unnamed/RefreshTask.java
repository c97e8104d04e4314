/*
 * A TimerTask that calls refreshAd on the view. It runs on the Timer's thread, not on the UI
 * thread.
 */
package unnamed;

import com.zennora.sdk.view.ZennoraAdView;

import java.util.TimerTask;

/**
 * Run by the view's refresh Timer: asks the view for a new ad.
 */
public class RefreshTask extends TimerTask {

	private final ZennoraAdView view;

	public RefreshTask(ZennoraAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.refreshAd();
	}
}
