/*
 * Tests NetWorkStatus and AuthUser directly, without any screens. The network test switches the
 * shadow's networks to check the reported type and the status checks, including phones without one
 * of the radios. The login test checks that passing back a live session id keeps it, and that
 * logout clears it.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.example.ahnuea.AppTestBase;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTestBase {

	@Test
	public void serverStatusAndNetworkType() throws IOException {
		NetWorkStatus nws = NetWorkStatus.instance;
		assertTrue(nws.serstatus(true));
		assertEquals("wifi", nws.nettype());
		// With both networks connected the type is mobile, so mobile is reported ahead of Wi-Fi.
		network(true, true);
		assertEquals("mobile", nws.nettype());
		network(false, false);
		assertEquals("nonet", nws.nettype());
		assertFalse(nws.serstatus(true));
		assertEquals("无可用网络", ShadowToast.getTextOfLatestToast());

		network(false, true);
		Declare.NETSTATUSURL = unreachable("/appdata/netstatus");
		// A fresh instance is made because, as the rebuild in the base class shows, the shared
		// instance was made with the earlier status URL.
		assertFalse(new NetWorkStatus(RuntimeEnvironment.getApplication()).serstatus(true));
		assertEquals("服务器未响应", ShadowToast.getTextOfLatestToast());

		//a phone without a mobile radio, then one without Wi-Fi
		ShadowConnectivityManager con = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null entry models a phone without that radio; netstatus(false) still succeeds on Wi-Fi
		// alone, and with Wi-Fi also gone it reports nonet.
		con.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(nws.netstatus(false));
		assertEquals("wifi", nws.nettype());
		network(false, false);
		con.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(nws.netstatus(false));
		assertEquals("nonet", nws.nettype());
	}

	@Test
	public void loginWithOwnSessionIsRebuiltAndLogoutForgetsIt() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences sp = eauser();
		AuthUser au = new AuthUser();
		assertEquals(0, au.logincheck("s2023001", "pw001", "stu", null, context));
		String sessionid = sp.getString("sessionid", null);
		// Passing back the session id from the first login keeps that id stored unchanged.
		assertEquals(0, au.logincheck("s2023001", "pw001", "stu", sessionid, context));
		assertEquals(sessionid, sp.getString("sessionid", null));
		au.logout();
		assertNull(sp.getString("sessionid", null));
		assertFalse(sp.getBoolean("auto_login", false));
	}
}
