/*
 * Shows the start-up screen with the app's version and creates TrustManager with this activity's
 * handler. It then runs TrustManager init on a worker thread and opens MainActivity when init
 * returns. The handler is the way back to the UI thread: what 100 appends a log line, 200 opens
 * MainActivity and finishes this screen, and 300 runs init again. Other code reaches logText
 * through the static get().
 */
package com.torvivo.trustclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

public class SplashActivity extends Activity {	
	private final String TAG = "SplashActivity";
	private final boolean DEBUG=false;
    private boolean bInited = false;    
    /**
     * Set in onCreate, so get() returns null until the first onCreate has run.
     */
    private static SplashActivity pSplash = null;
	public TextView tvLogText;
	public ProgressDialog progressDialog;
    public Handler handler = new Handler() 
    {
    	@Override  
    	public void handleMessage(Message msg) 
    	{  
    		super.handleMessage(msg);
    		// Text is appended only here, on the handler's thread, so other threads never touch
    		// the TextView.
    		if(msg.what==100){
    			tvLogText.append("\n"+msg.obj.toString());
    		}
    		if(msg.what==200){
                Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class); 
                startActivity(mainIntent);           
                SplashActivity.this.finish();
    		}
    		if(msg.what==300){
    			TrustManager.get().init();
    		}
    	};  
    };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		pSplash=this;		
		setContentView(R.layout.activity_splash);
		tvLogText =(TextView)findViewById(R.id.tvLogText);
		//获得包管理器
		    PackageManager packageManager = getPackageManager();
		  
		    //获得PackageInfo 类,该类用来装载获取的一些相关信息
		    PackageInfo pi;
		    try {
		        //第一个参数是包名,0表示是获取版本信息
		        pi = packageManager.getPackageInfo("com.torvivo.trustclient", 0);
		        TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
		        versionNumber.setText("Version " + pi.versionName);
		 
		    } catch (Exception e) {
		        e.printStackTrace(); 
		    } 
		// TrustManager receives the handler before init starts, so it can post messages back
		// during init.
		TrustManager.get().Create(getApplicationContext(),handler);	
        new Thread(new Runnable(){              
            public void run() {  
            	// Lets this worker thread host a Looper, and Looper.loop then keeps the thread
            	// processing its queue after MainActivity is started.
            	Looper.prepare();
            	TrustManager.get().init();     
                Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class); 
                startActivity(mainIntent);
                SplashActivity.this.finish();
                Looper.loop();
            }              
        }).start(); 
		// Handler messages are processed only after onCreate returns, so this starting text always
		// comes before any appended log line.
		tvLogText.setText("正在启动 ...");
	} 
	public static SplashActivity get(){
		return pSplash;
	}
	public void logText(String text){
		if(handler!=null){
			// Queued to the handler, so logText may be called from any thread.
			Message msg = new Message();
			msg.what = 100;
			msg.obj=text;
			handler.sendMessage(msg);
		}
	}
}
