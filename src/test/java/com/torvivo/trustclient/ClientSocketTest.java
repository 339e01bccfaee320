/*
 * Exercises ClientSocket against the server from startServer. It covers connect, list, login and
 * logout; the registration checks; the role, kungfu and skill answers; the item and bank lists
 * with the actions that change them; and the action uploads. On a raw loopback socket of its own,
 * it also tests the packet reader. Most checks wait on the message tab or on TUser's lists, which
 * the socket threads fill and the main looper shows. Each list test clears its TUser list first,
 * so a wait on its size sees only the fresh answer.
 */
package com.torvivo.trustclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The connection to the trust server and the jobs that go through it, against the stand-in. */
public class ClientSocketTest extends AppTestBase {

	@After
	public void disconnect() {
		ClientSocket.get().UnInit();
	}

	private int imgMan() {
		// Reads back which drawable resource the connection icon was last set from, so the tests
		// can tell connected, unconnected and dropped apart.
		return shadowOf(((ImageView) main.findViewById(R.id.imgMan)).getDrawable()).getCreatedFromResId();
	}

	/** A drag down on the tab's refresh view, after any earlier pull has shown its result. */
	private void pull(View v) {
		// Runs two seconds of the looper's clock first, so an earlier pull finishes showing its
		// result before the next drag starts.
		idleFor(2000);
		drag(v, 400);
	}

	/** Long-presses row pos of the list and presses the popup button id. */
	private void popupButton(ListView lv, int pos, int id) {
		idle();
		View row = lv.getChildAt(pos);
		// Calls the long-click listener directly with the row's view, then takes the newest popup
		// window the application has shown.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(id).performClick();
		idle();
	}

	/**
	 * Returns the nCount of the first row whose tvID is id, or 0 when no row matches; a row
	 * without tvID would fail the unboxing.
	 */
	private static int count(List<HashMap<String, Object>> list, int id) {
		for (HashMap<String, Object> m : list)
			if ((Integer) m.get("tvID") == id)
				return ((MYItem) m.get("tvItem")).nCount;
		return 0;
	}

	@Test
	public void connectListLoginLogoutDisconnect() {
		startServer();
		launch();
		Button btn = (Button) menu(R.id.btnConnect);
		btn.performClick();
		// Waits for both the socket and the icon, because the icon changes on the main looper
		// after the socket connects.
		assertTrue(waitFor(() -> ClientSocket.get().IsConnect() && imgMan() == R.drawable.connected, 10000));
		assertTrue(msgShown("正在连接 trust.example:7100"));
		assertTrue(msgShown("连接成功"));
		assertEquals("已连接", btn.getText().toString());

		menu(R.id.btnCheckList).performClick();
		Spinner trust = (Spinner) menu(R.id.spTrustSrv), area = (Spinner) menu(R.id.spGameArea),
				srv = (Spinner) menu(R.id.spGameIP);
		// The trust list arrives asynchronously; it is complete when three entries are in.
		assertTrue(waitFor(() -> trust.getAdapter() != null && trust.getAdapter().getCount() == 3, 10000));
		assertEquals("3.神龙岛[网通]", trust.getAdapter().getItem(2));
		assertEquals(2, area.getAdapter().getCount());
		// Selecting trust entry 2 and area 1 requests the server list, which is answered with two
		// servers and sets GUID to 1003.
		trust.setSelection(2);
		area.setSelection(1);
		assertTrue(waitFor(() -> srv.getAdapter() != null && srv.getAdapter().getCount() == 2, 5000));
		assertEquals("01峨嵋金顶(网通)", srv.getAdapter().getItem(0));
		assertEquals(1003, TUser.get().GUID);
		assertEquals("【 大陆收费 】", TUser.get().strGameArea);

		type(R.id.edtAccount, "10001");
		type(R.id.edtUserPass, "cardpass01");
		menu(R.id.btnLogin).performClick();
		waitMsg("登录成功: 帐号 10001 托管 3.神龙岛[网通] 【 大陆收费 】(1)");
		TextView top = (TextView) main.findViewById(R.id.tvTopStatus);
		assertTrue(top.getText().toString().startsWith("登录成功"));
		menu(R.id.btnLogout).performClick();
		waitMsg("已撤销托管: 帐号 10001");
		assertTrue(top.getText().toString().startsWith("已撤销托管"));
		// After logout the server refuses a role request, which shows the login is gone.
		ClientSocket.get().CMD_CheckRole();
		waitMsg("尚未登录, 请求已拒绝");

		menu(R.id.btnBroken).performClick();
		idle();
		assertFalse(ClientSocket.get().IsConnect());
		assertEquals(R.drawable.connect, imgMan());
		assertEquals("尚未连接", btn.getText().toString());
		assertTrue(msgShown("连接已关闭"));
		// A request made while unconnected gets its own message tab line from the client.
		ClientSocket.get().CMD_GetTrustList();
		waitMsg("网络尚未连接");
	}

