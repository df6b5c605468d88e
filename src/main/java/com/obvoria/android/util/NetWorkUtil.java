/*
 * Reports whether an active network is connected and reads the device id from the telephony
 * service.
 */
package com.obvoria.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 类描述：网络状态与设备号
 */
public class NetWorkUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which is reported as not connected.
		return info != null && info.isConnected();
	}

	public static String getimei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		return tm.getDeviceId();
	}
}
