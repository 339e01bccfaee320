/*
 * Pairs a position with a packet number, both set once by the constructor.
 */
package com.torvivo.trustclient;

class MsgData
{
	int        pos;
	int        packet;
	
	MsgData(int p,int k)
	{
		pos=p;
		packet=k;
	}
}
