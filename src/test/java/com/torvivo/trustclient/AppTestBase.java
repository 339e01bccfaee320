/*
 * Base for the Robolectric tests. launch starts the manifest's launcher activity, waits for the
 * activity that one starts, and builds MainActivity from that intent. The helpers then press the
 * app's own views. Work that the socket threads post to the main looper runs only when a helper
 * idles the looper, so every wait goes through waitFor, which idles before each check. launch must
 * come before any helper that reads main.
 */
package com.torvivo.trustclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvivo.stub.TrustServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Starts the app the way Android does: the manifest's launcher activity, its loader thread, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity main;
	protected ActivityController<MainActivity> mainController;

	protected static void startServer() {
		TrustServer.startOnce();
	}

	protected MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launcher);
		Class<? extends Activity> first;
		try {
			first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// setup takes the activity through create, start and resume.
		Robolectric.buildActivity(first, launcher).setup();
		ShadowApplication shadowApp = shadowOf(app);
		Intent[] next = new Intent[1];
		// Polls for up to 20 s, because the launcher's loader thread starts MainActivity later;
		// the one-element array lets the lambda hand back the intent it took.
		waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null, 20000);
		assertNotNull("the launcher activity started nothing", next[0]);
		mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		main = mainController.get();
		idle();
		return main;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round idles the main looper, checks cond, then sleeps 20 ms. cond is therefore checked
	 * at least once, and once more just after the deadline. An interrupt ends the wait as a
	 * failure.
	 */
	protected boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper's tasks due within the next ms milliseconds of its clock. */
	protected void idleFor(long ms) {
		// The looper's clock advances as well, so tasks posted with a delay run without any real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view id of the left drawer (account, connect and register panels). */
	protected View menu(int id) {
		// Searches only the drawer's menu view, so an id outside it gives null.
		return main.dv.sMenu.findViewById(id);
	}

	/** Types text into the left drawer's EditText id. */
	protected void type(int id, String text) {
		((EditText) menu(id)).setText(text);
	}

	/** Whether a line of the message tab contains part. */
	protected boolean msgShown(String part) {
		for (HashMap<String, Object> m : Tab_msg.get().pListInfo)
			if (String.valueOf(m.get("tvValue")).contains(part))
				return true;
		return false;
	}

	/** Waits up to 10 s for a message tab line containing part, failing without one. */
	protected void waitMsg(String part) {
		assertTrue("no message " + part, waitFor(() -> msgShown(part), 10000));
	}

	/** Starts the server stand-in and the app, then presses Connect and waits for the connection. */
	protected void connect() {
		startServer();
		launch();
		menu(R.id.btnConnect).performClick();
		assertTrue(waitFor(() -> ClientSocket.get().IsConnect(), 10000));
	}

	/** Connects, logs in with account and pass, and waits for the login success line. */
	protected void connectAndLogin(String account, String pass) {
		connect();
		type(R.id.edtAccount, account);
		type(R.id.edtUserPass, pass);
		menu(R.id.btnLogin).performClick();
		waitMsg("登录成功: 帐号 " + account);
	}

	/** Opens row row of the action tab as a tap does and returns its screen. */
	protected View action(int row) {
		// Taps the action tab first so that its list exists, then clicks row with the view the
		// adapter builds for it; the returned screen is that row's viewThis.
		main.findViewById(R.id.tab5_lay).performClick();
		idle();
		ListView lv = (ListView) Tab_action.get().viewThis.findViewById(R.id.listViewFuns);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		idle();
		return Tab_action.get().itemvs[row].viewThis;
	}

	/** Sets the text of the EditText id inside view v. */
	protected static void set(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/** Drags a finger over the view by dy pixels (positive: down) and lifts it. */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Presses at (100,200), moves in eight steps 10 ms apart, and lifts at 90 ms; with dy 400
		// the moves reach y 250, 300 and so on up to 600.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 8, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}
}
