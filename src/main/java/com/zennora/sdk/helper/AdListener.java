/*
 * Declares four callbacks that each receive the ZennoraAdView concerned, split by success or
 * failure and by first ad or later ads.
 */
package com.zennora.sdk.helper;

import com.zennora.sdk.view.ZennoraAdView;

public interface AdListener {

	public void onSuccessFirstReceiveAd(ZennoraAdView zennoraAdView);
	
	public void onSuccessReceiveAd(ZennoraAdView zennoraAdView);
	
	public void onFailedFirstReceiveAd(ZennoraAdView zennoraAdView);
	
	public void onFailedReceiveAd(ZennoraAdView zennoraAdView);
	
}
