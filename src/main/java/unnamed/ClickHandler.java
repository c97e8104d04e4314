/*
 * Turns a tap on an ad layout into a view intent for the ad's click URL. When there is no URL, it
 * only logs a warning.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.zennora.sdk.model.AdModel;
import com.zennora.sdk.view.ZennoraAdView;

/**
 * Opens the ad's click URL in the browser when the ad is tapped.
 */
public class ClickHandler implements View.OnClickListener {

	private final Context context;
	private final AdModel adModel;

	public ClickHandler(Context context, AdModel adModel, ZennoraAdView adView) {
		this.context = context;
		this.adModel = adModel;
	}

	@Override
	public void onClick(View v) {
		String clickUrl = adModel.getClickUrl();
		if (clickUrl == null) {
			Log.w("ZENNORA_SDK", "ad " + adModel.getAdId() + " has no click url");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		// Starting an activity from a non-Activity context, such as the application, requires a
		// new task. LoadTest builds its view on the application and checks this flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
