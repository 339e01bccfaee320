/*
 * Drives the action tab's screens through AppTestBase. It opens each row, then types values,
 * presses the upload buttons and reads the message tab for what the server reported. Failure lines
 * pile up in the message tab during one test, so the expected count of failure lines rises from 1
 * to 4 as each screen's bad input is tried. The after step closes ClientSocket, so the next test
 * starts unconnected.
 */
package com.torvivo.trustclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/** The action tab's screens and their uploads, against the stand-in. */
public class ActionScreensTest extends AppTestBase {

	@After
	public void disconnect() {
		ClientSocket.get().UnInit();
	}

	/**
	 * Counts message tab lines whose tvValue contains part; a missing value is read as the text
	 * "null".
	 */
	private int msgCount(String part) {
		int n = 0;
		for (HashMap<String, Object> m : Tab_msg.get().pListInfo)
			if (String.valueOf(m.get("tvValue")).contains(part))
				n++;
		return n;
	}

	private static void check(View v, int id) {
		((CheckBox) v.findViewById(id)).setChecked(true);
	}

	@Test
	public void eachRowOpensItsScreen() {
		launch();
		// The buttons are listed in row order, so row i must show buttons[i].
		int[] buttons = { R.id.btn_upload_mov, R.id.btn_upload_pk, R.id.btn_upload_rubbish, R.id.btn_upload_xd_start,
				R.id.btn_upload_zx, R.id.btn_upload_liandan, R.id.btn_work_start, R.id.btn_read_2 };
		for (int row = 0; row < 8; row++) {
			action(row);
			View content = Tab_action.get().viewThis.findViewById(R.id.content_layout);
			View b = content.findViewById(buttons[row]);
			assertNotNull("row " + row, b);
			assertTrue("row " + row, b.isShown());
		}
	}

	@Test
	public void uploadsSendTheTypedValues() {
		connectAndLogin("10005", "CARDPASS05");

		// A field that is not a number: the failure line, and nothing reaches the server before the next upload
		View v = action(0);
		set(v, R.id.edtMap, "3");
		set(v, R.id.edtX, "");
		set(v, R.id.edtY, "67");
		// The empty X field fails to parse and gives one failure line. The later assertion shows
		// that no move was reported, only the birthplace packet sent after it.
		v.findViewById(R.id.btn_upload_mov).performClick();
		assertEquals(1, msgCount("上传失败"));
		v.findViewById(R.id.btn_go_birth).performClick();
		waitMsg("已设置 回出生地");
		assertEquals(0, msgCount("移动") + msgCount("数据包"));
		set(v, R.id.edtX, "45");
		v.findViewById(R.id.btn_upload_mov).performClick();
		waitMsg("已设置 移动: 地图 3 坐标 (45,67)");

		v = action(2);
		check(v, R.id.chk_save_list);
		set(v, R.id.edtsave, "00301 金创药\n0030x");
		// The fifth character of the second line is not a digit, so the whole list is refused.
		v.findViewById(R.id.btn_upload_savelist).performClick();
		assertEquals(2, msgCount("上传失败"));
		set(v, R.id.edtsave, "00301 金创药\n00303 清水");
		v.findViewById(R.id.btn_upload_savelist).performClick();
		waitMsg("已设置 保留物品: 开启 2 项 [301, 303]");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tclient/SaveItem.txt").exists());
		set(v, R.id.edtsave, "");
		// The loaded text gains a final newline, because the loader appends one after every line
		// it reads.
		v.findViewById(R.id.btn_load_save_file).performClick();
		assertEquals("00301 金创药\n00303 清水\n", ((EditText) v.findViewById(R.id.edtsave)).getText().toString());

		v = action(5);
		check(v, R.id.chkLiandanStart);
		((RadioButton) v.findViewById(R.id.radio_3_2)).setChecked(true);
		Spinner level = (Spinner) v.findViewById(R.id.spLevel);
		assertEquals(3, level.getAdapter().getCount());
		level.setSelection(2);
		check(v, R.id.chk_ld_quan);
		check(v, R.id.chk_ld_source_bank);
		v.findViewById(R.id.btn_upload_liandan).performClick();
		waitMsg("已设置 炼金: 开启 类别 1 等级 2 自动交易 0 自动拳 1 钱庄原料 1 摊位原料 0");

		v = action(4);
		// With its fields left empty this upload also fails, giving the third failure line.
		v.findViewById(R.id.btn_upload_zx).performClick();
		assertEquals(3, msgCount("上传失败"));
		check(v, R.id.chk_miji);
		check(v, R.id.chk_auto_feth_mj);
		set(v, R.id.edtMiJi, "123");
		v.findViewById(R.id.btn_upload_miji).performClick();
		waitMsg("已设置 秘籍: 开启 编号 123 自动领取 1 精游 0");
		set(v, R.id.edtZXOffline, "17");
		v.findViewById(R.id.btnUpLoadOffline).performClick();
		waitMsg("已设置 离线武功: 开启 17");

		// The rubbish list is saved before its upload and read back as typed
		v = action(6);
		set(v, R.id.edtrubbish, "00202 鐵礦\n\n00203 棉花");
		// The blank middle line makes this upload fail, giving the fourth failure line.
		v.findViewById(R.id.btn_upload).performClick();
		assertEquals(4, msgCount("上传失败"));
		set(v, R.id.edtrubbish, "00202 鐵礦");
		v.findViewById(R.id.btn_upload).performClick();
		waitMsg(" 存放 0 方式 0 垃圾 1 项 [202]");
		set(v, R.id.edtrubbish, "");
		v.findViewById(R.id.btnRead).performClick();
		assertEquals("00202 鐵礦\n", ((EditText) v.findViewById(R.id.edtrubbish)).getText().toString());
		assertEquals(0, msgCount("数据包"));
	}
}