	@Test
	public void registerAndChecks() {
		connect();
		// An empty account field: the panel's own check, and nothing sent
		menu(R.id.btnChkAccount).performClick();
		assertEquals("请填写完整!", ShadowToast.getTextOfLatestToast());
		// An account beyond an int: the same check, or the login's failure line, and nothing sent
		type(R.id.edtCard, "trustcard07");
		type(R.id.edtPass, "cardpass07");
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so the account is refused just like
		// an empty one.
		type(R.id.edtAccount, "3000000000");
		type(R.id.edtAccount2, "3000000000");
		for (int id : new int[] { R.id.btnRegist, R.id.btnChkAccount }) {
			ShadowToast.reset();
			menu(id).performClick();
			assertEquals("请填写完整!", ShadowToast.getTextOfLatestToast());
		}
		type(R.id.edtUserPass, "cardpass07");
		// The login with that account stops with its own message tab line.
		menu(R.id.btnLogin).performClick();
		assertTrue(msgShown("无法保存当前设置"));
		// The card number is two characters short and the user password is cleared, so register
		// refuses with the same toast.
		type(R.id.edtCard, "trustcard");
		type(R.id.edtPass, "cardpass07");
		// The card password stands only in the register panel
		type(R.id.edtUserPass, "");
		type(R.id.edtAccount, "20007");
		type(R.id.edtAccount2, "20007");
		menu(R.id.btnRegist).performClick();
		assertEquals("请填写完整!", ShadowToast.getTextOfLatestToast());

		type(R.id.edtCard, "trustcard07");
		menu(R.id.btnChkCard).performClick();
		waitMsg("卡号 TRUSTCARD07 未使用");
		// Neither the short card number nor the empty account was sent
		assertFalse(msgShown("注册") || msgShown("帐号"));
		// Register runs twice: the first call succeeds, and the second is refused because the card
		// is already bound to 20007.
		menu(R.id.btnRegist).performClick();
		waitMsg("注册成功: 帐号 20007 服务器 0 卡号 TRUSTCARD07");
		menu(R.id.btnRegist).performClick();
		waitMsg("注册失败: 卡号 TRUSTCARD07 已注册于帐号 20007");
		menu(R.id.btnChkAccount).performClick();
		waitMsg("帐号 20007 已注册: 服务器 0 卡号 TRUSTCARD07");
		menu(R.id.btnChkCard).performClick();
		waitMsg("卡号 TRUSTCARD07 已注册: 帐号 20007");
	}

	@Test
	public void roleKungfuSkillsWithTabNeverOpenedAndOpen() throws Exception {
		connectAndLogin("10002", "CARDPASS02");
		// An answer while the role tab was never opened only keeps the data
		Field f = Tab_role.class.getDeclaredField("pRole");
		f.setAccessible(true);
		f.set(null, null);
		TUser usr = TUser.get();
		usr.listKunfuInfo.clear();
		ClientSocket.get().CMD_CheckKunfu();
		// The kungfu answer still fills usr.listKunfuInfo with five rows, while Tab_role.get stays
		// null.
		assertTrue(waitFor(() -> usr.listKunfuInfo.size() == 5, 10000));
		assertNull(Tab_role.get());
		assertEquals("(1) 基本拳法", usr.listKunfuInfo.get(0).get("tvTitle"));
		assertEquals("80 / 12000", usr.listKunfuInfo.get(0).get("tvValue"));

		main.findViewById(R.id.tab2_lay).performClick();
		idle();
		Tab_role tab = Tab_role.get();
		usr.listRoleInfo.clear();
		pull(tab.pull);
		ListView role = (ListView) tab.itemvs[0].viewThis.findViewById(R.id.lvRole);
		// Opening the tab set the instance again, and the pull refills the cleared role list with
		// 26 rows.
		assertTrue(waitFor(() -> role.getAdapter().getCount() == 26, 10000));
		assertEquals("1(102,202)", usr.listRoleInfo.get(1).get("tvValue"));

		tab.viewThis.findViewById(R.id.btn_role_kunfu).performClick();
		idle();
		assertEquals(5, ((ListView) tab.itemvs[1].viewThis.findViewById(R.id.lvRole)).getAdapter().getCount());

		tab.viewThis.findViewById(R.id.btn_role_skill).performClick();
		idle();
		usr.listSkillInfo.clear();
		pull(tab.pull);
		ListView skills = (ListView) tab.itemvs[2].viewThis.findViewById(R.id.lvRole);
		assertTrue(waitFor(() -> skills.getAdapter().getCount() == 11, 10000));
		assertEquals("伐木", usr.listSkillInfo.get(0).get("tvTitle"));
		assertEquals("1 / 150", usr.listSkillInfo.get(0).get("tvValue"));
	}

