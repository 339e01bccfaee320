/*
 * Plain holder for one decoded item definition, filled by Item.loadItems and keyed by nID.
 */
package com.torvivo.trustclient;

public class JYItem 
{
	public int        nID;
	public byte        nClass;	 
	public byte        nDress;
	public byte        nState;
	public byte        nWeight;        
	public int         nImg;
	public String      Name;
	public String      Description;
}
