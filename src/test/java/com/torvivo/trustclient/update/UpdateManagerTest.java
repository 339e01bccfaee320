package com.torvivo.trustclient.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.torvivo.trustclient.AppTestBase;
import com.torvivo.trustclient.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class UpdateManagerTest extends AppTestBase {

	private AlertDialog newDialog(AlertDialog before) {
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && d[0] != null && d[0].isShowing(), 10000);
		return d[0];
	}

	@Test
	public void newerVersionOfferedAndApkHandedToInstaller() throws Exception {
		startServer();
		launch();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.side_drawer.findViewById(R.id.btnUpdateLeft).performClick();
		AlertDialog offer = newDialog(before);
		assertNotNull("newer version.xml must be offered", offer);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tclient/version.xml").isFile());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog progress = newDialog(offer);
		assertNotNull("download progress dialog", progress);
		ProgressBar pb = progress.findViewById(R.id.pbDownload);
		Intent[] view = new Intent[1];
		assertTrue("apk handed to the installer", waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					view[0] = i;
			return view[0] != null;
		}, 10000));
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "tclient/trustclient.apk");
		assertEquals(apk.getAbsolutePath(), view[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/web/client/trustclient.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(100, pb.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sameVersionSaysNewest() {
		startServer();
		launch();
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.side_drawer.findViewById(R.id.btnUpdate).performClick();
		assertTrue(waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedFetchSaysSo() {
		startServer();
		launch();
		UpdateManager.get().init(main).showDownDialog("http://nohost.example/client/version.xml", "tclient", "version.xml");
		assertTrue(waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
