/*
 * Runs a version check and self-update in two round trips, passing between worker threads and the
 * main thread through mHandler. showDownDialog fetches version.xml on a worker thread and
 * readVersion stores its code, name and APK url in fields. CHECK_OK then makes checkVersion
 * compare them on the main thread. Accepting the dialog starts downloadApk, whose worker posts
 * progress and then DOWN_OVER so installApk can hand the file to the system installer. init must
 * run first, since it sets the context and creates mHandler.
 */
package com.torvivo.trustclient.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivo.trustclient.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the update server's version.xml and installs a newer client:
 * <update><versionCode>2</versionCode><versionName>1.1</versionName><url>http://.../x.apk</url></update>
 * The downloads go to external storage under dir, the UI runs on the main thread.
 */
public class UpdateManager {

	/**
	 * One shared instance; each init call replaces its context and handler.
	 */
	private static UpdateManager UM = new UpdateManager();
	private Context mContext;
	private Handler mHandler;
	private String  strDir;
	private int     nNewCode;
	private String  strNewName;
	private String  strApkUrl;
	private AlertDialog dlgDown;
	private ProgressBar pbDownload;
	private TextView    tvProgress;

	private final static int CHECK_OK    = 1;
	private final static int CHECK_ERROR = 2;
	private final static int DOWN_UPDATE = 3;
	private final static int DOWN_OVER   = 4;
	private final static int DOWN_ERROR  = 5;
	private final static String APK_TYPE = "application/vnd.android.package-archive";

	public static UpdateManager get()
	{
		return UM;
	}

	public UpdateManager init(Context context)
	{
		mContext = context;
		// Bound to the main looper, so the toasts, dialogs and progress updates sent from the
		// download threads all run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case CHECK_OK:
					checkVersion();
					break;
				case CHECK_ERROR:
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
					break;
				case DOWN_UPDATE:
					// pbDownload and tvProgress already exist here, because downloadApk creates
					// them before its thread can post DOWN_UPDATE.
					pbDownload.setProgress(msg.arg1);
					tvProgress.setText(msg.arg1 + "%");
					break;
				case DOWN_OVER:
					dlgDown.dismiss();
					installApk((File)msg.obj);
					break;
				case DOWN_ERROR:
					dlgDown.dismiss();
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		return this;
	}

	/**
	 * Fetches url into dir/file on a worker thread, then compares its version with the installed one.
	 */
	public void showDownDialog(final String url, final String dir, final String file)
	{
		// download reads strDir, so it must be set before the thread starts; the later APK
		// download reuses the same folder.
		strDir = dir;
		new Thread(new Runnable() {
			public void run() {
				try {
					File fXml = download(url, file, false);
					readVersion(fXml);
					mHandler.sendEmptyMessage(CHECK_OK);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CHECK_ERROR);
				}
			}
		}).start();
	}

	private File download(String url, String file, boolean bProgress) throws Exception
	{
		File dirPath = new File(Environment.getExternalStorageDirectory(), strDir);
		dirPath.mkdirs();
		File fOut = new File(dirPath, file);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection must open within 5 s, and each read may wait at most 10 s. Any status
		// other than 200 throws, which the callers turn into an error toast.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != 200)
			throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
		int nTotal = conn.getContentLength();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(fOut);
		try {
			byte[] buff = new byte[4096];
			int len, nRead = 0;
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
				nRead += len;
				// The progress is a percent of bytes read so far: 2048 of 8192 gives 25. Only the
				// APK download asks for it, and an unknown length (-1 from getContentLength) posts
				// nothing.
				if (bProgress && nTotal > 0)
					mHandler.obtainMessage(DOWN_UPDATE, nRead * 100 / nTotal, 0).sendToTarget();
			}
		} finally {
			is.close();
			fos.close();
		}
		return fOut;
	}

	private void readVersion(File fXml) throws Exception
	{
		// Cleared first, so values from an earlier check never survive a file that lacks a tag.
		nNewCode = 0;
		strNewName = null;
		strApkUrl = null;
		FileInputStream fis = new FileInputStream(fXml);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fis, "UTF-8");
			// The three tags are taken wherever they stand in the document, and a later tag of the
			// same name overwrites the earlier one. A versionCode that is not an int throws.
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				String tag = parser.getName();
				if ("versionCode".equals(tag))
					nNewCode = Integer.parseInt(parser.nextText().trim());
				else if ("versionName".equals(tag))
					strNewName = parser.nextText().trim();
				else if ("url".equals(tag))
					strApkUrl = parser.nextText().trim();
			}
		} finally {
			fis.close();
		}
		// A file without a nonzero versionCode, or without a url, counts as a failed check.
		if (nNewCode == 0 || strApkUrl == null)
			throw new Exception("version.xml incomplete");
	}

	private void checkVersion()
	{
		int nCurCode = 0;
		try {
			// If the lookup fails, the current code stays 0, so any positive new code offers the
			// update.
			nCurCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a strictly higher code offers the update: with version 2 installed, a server code
		// of 2 shows the up-to-date toast and a code of 3 shows the dialog.
		if (nNewCode <= nCurCode) {
			Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(mContext)
			.setTitle("版本更新")
			.setMessage("发现新版本 " + strNewName + "，是否下载更新？")
			.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadApk();
				}
			})
			.setNegativeButton("以后再说", null)
			.show();
	}

	private void downloadApk()
	{
		View v = View.inflate(mContext, R.layout.update_process, null);
		pbDownload = (ProgressBar) v.findViewById(R.id.pbDownload);
		tvProgress = (TextView) v.findViewById(R.id.tvProgress);
		// The dialog is not cancelable, so it closes only on DOWN_OVER or DOWN_ERROR.
		dlgDown = new AlertDialog.Builder(mContext)
			.setTitle("正在下载")
			.setView(v)
			.setCancelable(false)
			.show();
		// The file takes the last path segment of the url as its name, so ".../x.apk" is saved as
		// x.apk in the same folder.
		final String url = strApkUrl;
		new Thread(new Runnable() {
			public void run() {
				try {
					File fApk = download(url, url.substring(url.lastIndexOf('/') + 1), true);
					mHandler.obtainMessage(DOWN_OVER, fApk).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}).start();
	}

	private void installApk(File fApk)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(fApk), APK_TYPE);
		// Needed because mContext need not be an Activity, and starting an activity from another
		// kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
