package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.ahnuea.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTestBase {

	@Test
	public void serverStatusAndNetworkType() {
		NetWorkStatus nws = NetWorkStatus.InStance;
		assertTrue(nws.serstatus(true));
		assertEquals("wifi", nws.nettype());
		network(true, true);
		assertEquals("mobile", nws.nettype());
		network(false, false);
		assertEquals("nonet", nws.nettype());
		assertFalse(nws.serstatus(true));
		assertEquals("无可用网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithOwnSessionIsRebuiltAndLogoutForgetsIt() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences sp = eauser();
		AuthUser au = new AuthUser();
		assertEquals(0, au.logincheck("s2023001", "pw001", "stu", null, context));
		String sessionid = sp.getString("sessionid", null);
		assertEquals(0, au.logincheck("s2023001", "pw001", "stu", sessionid, context));
		assertEquals(sessionid, sp.getString("sessionid", null));
		au.logout();
		assertNull(sp.getString("sessionid", null));
		assertFalse(sp.getBoolean("auto_login", false));
	}
}
