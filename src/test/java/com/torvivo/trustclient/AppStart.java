/*
 * Runs the app once with the server from startServer and prints every visible text view of the
 * splash and main windows to standard output, one "id: text" line each. print walks the view tree
 * depth first. It skips any view that is not shown, together with its children, and any empty
 * text.
 */
package com.torvivo.trustclient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: runs the app as Android would (launcher activity from the manifest, its loader thread,
 * then MainActivity) with the trust server stand-in running, and prints the texts the screens show.
 * Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		startServer();
		launch();
		System.out.println("== SplashActivity ==");
		print(SplashActivity.get().getWindow().getDecorView());
		System.out.println("== MainActivity (left drawer " + (main.side_drawer.isMenuShowing() ? "open" : "closed") + ") ==");
		print(main.getWindow().getDecorView());
	}

	private void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() == View.NO_ID ? "" : main.getResources().getResourceEntryName(v.getId());
			System.out.println(name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
