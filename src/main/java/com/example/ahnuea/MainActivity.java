/*
 * Shows one server page in a WebView for the function named by the launching intent's mType extra.
 * The page URL is built from the homeurl and sessionid saved in the eauser preferences. The back
 * button steps back through the web history and closes the screen once there is none left. The
 * options menu either reloads the page or, when auto_login is set, wipes the saved login and
 * returns to LoginActivity.
 */
package com.example.ahnuea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*功能页面Activity类：在WebView中显示服务器上mType对应的页面
 * */
public class MainActivity extends Activity implements OnClickListener {

	private WebView wv;
	private SharedPreferences sp;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("eauser", MODE_PRIVATE);
		wv = this.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an outside browser.
		wv.setWebViewClient(new WebViewClient());
		this.findViewById(R.id.btn_goback).setOnClickListener(this);
		//与MenuActivity.syncdata相同的一对参数
		wv.loadUrl(Uri.parse(sp.getString("homeurl", null)).buildUpon()
				.appendQueryParameter("requesttype", getIntent().getStringExtra("mType"))
				.appendQueryParameter("sessionid", sp.getString("sessionid", null))
				.toString());
	}

	@Override
	public void onClick(View v) {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bottom_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menurefresh:
			wv.reload();
			break;
		case R.id.menuaccount:
			// Without auto_login this item does nothing, so the preferences are kept and the
			// screen stays open.
			if (sp.getBoolean("auto_login", false)) {
				// commit() writes synchronously, so the cleared values are already stored when the
				// login screen is started.
				sp.edit().clear().commit();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				this.finish();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
