/*
 * Logs a user in by posting credentials to the remote login URL and turning the JSON reply into a
 * numeric status code. On success the account details, home URL and session id are saved in a
 * private preferences file, and on a "fail" reply that file is wiped. logout reuses the same
 * preferences, so it needs an earlier logincheck call on the same instance.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthUser {
	private static String LOGINURL;
	private static String USERNAME = "username";
	private static String PASSWORD = "password";
	private static String USERTYPE = "usertype";
	private static String EAUSER = "eauser";
	private static String SUCCESS = "success";
	private static String FAIL ="fail";
	private static String AUTOLOGIN = "auto_login";
	private static String HOMEURL = "homeurl";
	private static String SESSIONID = "sessionid";
	
	private SharedPreferences sp;

	public int logincheck(String username, String password, String usertype,String sessionid,Context context) {
		sp = context.getSharedPreferences(EAUSER, Context.MODE_PRIVATE);
		LOGINURL = Declare.LOGINURL;
		int flag = 1;
		JsonParser jp = JsonParser.instance;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device", "aphone"));
		params.add(new BasicNameValuePair(USERNAME, username));
		params.add(new BasicNameValuePair(PASSWORD, password));
		params.add(new BasicNameValuePair(USERTYPE, usertype));
		// A null session id is sent as an empty string, so the parameter is always present in the
		// request.
		if (sessionid!=null){
			params.add(new BasicNameValuePair(SESSIONID, sessionid));
		}else{
			params.add(new BasicNameValuePair(SESSIONID, ""));
		}
		// flag stays 1 when no JSON reply comes back.
		JSONObject json = jp.getJSONFromUrl(LOGINURL, params, null);
		SharedPreferences.Editor editor = sp.edit();
		if (json != null) {
			// 3 is kept if the try throws: a reply without a success key, or a success reply
			// missing homeurl or sessionid, returns 3 and commits nothing.
			flag = 3;
			try {
				if (json.get(SUCCESS).equals(SUCCESS)) {
					editor.putBoolean(AUTOLOGIN, true);
					editor.putString(USERNAME, username);
					editor.putString(USERTYPE, usertype);
					editor.putString(PASSWORD, password);
					editor.putString(HOMEURL, json.getString(HOMEURL));
					editor.putString(SESSIONID, json.getString(SESSIONID));
					editor.commit();
					flag = 0; //登录成功
				} else if (json.get(SUCCESS).equals(FAIL)) {
					flag=2; //用户名密码错误
					editor.clear();
					editor.commit();
				}else if(json.get(SUCCESS).equals("rebuild")){
					flag=0;
				}else{
					// Any other success value returns 4.
					flag=4; //服务器出错
				}
			} catch (JSONException e) {
			}
		}
		return flag;
	}

	public void logout() {
		// sp is only assigned in logincheck, so calling logout first throws a
		// NullPointerException; the store is cleared only when auto_login was saved as true.
		Boolean logincheck = sp.getBoolean(AUTOLOGIN, false);
		if (logincheck){
			sp.edit().clear().commit();
		}
	}
}
