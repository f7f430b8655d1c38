/*
 * Tests the login screen through a user's steps against the in-process server. It covers the
 * empty-field checks, a student login that opens the menu and is remembered, an admin login, the
 * toast for each failure, and what a later launch does with the remembered login. Failure cases
 * point Declare.LOGINURL at a closed port or at a small server with a fixed reply; the base class
 * resets the URL before each test.
 */
package com.example.ahnuea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioGroup;

import com.example.util.Declare;
import com.example.util.JsonParser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Test
	public void startOpensLoginFormThatChecksEmptyFields() {
		LoginActivity login = launch();
		assertTrue(login.getApplication() instanceof EaApplication);
		assertTrue(JsonParser.instance != null);
		assertEquals(R.id.radio_stu, ((RadioGroup) login.findViewById(R.id.login_edit_usertype)).getCheckedRadioButtonId());
		login(login, "", "", "stu");
		// The account is checked before the password, so with both fields empty only the
		// missing-account toast shows.
		assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
		login(login, "s2023001", "", "stu");
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studentLoginOpensMenuAndIsRemembered() {
		LoginActivity login = launch();
		login(login, "s2023001", "pw001", "stu");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		next(login, MenuActivity.class);
		assertTrue(eauser().getBoolean("auto_login", false));
		assertEquals("stu", eauser().getString("usertype", null));
		assertEquals(server.url() + "/home", eauser().getString("homeurl", null));
	}

	@Test
	public void adminLoginOpensMainActivityAsSysman() {
		LoginActivity login = launch();
		login(login, "admin01", "pw003", "admin");
		assertEquals("sysman", shadowOf(login).getNextStartedActivity().getStringExtra("mType"));
	}

	@Test
	public void loginFailuresShowTheirToasts() throws IOException {
		LoginActivity login = launch();
		login(login, "s2023001", "wrong", "stu");
		assertEquals("用户名或密码有误", ShadowToast.getTextOfLatestToast());

		// Only mobile is turned back on, and the later cases still reach their servers, so one
		// connected network type is enough.
		network(false, false);
		login(login, "s2023001", "pw001", "stu");
		assertEquals("无可用网络", ShadowToast.getTextOfLatestToast());
		network(true, false);

		Declare.LOGINURL = unreachable("/login/remotelogin");
		login(login, "s2023001", "pw001", "stu");
		assertEquals("服务器连接请求失败", ShadowToast.getTextOfLatestToast());

		Declare.LOGINURL = answering("{\"status\":\"ok\"}");
		login(login, "s2023001", "pw001", "stu");
		assertEquals("服务器返回值有误", ShadowToast.getTextOfLatestToast());

		Declare.LOGINURL = answering("{\"success\":\"locked\"}");
		login(login, "s2023001", "pw001", "stu");
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		// Nothing was taken from the start queue in this test, so this null shows that none of the
		// five failures started a screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	//a server that gives every request the same answer
	private static String answering(String json) throws IOException {
		// Each call binds a new free loopback port; the context at / answers any path, so the path
		// in the returned URL is never checked.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		other.start();
		return "http://localhost:" + other.getAddress().getPort() + "/login/remotelogin";
	}

	@Test
	public void nextStartLogsInAgainOrOpensRememberedScreenOffline() throws IOException {
		LoginActivity login = launch();
		login(login, "s2023001", "pw001", "stu");
		// Takes this login's menu intent off the queue so that it is not mistaken for one started
		// by the relaunches below.
		shadowOf(login).getNextStartedActivity();
		String sessionid = eauser().getString("sessionid", null);

		Activity again = launch();
		// A relaunch logs in again with the saved login, gets a new session id and opens the menu
		// by itself.
		assertTrue(!sessionid.equals(eauser().getString("sessionid", null)));
		next(again, MenuActivity.class);

		String loginurl = Declare.LOGINURL;
		// A failed automatic login leaves the form open with the connection toast, and a manual
		// login with the working URL still succeeds.
		Declare.LOGINURL = unreachable("/login/remotelogin");
		LoginActivity failed = launch();
		assertEquals("服务器连接请求失败", ShadowToast.getTextOfLatestToast());
		Declare.LOGINURL = loginurl;
		login(failed, "s2023001", "pw001", "stu");
		next(failed, MenuActivity.class);

		// With no network, launch opens the remembered screen at once: after usertype is changed
		// to admin, the launch finishes and asks for mType sysman.
		eauser().edit().putString("usertype", "admin").commit();
		network(false, false);
		Activity offline = launch();
		assertTrue(offline.isFinishing());
		assertEquals("sysman", shadowOf(offline).getNextStartedActivity().getStringExtra("mType"));
	}
}
