package com.example.ahnuea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/*The start example (see README): on a phone with Wi-Fi, starts the app and logs in against the
 * stand-in server with -Daccount, -Dpassword and -Dusertype (stu, admin or acd), then prints what opened
 * */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppTestBase {

	@Test
	public void start() {
		LoginActivity login = launch();
		login(login, System.getProperty("account", ""), System.getProperty("password", ""),
				System.getProperty("usertype", "stu"));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(login).getNextStartedActivity();
		Activity screen = next == null ? login : open(next);
		String mType = screen.getIntent().getStringExtra("mType");
		System.out.println("screen: " + screen.getClass().getSimpleName() + (mType == null ? "" : " mType=" + mType));
		if (screen instanceof MenuActivity) {
			for (TextView tile : tiles((MenuActivity) screen)) {
				System.out.println("tile: " + tile.getText());
			}
		}
	}
}
