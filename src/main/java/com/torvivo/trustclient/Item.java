/*
 * Prepares and indexes the client's data at startup. Load first re-extracts the bundled data.zip
 * asset into tclient on external storage, then parses KFname.dat and two item files into in-memory
 * maps. CheckFiles copies the asset through assetsCopyData and expands it with Unzip, so the .dat
 * files exist before loadKF and loadItems read them. The maps are then read through the GetItem,
 * GetItemClass, GetItemName, GetItemDescription and GetKunFuName lookups. The constructor records
 * the newest instance in a static field that get() returns, and stores resources statically for
 * assetsCopyData.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Item 
{
	public File               sdcard;
	
	private final boolean     DEBUG=false;
	private final String      TAG="Item";
	
	/**
	 * Name table from KFname.dat, keyed by the numeric ID written as a decimal string.
	 */
	HashMap<String,String>    mapKunfu=new HashMap<String,String>();
	/**
	 * Item definitions by decoded ID. A later record with the same ID replaces the earlier one, so
	 * Item4.dat wins over Item3.dat.
	 */
	HashMap<Integer,JYItem>   mapItem=new HashMap<Integer,JYItem>();
	private boolean           bLoadOK=false;
	private static Item       item=null;
	private static Resources  resources=null;
	private static Context    context=null;
	
	/**
	 * Each construction replaces the static instance and context, so get() returns the most recent
	 * one; before any is built, get() returns null.
	 */
	public Item(Context ctx)
	{
		sdcard = Environment.getExternalStorageDirectory();
		context=ctx;
		item=this;
		
		resources = context.getResources();
	}
	
	public static Item get()
	{
		return item;
	}
	
	public boolean IsLoadOK()
	{
		return bLoadOK;
	}
	
	/**
	 * The steps must run in this order because the .dat files read below come from the archive
	 * CheckFiles extracts. SplashActivity.get() must be non-null. bLoadOK becomes true whatever
	 * the steps find, since Load ignores CheckFiles' result and the loaders return nothing.
	 */
	public boolean Load()
	{
		SplashActivity.get().logText("检查资料...");
		CheckFiles();
		
		SplashActivity.get().logText("加载武功...");
		loadKF();
		
		SplashActivity.get().logText("加载物品1...");
		loadItems("/tclient/Item3.dat");

		SplashActivity.get().logText("加载物品2...");
		loadItems("/tclient/Item4.dat");
		
		bLoadOK=true;
		return bLoadOK;
	}
	
	/**
	 * Reads nothing from external storage: it deletes dir/szFileName and writes the data.zip asset
	 * to dir+szFileName. dir must end with a separator because the destination is built by string
	 * concatenation, e.g. "/x/tclient/" + "data.zip".
	 */
	public boolean copyFromSDcard(String dir,String szFileName)
	{
		boolean bok=false;
		File file=new File(dir,szFileName);
		if(file.exists())
			file.delete();
		
		if(!file.exists())
		{
	    	if(this.assetsCopyData("data.zip",(dir+szFileName)))
			{
				bok=true;
			}
    	}
		
		return bok;
	}
	
	/**
	 * Runs on every Load, so the archive is recopied and re-extracted over tclient each time,
	 * overwriting changed files. Returns false if the copy fails, but an Unzip failure still
	 * returns true.
	 */
	public boolean CheckFiles()
	{
		File fdir=new File(sdcard,"tclient/jpg");
		// mkdirs also creates tclient itself, which must exist before assetsCopyData can call
		// createNewFile there.
		fdir.mkdirs();
		
		if(copyFromSDcard(sdcard+"/tclient/","data.zip"))
		{
			File fzip=new File(sdcard+"/tclient/","data.zip");
			if(fzip.exists())
			{
				Unzip(sdcard+"/tclient/data.zip",sdcard+"/tclient/");
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes content in the platform default charset to filename under external storage, replacing
	 * any existing file; exceptions go to the caller.
	 */
	public void saveToSDCard(String filename,String content) throws Exception{
        File file=new File(sdcard,filename);
        FileOutputStream outStream=new FileOutputStream(file);
        outStream.write(content.getBytes());
        outStream.close();
        return ;
    } 
	
	//每条记录320字节，字段经异或处理
	public void loadItems(String fileName)
	{
		int cnt=0;
		int pos=0,k;
		
		File file=new File(sdcard,fileName);
		// Any exception ends parsing silently. Items already added stay in mapItem, and a missing
		// file adds nothing.
		try {
			if(file.exists())
			{
				FileInputStream in = new FileInputStream(file.getPath());
				int length = in.available();    
				byte [] buffer = new byte[length];    
				in.read(buffer);
				in.close();
				
				// Record 0 (bytes 0 to 319) is skipped, and k = length/320 - 1 records follow. A
				// 3200-byte file gives k = 9, read at offsets 320, 640, up to 2880; a trailing
				// partial record is ignored.
				pos=320;
				k=(length/320)-1;
				for(int i=0;i<k;i++)
				{
					cnt++;
					
					// The ID and image number are each XORed with a fixed mask and cut to 16 bits.
					// The class, dress, state and weight bytes each have their own one-byte mask.
					int id=Cover.bytesCToShort(buffer,pos+21);
					id = (id^0x20de)&0xffff;
					
					byte   bClass=(byte)(buffer[pos+24]^0x8d);
					// bClass is a signed byte, so decoded class values of 128 or more are negative
					// and drop the record, just as ID 0 does.
					if(id>0 && bClass>0)
					{
						JYItem item=new JYItem();
						item.nID=id;
						item.nClass=bClass;	
						item.nDress =(byte)(buffer[pos+53]^0xac);
						item.nState =(byte)(buffer[pos+64]^0xb5);
						item.nWeight=(byte)(buffer[pos+74]^0x94);
						
						int temp=Cover.bytesCToInt(buffer,pos+75);
						item.nImg=(temp^0x1b24)&0xffff;
						
						// The name length is at offset 0, and its bytes are stored in reverse
						// ending at offset 20: length 4 reads offsets 20, 19, 18, 17. The bytes
						// are decoded as Big5.
						byte nNameLen=buffer[pos];
						byte [] bName=new byte[nNameLen];
						for(int m=0;m<nNameLen;m++)
							bName[m]=buffer[pos+20-m];
						item.Name = new String(bName,"big5");
						
						// The description works the same way, with its length at 84 and reversed
						// bytes ending at 184. A zero or negative length yields an empty string.
						byte nDescLen=buffer[pos+84];
						if(nDescLen>0)
						{
							byte [] bDesc=new byte[nDescLen];
							for(int m=0;m<nDescLen;m++)
								bDesc[m]=buffer[pos+184-m];
							item.Description = new String(bDesc,"big5");
						}
						else
							item.Description="";
						mapItem.put(item.nID,item);
					}
						
					pos+=320;
				}
			}
		}												
		catch(Exception ex) 
		{
			
		}    
	}
	
	public JYItem GetItem(int nID)
	{
		return mapItem.get(nID);
	}
	
	/**
	 * Returns 0 for an unknown ID.
	 */
	public int GetItemClass(int nID)
	{
		JYItem it=mapItem.get(nID);
		if(it!=null)
			return (int)it.nClass;
		else
			return 0;
	}
	
	/**
	 * Returns the four-character string "null", not a null reference, for an unknown ID;
	 * GetItemDescription does the same.
	 */
	public String GetItemName(int nID)
	{
		JYItem it=mapItem.get(nID);
		if(it!=null)
			return it.Name;
		else
			return "null";
	}
	
	public String GetItemDescription(int nID)
	{
		JYItem it=mapItem.get(nID);
		if(it!=null)
			return it.Description;
		else
			return "null";
	}
	
	public void loadKF()
	{
		try {
			File file=new File(sdcard,"tclient/KFname.dat");
			if(file.exists())
			{
				FileInputStream in = new FileInputStream(file.getPath());
				int length = in.available();    
				byte [] buffer = new byte[length]; 
				
				in.read(buffer); 
				in.close();
				// KFname.dat has a 2-byte header, then 35-byte records: a 4-byte ID read by
				// Cover.bytesCToInt, one length byte, then the Big5 name from offset 5. A 72-byte
				// file gives (72-2)/35 = 2 records, at offsets 2 and 37.
				int pos=2,k;
				
				k=(length-2)/35;
				byte [] bName;
				for(int i=0;i<k;i++)
				{
					int id=Cover.bytesCToInt(buffer,pos);
					byte nNameLen=buffer[pos+4];
					bName=new byte[nNameLen];
					System.arraycopy(buffer, pos+5, bName, 0,nNameLen);
					String strName = new String(bName,"big5");
					mapKunfu.put(String.valueOf(id),strName);
					
					pos+=35;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an unknown ID.
	 */
	String GetKunFuName(int nID)
	{
		return mapKunfu.get(String.valueOf(nID));
	}
	
	/**
	 * targetDir must end with a separator because entry names are appended as strings. Missing
	 * parent folders are created for each file entry. An error in one entry closes the stream and
	 * returns false, leaving files already written in place.
	 */
	static boolean Unzip(String zipFile, String targetDir)
	{
		int BUFFER = 4096; //这里缓冲区我们使用4KB，
		String strEntry; //保存每个zip的条目名称
		ZipInputStream zis;
		
		try 
		{
			BufferedOutputStream dest = null; //缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; //每个zip条目的实例
			while ((entry = zis.getNextEntry()) != null) 
			{
				try 
				{
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
										
					File entryFile = new File(targetDir + strEntry);
					if (entry.isDirectory()) {
						entryFile.mkdirs();
						continue;
					}
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} 
				catch (Exception ex) 
				{
					zis.close();
					return false;
				}
			}
			zis.close();
		} 
		catch (Exception cwj) 
		{
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Replaces strDesFilePath with a copy of the named asset; the parent folder must already exist
	 * for createNewFile. chmod runs as a separate process whose result is not checked.
	 */
	public boolean assetsCopyData(String strAssetsFilePath,String strDesFilePath) 
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean bIsSuc = true;

        File file = new File(strDesFilePath);
        if(file.exists())
        	file.delete();
        if (!file.exists()) {
            try {
                file.createNewFile();
                Runtime.getRuntime().exec("chmod 766 " +file);
            } 
            catch (IOException e) {
                return false;
            }
        }
        
        try {
			inputStream = resources.getAssets().open(strAssetsFilePath);
			int 		length  = inputStream.available();
			outputStream = new FileOutputStream(file);
	        // The buffer is sized from available(), and the loop copies until read returns 0 or
	        // -1. With an empty asset, or available() of 0, nothing is written.
	        byte buff[] = new byte[length];
	        int nLen = 0;
	        while((nLen = inputStream.read(buff))>0)
	        {
	            outputStream.write(buff,0,nLen);
	        }
		} catch (IOException e) {
        	return false;
		}
        finally
        {
            try {
                if(outputStream!=null)
                {        
                    outputStream.close();
                }                
                if(inputStream!=null)
                {
                    inputStream.close();
                }           
            } catch (IOException e) {
                // A failure while closing still makes the method return false, even after the copy
                // finished.
                bIsSuc = false;
            }        
        }
                
        return bIsSuc;
    }
}
