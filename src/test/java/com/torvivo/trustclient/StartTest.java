package com.torvivo.trustclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, the main screen's tabs and drawers, the first Back press. */
public class StartTest extends AppTestBase {
	private static final int[] TABS = { R.id.tab1_lay, R.id.tab2_lay, R.id.tab3_lay, R.id.tab4_lay, R.id.tab5_lay };
	private static final int[] LABELS = { R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv, R.id.tab4_tv, R.id.tab5_tv };

	@Test
	public void launchUnpacksDataLoadsTablesAndAccountsThenOpensMain() {
		SQLiteDB db = new SQLiteDB(RuntimeEnvironment.getApplication());
		ClientUser saved = new ClientUser();
		saved.UserID = 9101;
		saved.Account = "launch9101";
		db.add(saved);
		db.closeDB();

		launch();
		SplashActivity splash = SplashActivity.get();
		assertTrue(splash.isFinishing());
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());
		String log = splash.tvLogText.getText().toString();
		for (String step : new String[] { "正在启动", "检查资料", "加载武功", "加载物品1", "加载物品2", "加载用户", "初始化 ...完成!" })
			assertTrue(step + " missing in: " + log, log.contains(step));
		File dir = new File(Environment.getExternalStorageDirectory(), "tclient");
		for (String f : new String[] { "data.zip", "KFname.dat", "Item3.dat", "Item4.dat" })
			assertTrue(f, new File(dir, f).isFile());
		assertTrue(Item.get().IsLoadOK());
		assertFalse(Item.get().mapKunfu.isEmpty());
		assertFalse(Item.get().mapItem.isEmpty());
		assertTrue(TrustManager.get().strAccounts.contains("launch9101"));
		assertSame(main, MainActivity.get());
	}

	/** An archive with a folder entry, as archives commonly have: the files after it are written too. */
	@Test
	public void unzipMakesFolderEntriesAndWritesTheFilesAfterThem() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "data.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String e : new String[] { "d/", "d/KFname.dat", "Item3.dat" }) {
				z.putNextEntry(new ZipEntry(e));
				z.write(e.endsWith("/") ? new byte[0] : e.getBytes());
			}
		}
		assertTrue(Item.Unzip(zip.getPath(), dir.getPath() + "/"));
		assertEquals("d/KFname.dat", new String(Files.readAllBytes(new File(dir, "d/KFname.dat").toPath())));
		assertEquals("Item3.dat", new String(Files.readAllBytes(new File(dir, "Item3.dat").toPath())));
	}

	@Test
	public void tabsSwitchContentAndHighlight() {
		launch();
		String[] names = { "消息", "角色", "物品", "钱庄", "功能" };
		for (int i = 0; i < 5; i++)
			assertEquals(names[i], label(i).getText().toString());
		assertEquals(R.drawable.tab_main_press, bg(0));
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			int old = (i + 4) % 5;
			main.findViewById(TABS[i]).performClick();
			idle();
			assertEquals(R.drawable.tab_main_press, bg(i));
			assertEquals(R.drawable.tab_main_normal, bg(old));
			for (int j = 0; j < 5; j++)
				if (main.fragments[j] != null)
					assertEquals("tab " + j + " after " + i, j == i, main.fragments[j].isVisible());
		}
	}

	/** Recreated, as on rotation, the screen builds its tabs anew and holds none of the old ones. */
	@Test
	public void recreatedMainShowsItsTabsAgain() {
		launch();
		for (int i : new int[] { 1, 2, 3, 4 })
			main.findViewById(TABS[i]).performClick();
		idle();
		main = mainController.recreate().get();
		idle();
		assertSame(main, MainActivity.get());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.content_layout)).getChildCount());
		main.findViewById(TABS[2]).performClick();
		idle();
		assertTrue(main.fragments[2].isVisible());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.content_layout)).getChildCount());
	}

	@Test
	public void drawersOpenAndCloseFromTheImages() {
		launch();
		assertTrue(main.side_drawer.isMenuShowing());
		assertTrue(main.findViewById(R.id.btnConnect).isShown());
		main.findViewById(R.id.imgMan).performClick();
		assertFalse(main.side_drawer.isMenuShowing());
		assertFalse(main.findViewById(R.id.btnConnect).isShown());
		main.findViewById(R.id.imgReg).performClick();
		assertTrue(main.side_drawer.isSecondaryMenuShowing());
		assertTrue(main.findViewById(R.id.btnRegist).isShown());
		main.findViewById(R.id.imgReg).performClick();
		assertFalse(main.side_drawer.isSecondaryMenuShowing());
		assertFalse(main.findViewById(R.id.btnRegist).isShown());
	}

	@Test
	public void firstBackPressWarns() {
		launch();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	private TextView label(int i) {
		return (TextView) main.findViewById(LABELS[i]);
	}

	private int bg(int i) {
		return shadowOf(label(i).getBackground()).getCreatedFromResId();
	}
}