	@Test
	public void itemListsAndUseSeenInNextList() {
		connectAndLogin("10004", "CARDPASS04");
		main.findViewById(R.id.tab3_lay).performClick();
		idle();
		Tab_Item tab = Tab_Item.get();
		TUser usr = TUser.get();
		usr.listItemInfo.clear();
		pull(tab.pull);
		// The 12 items are also split into four lists: 4 + 3 + 3 + 2 = 12.
		assertTrue(waitFor(() -> usr.listItemInfo.size() == 12, 10000));
		assertEquals(4, usr.listItemEquipe.size());
		assertEquals(3, usr.listItemSource.size());
		assertEquals(3, usr.listItemOther.size());
		assertEquals(2, usr.listItemMark.size());
		assertEquals(3, count(usr.listItemSource, 201));
		assertEquals(4, ((ListView) tab.itemvs[0].viewThis.findViewById(R.id.lvRole)).getAdapter().getCount());

		tab.viewThis.findViewById(R.id.btn_item_other).performClick();
		idle();
		ListView other = (ListView) tab.itemvs[2].viewThis.findViewById(R.id.lvRole);
		assertEquals(3, count(usr.listItemOther, 302));
		// Eats one of the three 302 items from row 1; the count drops to 2 only after the next
		// pull fetches the list again.
		popupButton(other, 1, R.id.btn_eat);
		waitMsg("使用: 饅頭 (302) x1, 剩余 2");
		pull(tab.pull);
		assertTrue(waitFor(() -> count(usr.listItemOther, 302) == 2, 10000));
	}

	@Test
	public void bankAndEscortTakeOut() {
		connectAndLogin("10003", "CARDPASS03");
		main.findViewById(R.id.tab4_lay).performClick();
		idle();
		Tab_bank tab = Tab_bank.get();
		TUser usr = TUser.get();
		usr.listItemBank.clear();
		pull(tab.pull);
		assertTrue(waitFor(() -> usr.listItemBank.size() == 3, 10000));
		assertEquals(5, usr.listItemBank.get(0).get("tvCount"));
		// The first pass types nothing and must take nothing out; the second takes 2, so the stack
		// of 5 becomes 3.
		for (String typed : new String[] { "", "2" }) {
			popupButton((ListView) tab.itemvs[0].viewThis.findViewById(R.id.lvRole), 0, R.id.btn_get);
			AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dlg).getView()).setText(typed);
			dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitMsg("从钱庄取出: 金創藥 (301) x2");
		pull(tab.pull);
		assertTrue(waitFor(() -> (Integer) usr.listItemBank.get(0).get("tvCount") == 3, 10000));

