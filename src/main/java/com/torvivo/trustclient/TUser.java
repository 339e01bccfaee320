/*
 * Singleton that holds one game role's state, decoded from byte packets and turned into lists of
 * title/value maps for display. Each set*Info method takes the packet array and the offset bgn
 * where a record begins. It reads fields at fixed offsets through Cover, then clears and rebuilds
 * its own lists. Item names come from the Item catalog, looked up by the low 16 bits of each item
 * ID. setItemInfo also splits items into four category lists.
 */
package com.torvivo.trustclient;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class TUser {
	private static TUser user=new TUser();
	/**
	 * Index i pairs with values[i] in setRoleInfo, so the order and the count of 26 must match
	 * that method.
	 */
	static String[] roleArray = {
		"帐号",
		"坐标",
		"精力",
		"气血",
		"神志",
		"内力",
		"负重",
		"金钱",
		"饱食",
		"饮水",
		"学点",
		"实战",
		"武技",
		"攻击力",
		"防御力",
		"名声",
		"历练",
		"善恶",
		"门技",
		"臂力",
		"胆识",
		"悟性",
		"福缘",
		"定力",
		"机敏",
		"根骨",
	};
	/**
	 * setSkillInfo reads exactly 11 records and labels them in this order.
	 */
	static String[] SkillName = {
		"伐木",
		"木匠",
		"织布",
		"裁缝",
		"猎人",
		"采矿",
		"打铁",
		"铸剑",
		"农夫",
		"捕鱼",
		"厨师",
	};
	public int GUID=0;
	public int userid=0;
	public int nRegPort=0;
	public int nTrust=0;
	public int nArea=0;
	public int nServer=0;
	
	public String strTrust="3.神龙岛[网通]";
	public String strPass="          ";
	public String strPassTrust="          ";
	public String strGameArea="【 大陆免费 】 ";
	public String strServer="01华北华山论剑(网通)";
	
	String	UserName;
	int		map;
	int     x;
	int     y;	
	int		jing;
	int		jingMax;
	int		qi;
	int		qiMax;
	int		shen;
	int		shenMax;
	int		nei;
	int		neiMax;
	int		fuzhong;
	int		fuzhongMax;
	int		gong;
	int		fang;
	int		mingsheng;
	int		lilian;
	int		Money;
	int		xuedian;
	int		shizhan;
	int		nWuSkill;
	int		state;		//状态
	int		statea;
	int		stateb;
	int		school;
	int		zuzhi;
	int		balance;
	byte	bt_4;
	byte	szJuePoint[] = new byte[10];
	byte	bt_5;
	byte	bt_6;
	byte	bt_7;
	int		water;
    int		sex;
    int		baoshi;
    int		dwBirthday;
    int		nShengWang;
    int	    TianWu[] = new int[3];
    int 	nMenSkillExp;		//门派技能熟练度
    int 	nMenSkillLev;		//门派技能级别
	int		nYLB;
	int 	nGridsTotal,  nGridsUsed;
	
    int 	nLeftJuePoint;
    int		shaqi;			//杀气
    byte    BILI,DANSHI,WUXING,FUYUAN,DINGLI,GENGGU,JIMIN;
	int		nZXPKLimited; 		// PK 保护 
	int		nZXDelayREmover; 	// 去解毒延迟时间（毫秒）
	int		nZXDelayFix; 		// 去疑气延迟时间（毫秒）
    int		nZXAutoGetTbook;  	// 自动领取天书 
    int		nZXAutoRenshen;  	// 自动弃捐人参
    int		nZXAutoShutong;  	// 自动疏通任务 
    int		nZXAutoReset;  		// 自动重置开关 
	int		bZXPKLimited;
	int		bZXDelayREmover;
	int		bZXDelayFix;
	int		bZiXiu;
	
	int		nJiaoyi;
	int		nJiaoyiExp;
	boolean	bIsInBattel;
	int		nOnlineTime;
	
	int		nXueShi;
	
	int		nZXKFID;
	/**
	 * setRoleInfo sets this to 1; nothing in this class sets it back.
	 */
	public int		nNeedUpdate=0;
    public ArrayList<HashMap<String, Object>>listRoleInfo   = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listKunfuInfo  = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listSkillInfo  = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemInfo  	= new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemEquipe = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemSource = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemOther 	= new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemMark 	= new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemBank 	= new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemBiaoJu = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemYaoBao = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>>listItemBaiNa 	= new ArrayList<HashMap<String, Object>>();
    public ConfigPK pk=new ConfigPK();
	/**
	 * 30 slots, of which setRoleInfo fills indexes 0 to 25.
	 */
	String[] values=new String[30];
	public static TUser get(){
		return user;
	}
	// 取基本属性
	public void setRoleInfo(byte[] data,int bgn){
		// Layout after a 4-byte header: three 2-byte values (map, x, y), ten 4-byte ints from jing
		// to fuzhongMax, eight ints from gong to nWuSkill, then seven single bytes, so the record
		// spans bgn to bgn+88 (4+6+40+32+7 = 89 bytes).
		int bpos=bgn+4;
		map=Cover.bytesCToShort(data, bpos);
		x=Cover.bytesCToShort(data, bpos+2);
		y=Cover.bytesCToShort(data, bpos+4);
		bpos+=6;
		jing=Cover.bytesCToInt(data, bpos);
		jingMax=Cover.bytesCToInt(data, bpos+4);
		qi=Cover.bytesCToInt(data, bpos+8);
		qiMax=Cover.bytesCToInt(data, bpos+12);
		
		shen=Cover.bytesCToInt(data, bpos+16);
		shenMax=Cover.bytesCToInt(data, bpos+20);
		nei=Cover.bytesCToInt(data, bpos+24);
		neiMax=Cover.bytesCToInt(data, bpos+28);
		
		fuzhong=Cover.bytesCToInt(data, bpos+32);
		fuzhongMax=Cover.bytesCToInt(data, bpos+36);
		bpos+=40;
		gong=Cover.bytesCToInt(data, bpos);
		fang=Cover.bytesCToInt(data, bpos+4);
		mingsheng=Cover.bytesCToInt(data, bpos+8);
		lilian=Cover.bytesCToInt(data, bpos+12);
		
		Money=Cover.bytesCToInt(data, bpos+16); 
		xuedian=Cover.bytesCToInt(data, bpos+20); 

		
		shizhan=Cover.bytesCToInt(data, bpos+24);
		nWuSkill=Cover.bytesCToInt(data, bpos+28);

		bpos+=32;
		// Java bytes are signed, so these attributes hold -128 to 127.
		BILI=data[bpos];
		DANSHI=data[bpos+1];
		WUXING=data[bpos+2];
		FUYUAN=data[bpos+3];
		DINGLI=data[bpos+4];
		// JIMIN is at +5 and GENGGU at +6, matching roleArray's order rather than the field
		// declaration order.
		JIMIN=data[bpos+5];
		GENGGU=data[bpos+6];

		// Indexes 8, 9, 17 and 18 show baoshi, water, balance and nMenSkillLev, which this method
		// does not read, so they show whatever was last stored (0 by default).
		values[0]="ID"+userid;
		values[1]=""+map+"("+x+","+y+")";
		values[2]=""+jing+" / "+jingMax;
		values[3]=""+qi+" / "+qiMax;
		values[4]=""+shen+" / "+shenMax;
		values[5]=""+nei+" / "+neiMax;
		values[6]=""+fuzhong+" / "+fuzhongMax;
		values[7]=""+Money;
		values[8]=""+baoshi;
		values[9]=""+water;
		values[10]=""+xuedian;
		values[11]=""+shizhan;
		values[12]=""+nWuSkill;
		values[13]=""+gong;
		values[14]=""+fang;
		values[15]=""+mingsheng;
		values[16]=""+lilian;
		values[17]=""+balance;
		values[18]=""+nMenSkillLev;
		values[19]=""+BILI;
		values[20]=""+DANSHI;
		values[21]=""+WUXING;
		values[22]=""+FUYUAN;
		values[23]=""+DINGLI;
		values[24]=""+JIMIN;
		values[25]=""+GENGGU;
   		listRoleInfo.clear();
   		for(int i=0;i<26;i++){
   			// This local map hides the int field of the same name inside the loop.
   			HashMap<String, Object> map = new HashMap<String, Object>();  
   			map.put("tvTitle",   roleArray[i]);
   			map.put("tvValue",   values[i]);
   			listRoleInfo.add(map);
   		}
   		nNeedUpdate=1;
	}

	// 取武功
	public void setKunfuInfo(byte[] data,int bgn){
		Item it=Item.get();
		// The length at bgn+2 includes the 4 header bytes, and each record is 8 bytes (2 name ID,
		// 2 level, 4 exp); for example, nlen 36 gives (36-4)/8 = 4 records.
		int bpos=bgn+2;
		int nlen = Cover.bytesCToShort(data, bpos);
		int nCount=(nlen-4)/8;
		bpos+=2;
		listKunfuInfo.clear();
   		for(int i=0;i<nCount;i++){
			// Stops early if the packet is shorter than its declared length.
			if(bpos+8>data.length) break;
			int nIDName=Cover.bytesCToShort(data, bpos);
			int nLevel =Cover.bytesCToShort(data, bpos+2);
			int nExp   =Cover.bytesCToInt(data, bpos+4);
			bpos+=8;
   			HashMap<String, Object> map = new HashMap<String, Object>();  
   			map.put("tvTitle",   "("+nIDName+") "+it.GetKunFuName(nIDName));
   			map.put("tvValue",   ""+nLevel+" / "+nExp);
   			listKunfuInfo.add(map);
   		}
	}
	// 取物品
	public void setItemInfo(byte[] data,int bgn){
		Item it=Item.get();
		// Each record is 6 bytes (4-byte ID, status byte, use byte); for example, nlen 64 gives
		// (64-4)/6 = 10 items.
		int nlen = Cover.bytesCToShort(data, bgn+2);
		int nCount=(nlen-4)/6;
		int bpos=bgn+4;
		listItemInfo.clear();
		listItemEquipe.clear();
		listItemSource.clear();
		listItemOther.clear();
		listItemMark.clear();
   		for(int i=0;i<nCount;i++){
			if(bpos+6>data.length) break;
			int itemID=Cover.bytesCToInt(data, bpos);
			byte bStatus = data[bpos+4];
			byte byUse = data[bpos+5];
			bpos+=6;
			// Masking turns the signed bytes into 0 to 255 for display.
			int nValue=bStatus&0xff;
			int nUse=byUse&0xff;
   			// The lists were just cleared, so this finds only a repeat of the same ID earlier in
   			// this packet, which updates that item's state instead of adding a row.
   			HashMap<String, Object> map = getMyItem(itemID) ;  
   			if(map==null){
				// Catalog lookup uses the low 16 bits; for example, ID 0x00031234 looks up 0x1234.
				JYItem baseItem = it.GetItem(itemID&0xffff);
				if(baseItem!=null){
					MYItem my=new MYItem(itemID,bStatus,baseItem,byUse);
					if(my!=null){
			   			map = new HashMap<String, Object>();  
			   			map.put("tvItem",    my);
			   			map.put("tvTitle",   baseItem.Name+" ("+itemID+")");
			   			map.put("tvValue",   nValue);
			   			map.put("tvID",      itemID);
			   			map.put("tvUse",   	 nUse);
			   			listItemInfo.add(map);
			   			// 按类别分组
			   			switch(my.sort){
				   		case 0:
				   			listItemEquipe.add(map);
				   			break;
				   		case 1:
				   			listItemSource.add(map);
				   			break;
				   		case 2:
				   			listItemOther.add(map);
				   			break;
				   		case 3:
				   			listItemMark.add(map);
				   			break;
				   		}

					}
				}else{
   					Log.i("Create", "item:"+itemID+" not found!");					
				}
   			}else{
   				MYItem item=(MYItem)map.get("tvItem");
   				item.putState(bStatus);
   			}
   		}
	}
	public HashMap<String, Object> getMyItem(int nID){
		HashMap<String, Object> map;
		int nCount =  listItemInfo.size();
		for (int i = 0; i < nCount; i++) {  // 物品是否已取
				map = listItemInfo.get(i);
				// Every map added to listItemInfo has an Integer tvID, so the unboxing cast has a
				// value to read.
				if (nID == (int) (Integer) map.get("tvID")) { 
					return map;
				}
		}
		return null;
	}
	// 取技能
	public void setSkillInfo(byte[] data,int bgn){
		// No length field is read: a 4-byte header is followed by 11 fixed 5-byte records (1 level
		// byte, 4-byte exp), 55 bytes in all.
		int bpos=bgn+4;
		int nCount=11;
		listSkillInfo.clear();
   		for(int i=0;i<nCount;i++){
			byte bLevel = data[bpos];
			int nExp  =Cover.bytesCToInt(data, bpos+1);
			bpos+=5;
			int nLevel=bLevel&0xff;
   			HashMap<String, Object> map = new HashMap<String, Object>();  
   			map.put("tvTitle",   SkillName[i]);
   			String s = String.valueOf(nLevel);
   			map.put("tvValue",   s+" / "+nExp);
   			listSkillInfo.add(map);
   		}
	}
    public void setBiaoJuInfo(byte[] data ,int bgn){
		// Unlike the other parsers, this length counts only record bytes and nothing is subtracted
		// for a header.
		int bpos=bgn+2;
		int nLeft = Cover.bytesCToShort(data, bpos);
		bpos+=2;
		listItemBiaoJu.clear();
		Item it=Item.get();
		int nCountLen=0;
		while(nCountLen<nLeft){
			// 每条记录: 名字长度(1) + 名字(big5) + 物品ID(4) + 状态(1)
			if(bpos>=data.length) break;
			byte aLen=data[bpos];
			int nNameLen=aLen&0xff;
			// Each record needs its name plus 5 more bytes (4-byte ID, status byte), or parsing
			// stops.
			if(bpos+1+nNameLen+5>data.length) break;
			byte user[] = new byte[nNameLen];
			System.arraycopy(data, bpos+1, user,  0,  nNameLen) ;  
			bpos+=nNameLen+1;
			int Id=Cover.bytesCToInt(data, bpos);        	
			byte bt=data[bpos+4];
			int nSt      =bt&0xff;
			bpos+=5;
			// For example, a 6-byte name adds 6+1+5 = 12 bytes toward nLeft.
			nCountLen+=(nNameLen+1+5);
			String title;
			try {
				title = new String(user, "big5");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Returning here leaves only the entries parsed so far in listItemBiaoJu.
				return;
			}		
			JYItem baseItem = it.GetItem(Id&0xffff);
			if(baseItem!=null){
				MYItem my=new MYItem(Id,bt,baseItem,(byte)0);
				HashMap<String, Object> map = new HashMap<String, Object>();    						
				map.put("tvItem",    my);
				map.put("tvTitle",   baseItem.Name);
				map.put("tvID",      Id);
				map.put("tvValue",   nSt);
				map.put("tvPost",    title);
				// Each entry here is one item, unlike bank entries, which carry a count from the
				// packet.
				map.put("tvCount",   1);
				listItemBiaoJu.add(map);
			}else{
				Log.i("Item",""+ String.valueOf(Id)+" not found");
			}
		}
   	}
    public void setBankInfo(byte[] data ,int bgn){
    	Item it=Item.get();
		int nlen= Cover.bytesCToShort(data, bgn+2);
		// Each record is 7 bytes (4-byte ID, status byte, 2-byte count); for example, nlen 25
		// gives (25-4)/7 = 3 items.
		int nCount=(nlen-4)/7;
		int bpos=bgn+4;
		listItemBank.clear();
		for(int i=0;i<nCount;i++){	
			if(bpos+7>data.length) break;
			int itemID=Cover.bytesCToInt(data, bpos);        	
			byte bt=data[bpos+4];
			int nCnt=Cover.bytesCToShort(data, bpos+5);
			bpos+=7;
			int nSt=bt&0xff;
			JYItem baseItem = it.GetItem(itemID&0xffff);
			if(baseItem!=null){
				MYItem my=new MYItem(itemID,bt,baseItem,(byte)0);
				HashMap<String, Object> map = new HashMap<String, Object>();    						
				map.put("tvItem",    my);  
				map.put("tvTitle",   baseItem.Name);
				map.put("tvValue",   nSt);
				map.put("tvID",      itemID);
				// Bank entries always get use 0, and their count comes from the record.
				map.put("tvUse",     0);
				map.put("tvCount",   nCnt);
				listItemBank.add(map);	
			}else{
				Log.i("Item",""+ String.valueOf(itemID)+" not found");
			}
		}
   	}
}
