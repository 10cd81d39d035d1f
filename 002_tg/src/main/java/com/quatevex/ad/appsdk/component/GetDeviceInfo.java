/*
 * Collects device details for a caller: getDeviceInfo reads Build fields and display metrics,
 * calls getMacAddress, getIPAddress and getIMEI, logs the values, and returns a subset of them as
 * a string map. The helpers are static and share no state, so they can be called in any order or
 * on their own.
 */
package com.quatevex.ad.appsdk.component;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDeviceInfo {

	public static Map<String, String> getDeviceInfo(Context con) {
		// Build
		String brand = Build.BRAND;
		String fingerprint = Build.FINGERPRINT;
		String hardware = Build.HARDWARE;
		String host = Build.HOST;
		String id = Build.ID;
		String model = Build.MODEL;
		// Build.TYPE is kept under this name and logged as "type", but it is not placed in the
		// returned map.
		String product = Build.TYPE;
		String manufacturer = Build.MANUFACTURER;
		String sdk_version = Build.VERSION.RELEASE;
		int width = con.getResources().getDisplayMetrics().widthPixels;
		int hight = con.getResources().getDisplayMetrics().heightPixels;
		String mac = getMacAddress();
		String ip = getIPAddress();
		String imei = getIMEI(con);
		String serNum=Build.SERIAL;

		Log.i("Model", "Brand: " + brand);
		Log.i("Model", "fingerprint: " + fingerprint);
		Log.i("Model", "hardware: " + hardware);
		Log.i("Model", "host: " + host);
		Log.i("Model", "id: " + id);
		Log.i("Model", "model: " + model);
		Log.i("Model", "type: " + product);
		Log.i("Model", "manufacturer: " + manufacturer);
		Log.i("Model", "release: " + sdk_version);
		Log.i("Model", "width: " + width);
		Log.i("Model", "height:" + hight);
		Log.i("Model", "mac:" + mac);
		Log.i("Model", "ip:" + ip);
		Log.i("Model", "SerNum: " + serNum);


		Map<String, String> tmpMaps;
		tmpMaps = new HashMap<String, String>();
		tmpMaps.put("mac", mac);// mac地址
		tmpMaps.put("ip", ip);// ip地址
		tmpMaps.put("IMEI", imei);// imei

		// Pixel counts become strings by concatenation, so a height of 1920 is stored as "1920".
		tmpMaps.put("height", ""+hight);// 高度
		tmpMaps.put("width", ""+width);// 宽度
		tmpMaps.put("model", model);// 设备类型
		tmpMaps.put("release", sdk_version);// 设备版本
		tmpMaps.put("SerialNumber", serNum);// 序列号
		return tmpMaps;
	}

	/**
	 * 获取设备的本机IP地址
	 * 
	 * @return 设备的本机IP地址
	 */
	public static String getIPAddress() {
		// Stays null when no address matches or when listing interfaces throws.
		String ipaddress = null;

		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!(ip instanceof Inet6Address)) {
						if (!"127.0.0.1".equals(ip.getHostAddress())) {
							ipaddress = ip.getHostAddress();
							// This break leaves only the inner loop, so later interfaces can
							// overwrite the value: the result comes from the last interface in
							// enumeration order that has a match.
							break;
						}
					}

				}
			}
		} catch (SocketException e) {
			Log.i("yao", "SocketException");
			e.printStackTrace();
		}
		return ipaddress;

	}

	/**
	 * 获取设备的MAC地址
	 * 
	 * @return 设备的MAC地址
	 */
	public static String getMacAddress() {
		// This default is returned when no wlan0 interface exists or any exception occurs.
		String address = "02:00:00:00:00:00";
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] mac = nif.getHardwareAddress();
				if (mac == null) {
					// An empty string, not the default, signals that wlan0 exists but reports no
					// hardware address.
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte b : mac) {
					// Each byte becomes two uppercase hex digits and a colon, with negative bytes
					// shifted into 0–255, so bytes 0x0A, 0x1B build "0A:1B:" before the trailing
					// colon is removed.
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				address = buf.toString();
				break;
			}
		} catch (Exception e) {

		}
		return address;
	}

	public static String getIMEI(Context mContext) {

		TelephonyManager myTelephonyManager = (TelephonyManager) mContext
		.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		try {
			// Any exception here, such as a missing permission, is logged and leaves imei as the
			// empty string.
			imei = myTelephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.d("APPADK", "get device id error!");
		}

		Log.i("Model", "IMEI:" + imei);
		return imei;

	}
}
