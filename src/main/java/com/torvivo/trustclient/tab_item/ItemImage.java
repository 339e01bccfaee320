/*
 * Shows a picture in an ImageView and keeps a local copy in the tclient/idata folder under
 * external storage. showImg builds the remote and local names from a picture number. It loads the
 * local file at once if it exists; otherwise getPicture fetches it on a new thread, writing every
 * byte XORed with bKey. getPicture then posts to the handler, which runs setImg on the handler's
 * thread to read the file, XOR it back and decode it.
 */
package com.torvivo.trustclient.tab_item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ItemImage extends ImageView
{
	private final boolean DEBUG = false;
    private String TAG = "ItemImage";
    private String imgUrl;
    private String imgFileNameRemote;
    private String imgFileNameLocal;
    private Context mContext;
    private final static int LOAD_SUCCESS = 1; //加载成功
    private final static int LOAD_ERROR = -1; //加载失败	
    public File sdcard;
    private String dirImg;
    private String dirSD;
    /**
     * XOR with the same key twice restores a byte, so the masking in getPicture is undone in
     * setImg; both must use this one value or cached files stop decoding.
     */
    private final byte bKey = (byte)0x9E;
    
    /**
     * Built with no Looper argument, so it runs on the thread that created this view; that lets
     * the download thread hand setImg back to it.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    		case LOAD_SUCCESS:
    			setImg();
    			break;
    		case LOAD_ERROR:
    			Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
    			break;
    		}
    	};
    };
    
    public ItemImage(Context context)
    {
    	super(context);
    	sdcard = Environment.getExternalStorageDirectory();
        dirImg = "idata";
        dirSD = sdcard + "/tclient/" + dirImg + "/";
    	mContext = context;
    }   

    public ItemImage(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	sdcard = Environment.getExternalStorageDirectory();
        dirImg = "idata";
        dirSD = sdcard + "/tclient/" + dirImg + "/";
    	mContext = context;
    }
    
    public ItemImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
    	super(context, attrs, defStyleAttr);
    	sdcard = Environment.getExternalStorageDirectory();
        dirImg = "idata";
        dirSD = sdcard + "/tclient/" + dirImg + "/";
    	mContext = context;
    }
    
    /**
     * Reads the whole file named by imgFileNameLocal into one buffer sized by available(), unmasks
     * each byte and decodes the result; an empty or absent file leaves the current image
     * unchanged.
     */
    public void setImg()
    {
       	File tempSaveFile = new File(dirSD, imgFileNameLocal);
       	FileInputStream fis = null;
		try {
			fis = new FileInputStream(tempSaveFile);
			byte [] buff = null;
			try {
				int len = fis.available();
				if (len > 0)
					buff = new byte [len];
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (buff != null)
			{
				try
				{
				   	int len = fis.read(buff);
				   	if(len > 0)
				   	{
				   	   int nLen = 0;
		    	       for (byte b:buff)
		    	       {
		    	    	  buff[nLen++] = (byte) ((b) ^ bKey);
		    	       }
				   	   // decodeByteArray returns null for bytes that are not a decodable image.
				   	   Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, nLen);
				       setImageBitmap(bm);
				   	}
				}
			    catch (IOException e)
			    {
			    	e.printStackTrace();
			    }
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    public void showImg(String url, int nImg)
    {
    	imgUrl = url;
    	// For nImg 5 the remote name is jg5.jpg and the local name is 5 ^ 0x33EC = 13289.
    	imgFileNameRemote = "jg" + String.valueOf(nImg) + ".jpg";
    	imgFileNameLocal = String.valueOf(nImg ^ 0x33EC);
    	// The download works on these copies: a later showImg changes the fields meanwhile.
    	final String remote = imgUrl + imgFileNameRemote, local = imgFileNameLocal;
    	
		// A cached file is shown on the calling thread with no network use; only a miss starts a
		// download.
		if(existed())
	   	{		
	   		setImg();
	   	}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					getPicture(remote, local);
				}
			}).start();
		}
    }
    
    private boolean existed()
	{
		File dirPath = new File(sdcard, "/tclient/" + dirImg + "/");
		// Creates the cache folder before any download, so getPicture can open its
		// FileOutputStream there.
		dirPath.mkdirs();
		File file = new File(dirSD, imgFileNameLocal);		
		if (file.exists())
		{
			return true;
		}
		return false;
	}
	
	private void getPicture(String remote, String local)
	{
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(dirSD, local);
		try
		{
			URL imgUrlStr = new URL(remote);
			HttpURLConnection conn;
		    conn = (HttpURLConnection) imgUrlStr.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200 writes no file and posts no message, so the view keeps its
			// old image.
			if (conn.getResponseCode() == 200)
			{
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buff = new byte [1024];
				int len;			
				// 写入输出流
				while ((len = is.read(buff)) != -1)
				{
					for (int i = 0; i < len; i++)
					{
						buff[i] = (byte) ((buff[i]) ^ bKey);
					}
					fos.write(buff, 0, len);
				}
				fos.flush();			
				// Posted only after the whole body has been written and flushed.
				handler.sendEmptyMessage(LOAD_SUCCESS);
			}
	
		} catch (Exception e)
		{
			// A download cut off part way leaves no file, so the next showImg fetches it again.
			if (fos != null)
				file.delete();
			handler.sendEmptyMessage(LOAD_ERROR);
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			} catch (Exception e)
			{
				// A failed close also reports LOAD_ERROR, so one download can post both
				// LOAD_SUCCESS and LOAD_ERROR.
				handler.sendEmptyMessage(LOAD_ERROR);
				e.printStackTrace();
			}
		}
	}
}
