/*
 * Collects device, network and app details on a background thread into DriverDataModel's static
 * fields, which AdLoadThread copies into each ad request. Each source that Android can refuse is
 * read inside its own try. A refusal leaves that field as it was, and the remaining fields are
 * still filled. appId is assigned last.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zennora.sdk.model.DriverDataModel;
import com.zennora.sdk.view.ZennoraAdView;

import java.util.Locale;

/**
 * Fills the static device and app fields of DriverDataModel from the model's context. A value that
 * Android refuses stays empty, and the thread goes on.
 */
public class DeviceInfoThread extends Thread {

	private final DriverDataModel model;

	public DeviceInfoThread(DriverDataModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		// Read here, not in the constructor: the model assigns its context after building this.
		Context context = model.context;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Both reads need READ_PHONE_STATE. If the first one throws, imsi is not read either.
			DriverDataModel.imei = telephony.getDeviceId();
			DriverDataModel.imsi = telephony.getSubscriberId();
		} catch (SecurityException e) {
			Log.w("ZENNORA_SDK", "no imei or imsi: " + e.getMessage());
		}
		// Runs even when the reads above failed, so parseCarrier may receive a null imsi.
		DriverDataModel.carrier = model.parseCarrier(DriverDataModel.imsi);
		try {
			// Either the WifiManager or its connection info may be null; then the MAC and IP
			// fields are left unset.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null) {
				DriverDataModel.macAddress = info.getMacAddress();
				// getIpAddress returns 0 when there is no address. Without this check, that 0
				// would be formatted as 0.0.0.0.
				if (info.getIpAddress() != 0) {
					DriverDataModel.ipAddress = Formatter.formatIpAddress(info.getIpAddress());
				}
			}
		} catch (SecurityException e) {
			Log.w("ZENNORA_SDK", "no wifi info: " + e.getMessage());
		}
		DriverDataModel.packageName = context.getPackageName();
		try {
			DriverDataModel.appVersion = context.getPackageManager().getPackageInfo(DriverDataModel.packageName, 0).versionName;
		} catch (Exception e) {
			Log.w("ZENNORA_SDK", "no app version: " + e.getMessage());
		}
		DriverDataModel.locale = Locale.getDefault().toString();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DriverDataModel.screenWidth = metrics.widthPixels;
		DriverDataModel.screenHeight = metrics.heightPixels;
		DriverDataModel.networkType = DriverDataModel.getNetworkType(context);
		DriverDataModel.debugMode = String.valueOf(ZennoraAdView.testing);
		DriverDataModel.appId = ZennoraAdView.adKey;
	}
}
