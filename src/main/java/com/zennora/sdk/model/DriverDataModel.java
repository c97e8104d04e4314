/*
 * Gathers device and app details into static fields shared by the whole process, next to static
 * helpers for OS build data, network type and MD5 hashing. The constructor only prepares a
 * DeviceInfoThread bound to this model. The caller must start dataThread, as ZennoraAdView.start2
 * does, for that thread to run.
 */
package com.zennora.sdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.security.MessageDigest;

import unnamed.DeviceInfoThread;

public class DriverDataModel {

	/**
	 * Static, so every instance and every ad view reads and writes the same values.
	 */
	public static String imei;
	public static String imsi;
	public static String macAddress;
	public static String ipAddress;
	public static String carrier;
	public static String packageName;
	public static String sdkVersion = "1.0";
	public static String networkType = null;
	public static String locale;
	public static String debugMode = "false";
	public static int screenWidth;
	public static int screenHeight;
	
	public static String appId;
	public static String appVersion;

	public Context context;
	public Thread dataThread;

	public DriverDataModel(Context context) {
		this.dataThread = new DeviceInfoThread(this);
		this.context = context;
	}

	/**
	 * Maps the first five digits of an IMSI to a carrier label; null or any unlisted prefix gives
	 * OTHER. For example "460011234567890" starts with 46001 and yields UNICOM.
	 */
	public String parseCarrier(String imsi) {
		String str = "OTHER";
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				str = "CMCC";
			else if (imsi.startsWith("46001"))
				str = "UNICOM";
			else if (imsi.startsWith("46003"))
				str = "TELECOM";
		}
		return str;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getBuildId() {
		return Build.ID;
	}

	/**
	 * Returns "" when the network-state permission is missing or background data is off, and null
	 * when there is no available active network. checkPermissions treats only null as a failure.
	 */
	public static String getNetworkType(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
			return "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if ((connectivityManager == null) || (!(connectivityManager.getBackgroundDataSetting()))) {
			return "";
		}
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isAvailable())){
			// Only this successful path updates the static networkType; the empty and null returns
			// leave it unchanged.
			networkType = networkInfo.getTypeName();
			return networkInfo.getTypeName();
		}
		
		return null;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the input's bytes in the platform default
	 * charset, or null when anything throws, including for a null input.
	 */
	public static String md5(String input) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };
		try {
			byte[] bytes = input.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			bytes = messageDigest.digest();
			char[] hexChars = new char[2 * bytes.length];
			int pos = 0;
			// The loop has no condition; it ends by returning once every byte has been written as
			// two hex characters.
			for (int i = 0;; i++) {
				if (i >= bytes.length)
					return new String(hexChars);
				// Bytes are signed, so each nibble is masked: byte 0xAB reads as -85, (-85 >>> 4)
				// & 0xF is 10 and -85 & 0xF is 11, giving "ab".
				int value = bytes[i];
				hexChars[pos++] = hexDigits[(value >>> 4) & 0xF];
				hexChars[pos++] = hexDigits[value & 0xF];
			}
		} catch (Exception e) {
		}
		return null;
	}
}
