/*
 * Serializable bundle of PK settings as bytes, ints and one boolean, with no behaviour of its own;
 * Cover.getBytesFromObject and getObjectFromBytes convert such objects to and from byte arrays.
 */
package com.torvivo.trustclient;

import java.io.Serializable;

public class ConfigPK implements Serializable{
	/**
	 * Fixed serialVersionUID lets serialized bytes still deserialize after recompiling, as long as
	 * the fields stay compatible; changing it makes older bytes fail to read.
	 */
	private static final long serialVersionUID = 1456265L;
	public int nKunfu;
	public int nPKGrid;
	public byte bLucky;
	
	public byte bAutoTbook;
	public byte bAutoBaodian;
	public byte bAutoNeili;
	public byte bAutoXuanyu;
	public int nWAiteLock;
	
	public byte bLingXD;
	public byte bBuyLingXD;
	
	public byte bLingSZ;
	public byte bBuyLingSZ;
	public byte bAutoReset;
	
	
	public int nDelay;
	public int  nSpeed;
	public int  nNPC;
	public int	nBaodian;
	public int	nShaQiItem;
	public int	nNeiliItem;
	public int	nXuanYuItem;
	
	public int  nMiben;

	public int	nTimeOut;
	
	public boolean bFightState;
	
	public byte	bAutoMiben;
	
	public byte bLockSZWaite;
	
	public byte bWaiteLock;
	
	public byte bAutoShaQi;
	
	public ConfigPK() {
	}

}
