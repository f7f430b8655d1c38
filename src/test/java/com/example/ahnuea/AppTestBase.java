/*
 * Shared fixture for the Robolectric tests. Before each test it points the login and net-status
 * URLs at one in-process EaServer, marks only Wi-Fi as connected and rebuilds NetWorkStatus. The
 * helpers act as a user would: launch, login, then next(login, MenuActivity.class) to follow and
 * check each screen change. tiles reads the menu grid.
 */
package com.example.ahnuea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.util.Declare;
import com.example.util.NetWorkStatus;

import easerver.EaServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/*Drives the app under Robolectric as a phone user would, against the stand-in server
 * */
public abstract class AppTestBase {
	protected static EaServer server;

	@Before
	public void pointAtServer() throws IOException {
		// The server is static and created lazily, so later tests reuse it and its sessions; only
		// the URLs and network state are reset for each test.
		if (server == null) {
			server = new EaServer();
		}
		Declare.LOGINURL = server.url() + "/login/remotelogin";
		Declare.NETSTATUSURL = server.url() + "/appdata/netstatus";
		// Wi-Fi on and mobile off is the starting state for each test, so tests that change it
		// need not restore it.
		network(false, true);
		//the application made it before the URLs above were set, and it is static: it outlives each test's application
		NetWorkStatus.instance = null;
		NetWorkStatus.initInstance(RuntimeEnvironment.getApplication());
	}

	protected static SharedPreferences eauser() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("eauser", Context.MODE_PRIVATE);
	}

	//an address on this machine where nothing answers
	protected static String unreachable(String path) throws IOException {
		// Binding to port 0 picks a free port; the socket is closed at once, which leaves a port
		// where connections are refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://localhost:" + closed.getLocalPort() + path;
		}
	}

	/**
	 * Replaces both network entries in the shadow ConnectivityManager; passing false gives that
	 * type the DISCONNECTED state rather than removing it.
	 */
	protected static void network(boolean mobile, boolean wifi) {
		ConnectivityManager con = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	//starts the app as the launcher does, through the manifest's launch intent
	protected static LoginActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return (LoginActivity) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected static Activity open(Intent intent) {
		try {
			// setup() runs create, start and resume, so an activity that finishes or starts
			// another one in onCreate has already done so when this returns.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static Activity next(Activity from, Class<? extends Activity> expected) {
		// Takes the oldest started intent off the queue, so successive calls walk through the
		// screens in the order they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	protected static void login(LoginActivity login, String account, String password, String usertype) {
		((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		RadioGroup group = (RadioGroup) login.findViewById(R.id.login_edit_usertype);
		// User types are matched by each radio button's hint, for example stu; if nothing matches,
		// the current choice stays checked.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton radio = (RadioButton) group.getChildAt(i);
			if (radio.getHint().toString().equals(usertype)) {
				group.check(radio.getId());
			}
		}
		login.findViewById(R.id.login_btn).performClick();
	}

	protected static List<TextView> tiles(MenuActivity menu) {
		List<TextView> tiles = new ArrayList<TextView>();
		// The scroll view's single child holds the grid; only its TableRow children count, and
		// their cells are read row by row, left to right.
		ViewGroup page = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.scrollview)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof TableRow) {
				TableRow row = (TableRow) page.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					tiles.add((TextView) row.getChildAt(j));
				}
			}
		}
		return tiles;
	}
}
