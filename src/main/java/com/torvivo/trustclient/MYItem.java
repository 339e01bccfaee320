/*
 * Groups held copies of one item definition. It keeps each copy's state byte in a list whose size
 * is nCount, and a display category in sort.
 */
package com.torvivo.trustclient;

import java.util.ArrayList;
import java.util.List;

public class MYItem
{
	public JYItem        item= null;
	public List<Byte>    list= null;			//状态列表
	public int           nID;
	public int           nCount;
	public int           sort;
	public byte          nState;
	public byte          bUsed;
	
	public MYItem(int id,byte nSt,JYItem pItem,byte bUse)
	{
		nID=id;
		nState=nSt;
		item=pItem;
		bUsed=bUse;
		
		if(list!=null)
		{
			list.clear();
			list=null;
		}
		
		putState(nSt);
		Sort();
	}
	
	/**
	 * The category comes from nClass: 1 to 17 gives 0, 34 or 45 gives 1, 40 to 43 or 50 gives 3,
	 * and anything else gives 2. With no item it returns 3 but leaves sort unchanged.
	 */
	public int Sort()
	{
		if(item!=null)
		{
			sort=2;
			if(item.nClass>=1 && item.nClass<=17)
			{
				sort=0;
			}
			else if(item.nClass==34 || item.nClass==45)
			{
				sort=1;
			}
			else if((item.nClass>=40 && item.nClass<=43)||item.nClass==50)
			{
				sort=3;
			}
			else
			{
				sort=2;
			}
			
			return sort;
		}
		
		return 3;
	}
	
	public byte getFirstState(int index)
	{
		if(list==null)
			return nState;
		
		return list.get(index).byteValue();
	}
	
	/**
	 * Counts the states equal to the first one: states 7, 7, 3 give 2.
	 */
	public int getFirstCount()
	{	
		if(list==null)
			return 1;
		else
		{			
			byte bFirst=getFirstState(0);
			int cnt=0;
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i)==bFirst)
					cnt++;
			}
			
			return cnt;
		}
	}
	
	public void putState(byte bState)
	{
		if(list==null)
		{
			list=new ArrayList<Byte>();
		}
		
		list.add(bState);
		nCount=list.size();
	}
	
	public void clear()
	{
		nID=0;
		nCount=0;
		if(list!=null)
		{
			list.clear();
			list=null;
		}
	}
	
	/**
	 * Needs a non-null list, so it fails after clear(); states are printed unsigned.
	 */
	public String getStatuAll()
	{
		String s="共"+String.valueOf(list.size())+"个:";
		for(int i=0;i<list.size();i++)
		{
			s+=String.valueOf(list.get(i)&0xff)+",";
		}
		
		return s;
	}
}
