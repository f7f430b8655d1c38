/*
 * Signs a user in and sends them on by user type: "stu" goes to MenuActivity, any other type to
 * MainActivity with mType "sysman". Credentials come from the form when the button is tapped, or
 * from the "eauser" preferences when auto_login is stored true. execlogin passes them to
 * AuthUser.logincheck and turns the result code into a toast or a move to the next screen.
 */
package com.example.ahnuea;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.util.AuthUser;
import com.example.util.NetWorkStatus;

/*登录Activity类
 * */
public class LoginActivity extends Activity implements OnClickListener {

	private static String LOGIN_ACCOUNTS_NULL = "用户名为空";
	private static String LOGIN_PASSWORD_NULL = "密码为空";
	private static String AUTOLOGIN = "auto_login";
	private static String EAUSER = "eauser";
	/**
	 * Copy of the stored auto_login flag, read once in onCreate. execlogin uses it to decide
	 * whether a rejected login restarts the activity.
	 */
	private boolean LOGINCHECK;
	private EditText login_accounts, login_password;
	/**
	 * Inputs for execlogin, filled either from saved preferences or from the form in onClick; they
	 * must be set before execlogin runs.
	 */
	private String login_accounts_value, login_password_value,
			login_usertype_value;
	private RadioGroup login_edit_usertype;
	private RadioButton login_edit_usertype_checked;
	private Button login_btn;
	private NetWorkStatus nws;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		nws = NetWorkStatus.instance;
		login_btn = this.findViewById(R.id.login_btn);
		login_accounts = this.findViewById(R.id.login_edit_account);
		login_password = this.findViewById(R.id.login_edit_pwd);
		login_edit_usertype = this
				.findViewById(R.id.login_edit_usertype);
		sp = getSharedPreferences(EAUSER, MODE_PRIVATE);
		LOGINCHECK = sp.getBoolean(AUTOLOGIN, false);
		// When online with auto-login stored, login runs at once with the saved values. The
		// listener is attached in both branches, so a manual login is still possible if that
		// attempt fails.
		if (nws.netstatus(false)) {
			if (LOGINCHECK == false) {
				login_btn.setOnClickListener(this);
			} else {
				login_accounts_value = sp.getString("username", null);
				login_password_value = sp.getString("password", null);
				login_usertype_value = sp.getString("usertype", null);
				execlogin();
				login_btn.setOnClickListener(this);
			}

		} else {
			// When offline with auto-login stored, the server is skipped and the saved usertype
			// alone picks the next screen.
			if (LOGINCHECK) {
				String usertype;
				Intent intent;
				usertype = sp.getString("usertype", null);
				if (usertype.equals("stu")) {
					intent = new Intent(LoginActivity.this,
							MenuActivity.class);
				} else {
					intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("mType", "sysman");
				}

				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			} else {
				login_btn.setOnClickListener(this);
			}
		}

	}

	public void execlogin() {
		AuthUser au = new AuthUser();
		// Result codes, as the toasts below show: 0 success, 1 connection failure, 2 wrong
		// credentials, 3 bad server reply, 4 unknown error. Any other value shows nothing.
		int loginResult = au.logincheck(login_accounts_value, login_password_value,
				login_usertype_value, null, this);
		switch (loginResult) {
		case 0:
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			Intent intent;
			if (login_usertype_value.equals("stu")) {
				intent = new Intent(LoginActivity.this, MenuActivity.class);
			} else {
				intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("mType", "sysman");
			}

			startActivity(intent);
			finish();
			break;

		case 1:
			Toast.makeText(LoginActivity.this, "服务器连接请求失败",
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(LoginActivity.this, "用户名或密码有误", Toast.LENGTH_LONG)
					.show();
			// Only on the auto-login path: recreate runs onCreate again, which rereads the
			// preferences.
			if (LOGINCHECK) {
				recreate();
			}

			break;
		case 3:
			Toast.makeText(LoginActivity.this, "服务器返回值有误", Toast.LENGTH_LONG)
					.show();
			break;
		case 4:
			Toast.makeText(LoginActivity.this, "未知错误", Toast.LENGTH_LONG)
					.show();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login_accounts_value = login_accounts.getText().toString();
			login_password_value = login_password.getText().toString();
			// The user type is the hint text of the checked radio button, which is then compared
			// with "stu" in execlogin.
			login_edit_usertype_checked = this
					.findViewById(login_edit_usertype
							.getCheckedRadioButtonId());
			login_usertype_value = login_edit_usertype_checked.getHint()
					.toString();
			if (login_accounts_value != null
					&& login_accounts_value.length() > 0) {
				if (login_password_value != null
						&& login_password.getText().length() > 0) {
					// Login is attempted only when both fields are non-empty and the network check
					// passes.
					if (nws.netstatus(true)) {
						execlogin();
					}

				} else {
					Toast.makeText(LoginActivity.this, LOGIN_PASSWORD_NULL,
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(LoginActivity.this, LOGIN_ACCOUNTS_NULL,
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

}
