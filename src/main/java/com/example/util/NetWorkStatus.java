/*
 * Checks whether the device has a connection through ConnectivityManager and whether the server
 * answers, by fetching a status JSON. A toast can be shown when either check fails. serstatus
 * calls netstatus first, so the server is only contacted when mobile data or Wi-Fi is connected.
 * nettype reports which of the two is active.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkStatus {
	/**
	 * Stays null until initInstance is called; later initInstance calls keep the first instance.
	 */
	public static NetWorkStatus instance = null;
	private Context context;
	private String Url;
	private JsonParser jp;
	ConnectivityManager con;
	NetworkInfo mobNetInfo, wifiNetInfo;
	
	public static void initInstance(Context context){
		if(instance==null){
			instance = new NetWorkStatus(context);
		}
	}
	
	public NetWorkStatus(Context context) {
		this.context = context;
		this.Url = Declare.NETSTATUSURL;
		jp = JsonParser.instance;
		con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	//获取服务器状态
	public boolean serstatus(Boolean isdisplay) {
		boolean status = false;
		// Passing false here keeps netstatus silent, so at most one toast is shown.
		if (!netstatus(false)) {
			if (isdisplay){
			Toast.makeText(context, "无可用网络", Toast.LENGTH_SHORT).show();
			}
		} else {
			JSONObject json = jp.getJSONFromUrl(Url, null, 10000);
			try {
				// A reply without a success field throws JSONException, so false is returned and
				// no toast is shown.
				if (json != null && json.getString("success").equals(
						"success")) {
					status = true;
				} else {
					if(isdisplay){
						Toast.makeText(context, "服务器未响应", Toast.LENGTH_SHORT)
					.show();
					}
				}
			} catch (JSONException e) {
			}
		}
		return (status);
	}

	//确认网络状态
	public boolean netstatus(Boolean isdisplay) {
		boolean status = true;
		mobNetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// There is no network only when both mobile and Wi-Fi are missing or disconnected.
		if ((mobNetInfo == null || !mobNetInfo.isConnected())&&(wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			status = false;
			if (isdisplay){
				Toast.makeText(context, "无可用网络", Toast.LENGTH_SHORT).show();
			}
		}
		return (status);
	}
	//判断网络的类型
	public String nettype() {
		String net = null;
		mobNetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNetInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile is checked first, so "mobile" is returned when both connections are up.
		if (mobNetInfo != null && mobNetInfo.isConnected()) {
			net = "mobile";
		} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			net = "wifi";
		}else{
			net="nonet";
		}
		return (net);
	}

}
