package com.torvivo.trustclient.tab_item;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.torvivo.trustclient.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ItemImageTest extends AppTestBase {

	@Test
	public void pictureDownloadedOnceCachedXoredAndShownFromCache() throws Exception {
		startServer();
		ItemImage img = new ItemImage(RuntimeEnvironment.getApplication());
		img.showImg("http://images.example/jpg/", 201);
		assertTrue("picture shown", waitFor(() -> img.getDrawable() != null, 10000));
		assertEquals(32, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		File cache = new File(Environment.getExternalStorageDirectory(), "tclient/idata/" + (201 ^ 0x33EC));
		byte[] web = Files.readAllBytes(new File("stubs/web/jpg/jg201.jpg").toPath());
		byte[] cached = Files.readAllBytes(cache.toPath());
		assertEquals(web.length, cached.length);
		for (int i = 0; i < web.length; i++)
			assertEquals((byte) (web[i] ^ 0x9E), cached[i]);

		// second time: from the cache, at once, without the web
		ItemImage again = new ItemImage(RuntimeEnvironment.getApplication());
		again.showImg("http://nohost.example/jpg/", 201);
		assertNotNull(again.getDrawable());
	}

	@Test
	public void unreachablePictureGivesFailureToast() {
		ItemImage img = new ItemImage(RuntimeEnvironment.getApplication());
		img.showImg("http://nohost.example/jpg/", 202);
		assertTrue(waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(img.getDrawable());
	}
}
