/*
 * Runs once per process before any screen: it allows network calls on the main thread, creates the
 * shared JsonParser.instance and passes the application to NetWorkStatus.initInstance.
 */
package com.example.ahnuea;

import android.app.Application;
import android.os.StrictMode;

import com.example.util.JsonParser;
import com.example.util.NetWorkStatus;

/*应用启动类：在任何界面之前创建各界面共用的实例
 * */
public class EaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		//登录、菜单与网络状态都在主线程请求服务器
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		JsonParser.instance = new JsonParser();
		NetWorkStatus.initInstance(this);
	}
}