		tab.viewThis.findViewById(R.id.btn_biaoju).performClick();
		idle();
		pull(tab.pull);
		assertTrue(waitFor(() -> usr.listItemBiaoJu.size() == 3, 10000));
		assertEquals("李四", usr.listItemBiaoJu.get(1).get("tvPost"));
		// Taking escort row 1 removes it: the list shrinks from 3 to 2, and the old row 2 moves
		// up.
		popupButton((ListView) tab.itemvs[1].viewThis.findViewById(R.id.lvRole), 1, R.id.btn_get);
		waitMsg("从镖局取出第 1 件: 饅頭 (302)");
		pull(tab.pull);
		assertTrue(waitFor(() -> usr.listItemBiaoJu.size() == 2, 10000));
		assertEquals("王五", usr.listItemBiaoJu.get(1).get("tvPost"));
		usr.listItemInfo.clear();
		ClientSocket.get().CMD_CheckItem();
		// The items taken out reach the item list, bringing 301 and 302 to 4 each.
		assertTrue(waitFor(() -> count(usr.listItemOther, 301) == 4 && count(usr.listItemOther, 302) == 4, 10000));
	}

	@Test
	public void fightSkillBookAndXiaodianUploadsReachServer() {
		connectAndLogin("10006", "CARDPASS06");
		View v = action(1);
		// The values pair with ids by position: grid 5, speed 300, timeout 60, delay 100, NPC 7,
		// kungfu 4.
		String[] fight = { "5", "300", "60", "100", "7", "4" };
		int[] ids = { R.id.edtpkgrid, R.id.edtSpeed, R.id.edtTimeOut, R.id.edtDelay, R.id.edtNPC, R.id.edtKunfu };
		for (int i = 0; i < ids.length; i++)
			set(v, ids[i], fight[i]);
		((CheckBox) v.findViewById(R.id.chkFight)).setChecked(true);
		v.findViewById(R.id.btn_upload_pk).performClick();
		waitMsg("已设置 打点: 开启 武功 4 格 5 ");
		assertTrue(msgShown(" 延迟 100 速度 300 NPC 7 "));

		action(7).findViewById(R.id.btn_read_2).performClick();
		waitMsg("已设置 读技能书: 开启 技能 0 级别 2 书类 0");

		v = action(3);
		// This screen's fields start empty, so the first press fails.
		v.findViewById(R.id.btn_upload_xd_start).performClick();
		assertTrue(msgShown("上传失败"));
		set(v, R.id.edtPointNeed, "10");
		set(v, R.id.edtKunfu, "3");
		set(v, R.id.edtMaster, "2");
		set(v, R.id.edtTarget, "50");
		((RadioButton) v.findViewById(R.id.radio_1_0)).setChecked(true);
		v.findViewById(R.id.btn_upload_xd_start).performClick();
		waitMsg("已设置 消点: 开启 点数 10 武功 3 师傅 2 目标 50 类别 1/0");
	}

	/**
	 * Builds a packet the way the reader expects it. A 4-byte header holds the body length n, low
	 * byte first, with Cover.pack_check(n) in byte 2. The body follows: the command code, n again,
	 * then the GBK text. For a 6-byte text n is 10 and the frame is 14 bytes.
	 */
	private static byte[] frame(int cmd, String text) throws Exception {
		byte[] t = text.getBytes("GBK");
		int n = 4 + t.length;
		byte[] b = new byte[4 + n];
		b[0] = (byte) n;
		b[1] = (byte) (n >> 8);
		b[2] = Cover.pack_check(n);
		b[4] = (byte) cmd;
		b[5] = (byte) (cmd >> 8);
		b[6] = (byte) n;
		b[7] = (byte) (n >> 8);
		System.arraycopy(t, 0, b, 8, t.length);
		return b;
	}

	/** The reader on a connection of this test's own: a packet split across reads, a bad header, a closed peer. */
	@Test
	public void splitPacketBadHeaderAndLostConnection() throws Exception {
		launch();
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Hands ClientSocket an already connected socket, and accept gives the test the other
			// end to write raw bytes into.
			ClientSocket.get().start(new Socket(ss.getInetAddress(), ss.getLocalPort()));
			Socket peer = ss.accept();
			assertTrue(waitFor(() -> imgMan() == R.drawable.connected, 5000));
			OutputStream out = peer.getOutputStream();
			byte[] b = frame(Cover.CMD_CHAT_MSG, "分两次到达的消息");
			// The first 7 bytes stop inside the body, so nothing may show until the rest arrives
			// together with a second frame.
			out.write(b, 0, 7);
			out.flush();
			Thread.sleep(300);
			idle();
			assertFalse(msgShown("分两次到达的消息"));
			out.write(b, 7, b.length - 7);
			out.write(frame(Cover.CMD_CHAT_MSG, "第二条"));
			out.flush();
			waitMsg("分两次到达的消息");
			waitMsg("第二条");

			b = frame(Cover.CMD_CHAT_MSG, "头部错误");
			// Changing the check byte makes the header invalid; the client drops the connection
			// without showing the text.
			b[2]++;
			out.write(b);
			out.flush();
			assertTrue(waitFor(() -> imgMan() == R.drawable.connect_dis, 5000));
			assertFalse(ClientSocket.get().IsConnect());
			assertFalse(msgShown("头部错误"));
			assertEquals("连接断开", ((Button) menu(R.id.btnConnect)).getText().toString());
			peer.close();

			ClientSocket.get().start(new Socket(ss.getInetAddress(), ss.getLocalPort()));
			peer = ss.accept();
			assertTrue(waitFor(() -> imgMan() == R.drawable.connected, 5000));
			// Closing the peer side ends the stream, and the client reports this as the server
			// closing the connection.
			peer.close();
			assertTrue(waitFor(() -> imgMan() == R.drawable.connect_dis, 5000));
			assertFalse(ClientSocket.get().IsConnect());
			waitMsg("连接已断开: 服务器已关闭连接");
		}
	}
}
