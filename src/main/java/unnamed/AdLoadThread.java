/*
 * Performs one ad request on a background thread and hands the result to the UI thread. fetch
 * builds a query from DriverDataModel's static device fields, ZennoraAdView's key and testing
 * flag, and LocationHelper's last location, then returns the body. run parses that body into an
 * AdModel and a layout. Every outcome, failures included, is posted to the view's Handler. There
 * the current layout and the first-ad flag are updated and exactly one of the four listener
 * callbacks fires.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zennora.sdk.helper.AdListener;
import com.zennora.sdk.model.AdModel;
import com.zennora.sdk.model.DriverDataModel;
import com.zennora.sdk.view.ZennoraAdLayout;
import com.zennora.sdk.view.ZennoraAdView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches one ad from the ad server, builds its layout and has the view switch it in on the view's
 * Handler, then tells the view's listener how the load went.
 */
public class AdLoadThread extends Thread {

	/** The ad server's address: this machine unless a host or a test points it elsewhere. */
	public static String serverUrl = "http://127.0.0.1:8080/ad";

	private final Object lock;
	private final ZennoraAdView view;

	/**
	 * lock is the monitor that setListener assigns the listener under; the last slot carries
	 * nothing, and the view passes null in it.
	 */
	public AdLoadThread(Object lock, ZennoraAdView view, Void none) {
		this.lock = lock;
		this.view = view;
	}

	@Override
	public void run() {
		Context context = view.getContext();
		// Stays null on any failure, so the posted Runnable reports a failed load.
		ZennoraAdLayout layout = null;
		try {
			AdModel ad = AdModel.fromJson(context, fetch());
			// A null model counts as a failed load, just as an exception does.
			if (ad != null) {
				layout = new ZennoraAdLayout(context, ad, view);
			}
		} catch (Exception e) {
			// Server down, an error status, or a non-numeric type that fromJson lets through.
			Log.e("ZENNORA_SDK", "ad load failed: " + e);
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final ZennoraAdLayout loaded = layout;
		// Posting keeps every view and listener change on the Handler's thread, while the network
		// work above stays on this one.
		ZennoraAdView.handlerOf(view).post(new Runnable() {
			public void run() {
				// Read before the flag is updated below, so it describes the state before this
				// load. Null or FALSE means no ad has been shown yet.
				boolean first = !Boolean.TRUE.equals(ZennoraAdView.getFirstAdReceived(view));
				if (loaded != null) {
					ZennoraAdLayout previous = ZennoraAdView.getCurrentLayout(view);
					ZennoraAdView.setCurrentLayout(view, loaded);
					view.switchAd(previous, loaded);
					ZennoraAdView.setFirstAdReceived(view, Boolean.TRUE);
				} else if (first) {
					// Records that a first attempt has run. FALSE still makes first true on the
					// next load, so the First callbacks stay in use until a load succeeds.
					ZennoraAdView.setFirstAdReceived(view, Boolean.FALSE);
				}
				AdListener listener;
				// The listener is copied under the lock and called outside it, so a callback never
				// runs while holding the lock.
				synchronized (lock) {
					listener = view.listener;
				}
				if (listener == null) {
					return;
				}
				// Example: a failed first load, then a success, then a failure give failedFirst,
				// successFirst, failed.
				if (loaded != null && first) {
					listener.onSuccessFirstReceiveAd(view);
				} else if (loaded != null) {
					listener.onSuccessReceiveAd(view);
				} else if (first) {
					listener.onFailedFirstReceiveAd(view);
				} else {
					listener.onFailedReceiveAd(view);
				}
			}
		});
	}

	/** Sends the request and returns the answer's body; an error status throws. */
	private String fetch() throws Exception {
		// Parameters are appended in a fixed order, and the signature is computed over exactly
		// this string. Adding, reordering or encoding a field differently therefore changes the
		// sign value.
		StringBuilder query = new StringBuilder();
		add(query, "key", ZennoraAdView.adKey);
		add(query, "testing", String.valueOf(ZennoraAdView.testing));
		add(query, "imei", DriverDataModel.imei);
		add(query, "imsi", DriverDataModel.imsi);
		add(query, "carrier", DriverDataModel.carrier);
		add(query, "mac", DriverDataModel.macAddress);
		add(query, "ip", DriverDataModel.ipAddress);
		add(query, "package", DriverDataModel.packageName);
		add(query, "appVersion", DriverDataModel.appVersion);
		add(query, "appId", DriverDataModel.appId);
		add(query, "locale", DriverDataModel.locale);
		add(query, "screenWidth", String.valueOf(DriverDataModel.screenWidth));
		add(query, "screenHeight", String.valueOf(DriverDataModel.screenHeight));
		add(query, "networkType", DriverDataModel.networkType);
		add(query, "debugMode", DriverDataModel.debugMode);
		add(query, "sdkVersion", DriverDataModel.sdkVersion);
		add(query, "os", DriverDataModel.getOsVersion());
		add(query, "model", DriverDataModel.getDeviceModel());
		add(query, "buildId", DriverDataModel.getBuildId());
		// Copied into a local once, because loadLocation may replace the volatile field between
		// the null check and the two reads.
		Location location = LocationHelper.location;
		if (location != null) {
			add(query, "lat", String.valueOf(location.getLatitude()));
			add(query, "lon", String.valueOf(location.getLongitude()));
		}
		// Lets the server tell that the parameters arrived whole.
		add(query, "sign", DriverDataModel.md5(query.toString()));

		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "?" + query).openConnection();
		// Both timeouts are in milliseconds: connecting may take up to ten seconds, and so may
		// each wait between reads.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200, such as the answer to LoadTest's unserved path, becomes
			// an exception that run catches.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("ad server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream and buffers the whole body before decoding it as UTF-8. A
			// multibyte character split across two reads therefore stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			// Runs both on success and on the error-status throw.
			connection.disconnect();
		}
	}

	private static void add(StringBuilder query, String name, String value) throws UnsupportedEncodingException {
		// A separator goes only between pairs, so the query never starts with '&'.
		if (query.length() > 0) {
			query.append('&');
		}
		// A null value is sent as an empty value, not the word null. URLEncoder's form encoding
		// turns a space into '+'.
		query.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
