/*
 * Tests the menu reached by a student login: the rights it stores, its nine tiles, how parent
 * tiles open and close their sub-item panels, which functions open MainActivity, and logout from
 * both screens. menuOf logs in and follows to the menu. panel finds a tile's sub-item panel by its
 * Integer position tag, and subItem finds a cell in that panel by its title.
 */
package com.example.ahnuea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestBase {

	private static MenuActivity menuOf(String account, String password) {
		LoginActivity login = launch();
		login(login, account, password, "stu");
		return (MenuActivity) next(login, MenuActivity.class);
	}

	private static View panel(MenuActivity menu, int position) {
		// findViewWithTag compares tags with equals, so the autoboxed Integer position matches an
		// Integer tag but not a String one.
		return ((ViewGroup) menu.findViewById(R.id.scrollview)).findViewWithTag(position);
	}

	private static TextView subItem(MenuActivity menu, int position, String title) {
		ViewGroup panel = (ViewGroup) panel(menu, position);
		for (int i = 0; i < panel.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) panel.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((TextView) row.getChildAt(j)).getText().toString().equals(title)) {
					return (TextView) row.getChildAt(j);
				}
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void menuStoresRightsAndLaysOutNineTiles() throws IOException {
		MenuActivity menu = menuOf("s2023001", "pw001");
		// Each boolean's default is the opposite of the value expected, and the string defaults
		// are null, so a key that was never stored also fails.
		assertEquals("1", eauser().getString("sfwcpj", null));
		assertEquals("0", eauser().getString("yxk", null));
		assertEquals("1", eauser().getString("cxk", null));
		assertFalse(eauser().getBoolean("jscx", true));
		assertTrue(eauser().getBoolean("fx", false));
		List<String> titles = new ArrayList<String>();
		for (TextView tile : tiles(menu)) {
			titles.add(tile.getText().toString());
			// Three tiles per row gives three rows for the nine titles.
			assertEquals(3, ((ViewGroup) tile.getParent()).getChildCount());
		}
		assertEquals(List.of("网上选课", "网上报名", "信息查询", "课表查询", "教学评价", "选课查询", "成绩查询", "教室查询", "个人信息"), titles);

		// With homeurl on a closed port the rights cannot be fetched, yet the menu still lays out
		// nine tiles and the stored cxk stays.
		eauser().edit().putString("homeurl", unreachable("/home")).commit();
		assertEquals(9, tiles(Robolectric.setupActivity(MenuActivity.class)).size());
		assertEquals("1", eauser().getString("cxk", null));
	}

	@Test
	public void parentTileTogglesAndSwitchesItsSubItems() {
		MenuActivity menu = menuOf("s2023001", "pw001");
		List<TextView> tiles = tiles(menu);
		// Panels start hidden. A second click on the same tile hides its panel again, and opening
		// another parent closes the panel that was open.
		assertEquals(View.GONE, panel(menu, 0).getVisibility());
		tiles.get(0).performClick();
		assertEquals(View.VISIBLE, panel(menu, 0).getVisibility());
		tiles.get(0).performClick();
		assertEquals(View.GONE, panel(menu, 0).getVisibility());
		tiles.get(0).performClick();
		tiles.get(3).performClick();
		assertEquals(View.GONE, panel(menu, 0).getVisibility());
		assertEquals(View.VISIBLE, panel(menu, 3).getVisibility());
	}

	@Test
	public void functionOpensOnlyWithItsRight() {
		MenuActivity menu = menuOf("s2023001", "pw001");
		// Tile 6 opens MainActivity, which loads homeurl with requesttype cjcx and then the
		// session id appended as query parameters.
		tiles(menu).get(6).performClick();
		MainActivity page = (MainActivity) next(menu, MainActivity.class);
		ShadowWebView wv = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv));
		assertEquals(eauser().getString("homeurl", null) + "?requesttype=cjcx&sessionid="
				+ eauser().getString("sessionid", null), wv.getLastLoadedUrl());

		// This account lacks the right for tile 7, so only a toast appears and no intent is
		// queued.
		tiles(menu).get(7).performClick();
		assertEquals("对不起,该功能当前不允许使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		subItem(menu, 0, "重修选课").performClick();
		assertEquals("cxxk", shadowOf(menu).getNextStartedActivity().getStringExtra("mType"));
	}

	@Test
	public void untilEvaluationOnlyEvaluationOpens() {
		// This second account has not finished evaluation: tile 6 only shows a toast, while
		// evaluation tile 4 still opens with mType jxpj.
		MenuActivity menu = menuOf("s2023002", "pw002");
		tiles(menu).get(6).performClick();
		assertTrue(ShadowToast.showedToast("请完成教学评价"));
		assertNull(shadowOf(menu).getNextStartedActivity());
		tiles(menu).get(4).performClick();
		assertEquals("jxpj", shadowOf(menu).getNextStartedActivity().getStringExtra("mType"));
	}

	@Test
	public void pageRefreshesAndLogoutForgetsLogin() {
		MenuActivity menu = menuOf("s2023001", "pw001");
		tiles(menu).get(8).performClick();
		MainActivity page = (MainActivity) next(menu, MainActivity.class);
		// clickMenuItem goes through onOptionsItemSelected, so one reload is counted; the account
		// item then clears the login, because auto_login was set when logging in.
		shadowOf(page).clickMenuItem(R.id.menurefresh);
		assertEquals(1, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getReloadInvocations());
		shadowOf(page).clickMenuItem(R.id.menuaccount);
		assertFalse(eauser().getBoolean("auto_login", false));
		assertTrue(page.isFinishing());
		next(page, LoginActivity.class);

		menu = menuOf("s2023001", "pw001");
		shadowOf(menu).clickMenuItem(R.id.menuaccount);
		assertFalse(eauser().getBoolean("auto_login", false));
		next(menu, LoginActivity.class);
	}
}
