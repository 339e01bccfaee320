/*
 * Plain holder for one user's account, password and server-selection fields, matching the Users
 * table columns; the constructor zeroes the numeric fields and leaves the strings null.
 */
package com.torvivo.trustclient;

public class ClientUser{
	public int GUID;
	public int UserID;
	public int   nRegPort;
	public int   nTrust;
	public int   nArea;
	public int   nServer;
	public String strTrust;
	public String strGameArea;
	public String strServer;
	public String Account;
	public String strPass;
	public String strPassTrust;
	public String UserName;
	
	public ClientUser(){
		GUID		= 0;
		UserID   	= 0;
		nRegPort 	= 0;
		nTrust   	= 0;
		nArea	 	= 0;
		nServer  	= 0;
	}
}
