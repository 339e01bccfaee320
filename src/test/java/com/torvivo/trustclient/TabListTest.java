package com.torvivo.trustclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message, action and saved-account lists, and pulling the message tab. */
public class TabListTest extends AppTestBase {

	@Test
	public void messageShowsTimeAndHtmlThenPullClears() {
		launch();
		Tab_msg tab = Tab_msg.get();
		tab.AddChatText("<font color=\"#ff0000\">取出成功</font><br>");
		idle();
		ListView lv = (ListView) tab.viewThis.findViewById(R.id.tvLogList);
		ListAdapter ad = lv.getAdapter();
		View row = ad.getView(ad.getCount() - 1, null, lv);
		String time = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
		String text = ((TextView) row.findViewById(R.id.tvValue)).getText().toString();
		assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d "));
		assertEquals("取出成功\n", text);

		TextView state = (TextView) tab.pull.findViewById(R.id.state_tv);
		// A short pull is not past the head: nothing happens
		drag(tab.pull, 60);
		assertTrue(ad.getCount() > 0);
		drag(tab.pull, 400);
		assertEquals(0, ad.getCount());
		assertEquals("正在刷新...", state.getText().toString());
		idleFor(150);
		assertEquals("刷新成功", state.getText().toString());
		idleFor(2000);
		assertEquals("下拉刷新", state.getText().toString());

		// Pull up clears too
		tab.AddChatText("第二条");
		idle();
		TextView loadState = (TextView) tab.pull.findViewById(R.id.loadstate_tv);
		drag(tab.pull, -400);
		assertEquals(0, ad.getCount());
		idleFor(150);
		assertEquals("加载成功", loadState.getText().toString());
	}

	@Test
	public void rolePullAsksServer() {
		try {
			connect();
			type(R.id.edtAccount, "10005");
			type(R.id.edtUserPass, "CARDPASS05");
			menu(R.id.btnLogin).performClick();
			assertTrue(waitFor(() -> msgShown("登录成功"), 10000));

			main.findViewById(R.id.tab2_lay).performClick();
			idle();
			Tab_role tab = Tab_role.get();
			TUser.get().listRoleInfo.clear();
			tab.itemvs[0].refresh();
			ListAdapter ad = ((ListView) tab.itemvs[0].viewThis.findViewById(R.id.lvRole)).getAdapter();
			assertEquals(0, ad.getCount());
			drag(tab.pull, 400);
			assertTrue(waitFor(() -> ad.getCount() == 26, 10000));
			assertEquals("坐标", ((java.util.Map<?, ?>) ad.getItem(1)).get("tvTitle"));
			assertTrue(String.valueOf(((java.util.Map<?, ?>) ad.getItem(1)).get("tvValue")).endsWith("(105,205)"));
			assertEquals("刷新成功", ((TextView) tab.pull.findViewById(R.id.state_tv)).getText().toString());
		} finally {
			ClientSocket.get().UnInit();
		}
	}

	@Test
	public void savedAccountsDropDown() {
		launch();
		for (int id : new int[] { 810001, 810002 }) {
			ClientUser u = new ClientUser();
			u.UserID = id;
			u.Account = String.valueOf(id);
			u.strPass = "PW" + id;
			u.strTrust = u.strGameArea = u.strServer = u.strPassTrust = u.UserName = "";
			TrustManager.get().SaveUser(u);
		}
		menu(R.id.btnAccount).performClick();
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.list);
		ListAdapter ad = lv.getAdapter();
		assertEquals(2, ad.getCount());
		View row = ad.getView(1, null, lv);
		assertEquals("810002", ((TextView) row.findViewById(R.id.text_item)).getText().toString());

		row.findViewById(R.id.text_item).performClick();
		idle();
		assertEquals("810002", ((EditText) menu(R.id.edtAccount)).getText().toString());
		assertEquals("PW810002", ((EditText) menu(R.id.edtUserPass)).getText().toString());
		assertFalse(pop.isShowing());

		menu(R.id.btnAccount).performClick();
		idle();
		ad.getView(0, null, lv).findViewById(R.id.img_del).performClick();
		idle();
		assertEquals(1, ad.getCount());
		assertEquals("810002", ad.getItem(0));
		ArrayList<ClientUser> saved = TrustManager.get().SDB.query();
		assertEquals(1, saved.size());
		assertEquals(810002, saved.get(0).UserID);
	}
}
