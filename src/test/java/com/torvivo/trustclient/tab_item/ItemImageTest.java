package com.torvivo.trustclient.tab_item;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.torvivo.trustclient.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

		// second time: from the cache, at once, without the web, and leaving no file open
		ItemImage again = new ItemImage(RuntimeEnvironment.getApplication());
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			again.showImg("http://nohost.example/jpg/", 201);
		assertNotNull(again.getDrawable());
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	/**
	 * A server of this test's own, answering after 300 ms: "/jg9001.jpg" and "/jg9002.jpg" with their
	 * names, "/jg9003.jpg" with a chunked body cut off part way.
	 */
	@Test
	public void overlappingAndCutDownloadsEachKeepTheirOwnCacheFile() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				while (true) {
					try (Socket s = ss.accept()) {
						String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ")[1];
						Thread.sleep(300);
						String body = path.substring(1), head = "HTTP/1.1 200 OK\r\nConnection: close\r\n";
						s.getOutputStream().write((path.contains("9003")
								? head + "Transfer-Encoding: chunked\r\n\r\n20\r\n" + body
								: head + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
					} catch (Exception e) {
						return;
					}
				}
			}).start();
			String url = "http://127.0.0.1:" + ss.getLocalPort() + "/";
			ItemImage img = new ItemImage(RuntimeEnvironment.getApplication());
			img.showImg(url, 9001);
			img.showImg(url, 9002);
			img.showImg(url, 9003);
			File dir = new File(Environment.getExternalStorageDirectory(), "tclient/idata");
			for (int n : new int[] { 9001, 9002 }) {
				File f = new File(dir, String.valueOf(n ^ 0x33EC));
				assertTrue(n + " cached", waitFor(f::exists, 10000));
				byte[] b = Files.readAllBytes(f.toPath());
				for (int i = 0; i < b.length; i++)
					b[i] ^= 0x9E;
				assertEquals("jg" + n + ".jpg", new String(b));
			}
			assertTrue(waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertFalse(new File(dir, String.valueOf(9003 ^ 0x33EC)).exists());
		}
	}

	@Test
	public void unreachablePictureGivesFailureToast() {
		ItemImage img = new ItemImage(RuntimeEnvironment.getApplication());
		img.showImg("http://nohost.example/jpg/", 202);
		assertTrue(waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(img.getDrawable());
	}
}
