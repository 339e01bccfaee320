/*
 * Keeps one shared instance that holds the saved user accounts and the server lists parsed from a
 * binary packet. Create must run before init, since init loads through the Item it builds, and
 * initMainActivity must run before SetTrustList, which refreshes Main.dv at its end. The account
 * methods keep allUsers, strAccounts and the SQLiteDB rows in step, with strAccounts holding each
 * user's Account at the same index as allUsers. SetTrustList clears and refills listTrustSrv with
 * TrustGUID, then listGameArea with listGameSrvs, where each area's server names sit at the same
 * index as the area.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TrustManager {
	
    /**
     * Built when the class loads, so get() never returns null.
     */
    public static TrustManager TM = new TrustManager();
    private Context context = null;
    public ClientSocket cs = null;
    public SQLiteDB SDB;
    public ArrayList<ClientUser> allUsers = null;
    public ArrayList<String> strAccounts = new ArrayList<String>();
    public Handler handlerText;
    private static Item item = null;
    public List<String> listLog = new ArrayList<String>();
    public List<String>    listTrustSrv = new ArrayList<String>();
    public List<String>    listGameArea = new ArrayList<String>();
    public List<List>      listGameSrvs = new ArrayList<List>();
    /**
     * Holds at most 20 GUIDs; SetTrustList limits SrvListCount to this length.
     */
    public int[]  TrustGUID = new int[20];
    public int    SrvListCount = 0;
	
	private MainActivity  Main;
	private final String  TAG = "TrustManager";
	private final boolean DEBUG = false;

    public static TrustManager get()
    {
        return TM;
    }
    
    public void initMainActivity(MainActivity pMain)
    {
    	Main = pMain;
    }
    
    public void logText(String str)
    {
    	SplashActivity.get().logText(str);
    }
    
    public TrustManager()
    {
    	
    }
    public boolean Create(Context pContext,Handler pHander)
    {
        handlerText = pHander;
        context = pContext;
        // These objects are built from the given context, so init fails with a null item if Create
        // has not run.
        item = new Item(context);
        SDB = new SQLiteDB(context);
        cs = ClientSocket.get();
        return true;
    }
	 public boolean init()
	 {
		 logText("正在初始化 ...");
		 item.Load();
		 logText("加载用户...");
		 LoadAccountData();
		 logText("初始化 ...完成!");
		 return true;
	 }
    public void LoadAccountData()
    {
    	// Cleared first so that repeated loads do not add duplicate names.
    	strAccounts.clear();
        allUsers = SDB.query();
        if(!allUsers.isEmpty())
        	for(int i = 0;i< allUsers.size();i++)
        		strAccounts.add(allUsers.get(i).Account);
        Log.i(TAG,"LoadAccountData =  " + allUsers.size());
    }

    public ClientUser getPerson(int id)
    {
        if(!allUsers.isEmpty())
        {
            for(int i = 0; i < allUsers.size(); i++)
            {
                if(allUsers.get(i).UserID == id)
                    return allUsers.get(i);
            }
        }
        return null;
    }
    public int getPersonIndex(int id)
    {
        if(!allUsers.isEmpty())
        {
            for(int i = 0; i < allUsers.size(); i++)
            {
                if(allUsers.get(i).UserID == id)
                    return i;
            }
        }
        return -1;
    }
    /**
     * Removes the entry at position index from allUsers, strAccounts and the database, keeping the
     * two lists aligned.
     */
    public void DelPerson(int index)
    {
    	ClientUser cu = allUsers.get(index);
    	if(cu != null)
    	{
    		SDB.delete(cu.UserID);
    		allUsers.remove(cu);
    	}
    	strAccounts.remove(index);

    }
    public void SaveUser(ClientUser cu)
    {
    	if(cu != null)
    	{
    		// An existing user with the same UserID is removed and then added again, so an updated
    		// user moves to the end of both lists.
    		int index = getPersonIndex(cu.UserID);
    		if(index != -1)
    		{
    			SDB.delete(cu.UserID);
    			allUsers.remove(index);
    			strAccounts.remove(index);
    		}
        	SDB.add(cu);
        	allUsers.add(cu);
        	strAccounts.add(cu.Account);
    	}
    }
    public void SetTrustList(byte[] buf,int point,int nPacket)
    {
    	listTrustSrv.clear();
    	listGameSrvs.clear();
    	listGameArea.clear();

    	int tpoint = point;
    	// The header is 4 bytes, and the record count is the short at point+2.
    	if(point < 0 || point + 4 > buf.length)
    	{
    		SrvListCount = 0;
    		Main.dv.SetSpinInfo();
    		return;
    	}
    	SrvListCount = Cover.bytesCToShort(buf, tpoint + 2);
    	if(SrvListCount < 0)
    		SrvListCount = 0;
    	if(SrvListCount > TrustGUID.length)
    		SrvListCount = TrustGUID.length;
    	tpoint += 4;
    	// Each record is 58 bytes: an int GUID at offset 0 and a name of up to 50 bytes at offset
    	// 8, ending at a zero byte. For example, a count of 2 at point 0 puts the records at 4 and
    	// 62 and the area section at 120.
    	for(int i = 0;i < SrvListCount;i++)
    	{
    		if(tpoint + 58 > buf.length)
    		{
    			SrvListCount = i;
    			break;
    		}
    		TrustGUID[i] = Cover.bytesCToInt(buf, tpoint);
    		byte[] data = null;
    		int    len  = 0;
    		for(int j  = 0; j < 50;j++)
    		{
    			if(buf[tpoint + 8 + j] == 0)
    			{
    				// If no zero byte appears in the 50 bytes, len stays 0 and the name is empty.
    				len = j;
    				break;
    			}
    		}
    		data = new byte[len];
    		for(int j = 0;j < len;j++)
    		{
    			if(buf[tpoint + 8 + j] == 0)
    			{
    				data[j] = '\n';
    				break;
    			}
    			data[j] = buf[tpoint + 8 + j];
    		}
    		String  strTrustName = null;
			try {
				strTrustName  = new String(data,"GBK");
				strTrustName = strTrustName.trim();
				listTrustSrv.add(strTrustName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
    		
    		tpoint += 58;
    	}
    	
    	int    nCount = 0;
    	List<String> listSub = null;
    	if(tpoint + 4 <= buf.length)
    		nCount = Cover.bytesCToInt(buf, tpoint);
    	tpoint += 4;
    	byte[] bTmp = null;
    	int i = 0;
    	while(i < nCount && tpoint + 1 < buf.length)
    	{
    		byte bLen = buf[tpoint];
    		// A second byte of 0x23 starts a new area, and the previous area's server list is
    		// stored first. For example, bLen 6 reads 4 name bytes from tpoint+2 and advances 7.
    		if(buf[tpoint + 1] == (byte)0x23)
    		{
    			if(bLen < 2 || tpoint + bLen > buf.length)
    				break;
    			bTmp = new byte[bLen - 2];
    			if(listSub != null)
    				listGameSrvs.add(listSub);
				try {
					System.arraycopy(buf, tpoint + 2, bTmp, 0, bLen - 2);
					String  strName  = new String(bTmp,"GBK");
					listGameArea.add(strName);
	    			listSub = new ArrayList<String>();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 

    			
    		}
    		else
    		{
    			// bLen is a signed byte, so a length above 127 reads as negative and stops
    			// parsing. A server entry that comes before any area also stops it.
    			if(bLen < 0 || listSub == null || tpoint + 1 + bLen > buf.length)
    				break;
    			bTmp = new byte[bLen];
				try {
					System.arraycopy(buf, tpoint + 1, bTmp, 0, bLen);
					String  strName  = new String(bTmp,"GBK");
					listSub.add(strName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    		}
    		i += bLen + 1;
    		tpoint += bLen + 1;
    	}
    	// Stores the last area's servers, which no later area header pushed.
    	if(listSub !=null)
    	{
    		listGameSrvs.add(listSub);
    	}
    	Main.dv.SetSpinInfo();
    }
}
