/*
 * Holds the numeric command codes and stateless static byte helpers. These cover Java
 * serialization of objects to and from byte arrays, little-endian packing and unpacking of ints
 * and shorts, byte-order swapping, unsigned widening of single bytes, a hex dump and a one-byte
 * check value derived from a size. No member keeps state, so calls need no order. The
 * little-endian writers (toBytesLH) and readers (bytesCToInt, bytesCToShort) undo each other.
 */
package com.torvivo.trustclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Cover {
	public static final int trust_version		= 20160419;
	
	/**
	 * No two command codes share a value, and they are not declared in value order: 0xEB and 0xDB
	 * come later. Codes 0x100 to 0x108 do not fit in a single byte.
	 */
	public static final int CMD_LOGIN                = 0XC8;
	public static final int CMD_LOGOUT               = 0xC9;
	public static final int CMD_YUNBIAO              = 0xCA;
	public static final int CMD_MOVETO               = 0xCB;
	public static final int CMD_ZIXIU                = 0xCC;
	public static final int CMD_DOWORK               = 0xCD;
	public static final int CMD_SETWORKINFO          = 0xCE;
	
	public static final int CMD_DOFIGHT              = 0xCF;
	public static final int CMD_SETPKSAVEITEM        = 0xD0;
	public static final int CMD_SETPKRIBBISH         = 0xD1;
	
	public static final int CMD_GET_KUNFUS           = 0xD2;
	public static final int CMD_GET_ITEMS            = 0xD3;
	public static final int CMD_GET_ROLEINFO         = 0xD4;
	public static final int CMD_SET_ITEM_OPER        = 0xD5;
	public static final int CMD_GET_LIST_QZ          = 0xD6;
	
	public static final int CMD_CHAT_MSG             = 0x107;
	public static final int CMD_GET_TRUST_LIST       = 0x108;
	
	public static final int	 CMD_REG                 = 0xD7;
	public static final int	 CMD_REG_CHECK_CARD      = 0xD8;
	public static final int CMD_REG_CHECK_ID			= 0xD9;
	
	
	public static final int	 CMD_SET_STUDYBOOK		 = 0xDA;
	public static final int	 CMD_SET_SKILLBOOK		 = 0xDC;
	public static final int	 CMD_SET_XIAODIAN	 	 = 0xDD;
	public static final int	 CMD_GO_BIRTHPLACE		 = 0xDE;
	public static final int	 CMD_MOVETO2			 = 0xDF;
	public static final int  CMD_DOLIANDAN			 = 0xE0;
	public static final int CMD_POINTBUYITEM		 = 0xE1;
	public static final int CMD_POINTCHECK            = 0xE2;
	public static final int CMD_SAVEGMPOINT            = 0xE3;
	public static final int CMD_CHECK_SKILL            = 0xE4;
	public static final int CMD_CHECK_BJ            = 0xE5;
	public static final int CMD_GET_ITEM_BJ            = 0xE6;
	
	public static final int CMD_GET_MONEY = 0xE7;
	public static final int CMD_SET_TRUSTKF = 0xE8;
	
	public static final int CMD_GET_SCRIPT_FILES_NAME = 0xE9;
	public static final int CMD_GET_SCRIPT_TEXT = 0xEA;
	public static final int CMD_SCRIPT_RUN = 0xEC;
	public static final int CMD_SCRIPT_STOP = 0xED;
	public static final int CMD_SCRIPT_DELETE_FILE = 0xEE;
	public static final int CMD_SCRIPT_DELETE_FILE_ALL = 0xEF;
	public static final int CMD_SET_UPDATAS = 0xF0;
	public static final int CMD_DO_XIAODIAN = 0xF1;
	public static final int CMD_GET_XIAODIAN = 0xF2;
	public static final int CMD_ZIXIU_BASE_NEI = 0xF3;
	
	public static final int CMD_GET_CONFIG = 0xF4;
	public static final int CMD_GETPKSAVEITEM = 0xF5;
	public static final int CMD_GETPKRIBBISH = 0xF6;
	
	public static final int CMD_SET_SCRIPT_TEXT = 0xEB;
	public static final int CMD_SET_AUTO_SELL = 0xDB;

	public static final int CMD_GET_CFG_COMMON = 0xF7;
	public static final int CMD_SET_CFG_COMMON = 0xF8;
	public static final int CMD_GET_CFG_ZIXIU = 0xF9;
	public static final int CMD_SET_CFG_ZIXIU = 0xFA;
	public static final int CMD_GET_CFG_PK = 0xFB;
	public static final int CMD_SET_CFG_PK = 0xFC;
	public static final int CMD_GET_CFG_ZX = 0xFD;
	public static final int CMD_SET_CFG_ZX = 0xFE;
	public static final int CMD_GET_CFG_XD = 0xFF;
	public static final int CMD_SET_CFG_XD = 0x100;
	public static final int CMD_GET_CFG_YB = 0x101;
	public static final int CMD_SET_CFG_YB = 0x102;
	public static final int CMD_GET_CFG_STUDY = 0x103;
	public static final int CMD_SET_CFG_STUDY = 0x104;

	public static final int CMD_GET_PK_RESULT = 0x105;
	public static final int CMD_GET_PK_RESULT_RESET = 0x106;

	/**
	 * A null or empty array yields null instead of an exception; other input goes through standard
	 * Java deserialization, which throws on malformed bytes or an unknown class.
	 */
	public static Object getObjectFromBytes(byte[] objBytes)
			throws Exception
		  {
			if ((objBytes == null) || (objBytes.length == 0))
			{
			  return null;
			}
			ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
		    ObjectInputStream ois = new ObjectInputStream(bi);
		 
		   return ois.readObject();
		  }
		 /**
		  * A null object yields null, matching getObjectFromBytes' null handling; a
		  * non-serializable field inside obj makes writeObject throw.
		  */
		 public static byte[] getBytesFromObject(Serializable obj)
			throws Exception
		  {
				if (obj == null)
				{
				  return null;
				}
				 ByteArrayOutputStream bo = new ByteArrayOutputStream();
				 ObjectOutputStream oos = new ObjectOutputStream(bo);
				 oos.writeObject(obj);
				 return bo.toByteArray();
		  }
		 
		/**
		 * Reads bArray[offset] to bArray[offset+len-1] and writes two uppercase hex digits plus a
		 * space per byte, padding single digits with '0'; for example {0x0A, 0xFF} gives "0A FF ".
		 * The StringBuffer size is only its starting capacity.
		 */
		public static final String bytesToHexString(byte[] bArray, int offset, int len){  
            StringBuffer sb = new StringBuffer(len);  
            String sTemp;  
            for (int i = 0; i < len; i++){  
                sTemp = Integer.toHexString(0xFF & bArray[offset + i]);  
                if (sTemp.length() < 2){  
                    sb.append(0);  
                }    
                sb.append(sTemp.toUpperCase() + " ");  
            }   
            return sb.toString();  
    }  
		
	    /**
	     * Because % binds tighter than &, this computes ((123456 + 2*nsize) % 204) & 0xff. For
	     * nsize 0 the result is 36; for nsize 10 it is 123476 % 204 = 56. Results from 128 to 203
	     * become negative bytes after the cast. A sum that overflows int gives a negative
	     * remainder, which the mask folds back into 0 to 255.
	     */
	    public static byte pack_check(int nsize){
	    	return (byte)((123456 + nsize + nsize) % 204 & 0xff);
	    }	

		public static long MakeLongHL(int nHi, int nLo)
        {
			// Masking nLo stops its sign from filling the high half; for example nHi 1 and nLo -1
			// give 0x00000001FFFFFFFF.
			return ((long)nHi << 32) | (nLo & 0xFFFFFFFFL);
        }
	
		public static int MakeIntHL(short nHi, short nLo)
        {
            // Same as MakeLongHL for shorts: nHi 1 and nLo -1 give 0x0001FFFF.
            return ((int)nHi << 16) | (nLo & 0xFFFF);
        }
		
		/**
		 * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		 */
		public static byte[] toBytesLH(int n) {
			byte[] b = new byte[4];
			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
			b[2] = (byte) (n >> 16 & 0xff);
			b[3] = (byte) (n >> 24 & 0xff);
			return b;
		}
		
		public static byte[] toBytesLH(short n) {
			byte[] b = new byte[2];
			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
			return b;
		}
		
		/**
		 * Splits n little-endian, then rebuilds it big-endian, so the net effect is a byte swap:
		 * 0x12345678 becomes 0x78563412.
		 */
		public static int toIntLH(int n) {
			byte[] b = new byte[4];
			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
			b[2] = (byte) (n >> 16 & 0xff);
			b[3] = (byte) (n >> 24 & 0xff);
			int nretn = (b[0] & 0xff ) << 24; 
			nretn |=  (b[1] & 0xff) << 16; 
			nretn |=  (b[2] & 0xff) << 8; 
			nretn |=  b[3] & 0xff;
			return nretn;
		}
		
		/**
		 * Byte swap for shorts: 0x1234 becomes 0x3412.
		 */
		public static short toShortLH(short n) {
			byte[] b = new byte[2];
			b[0] = (byte) (n & 0xff);
			b[1] = (byte) (n >> 8 & 0xff);
			short nret = (short) ((b[0] & 0xff) << 8); 
			nret |=  (b[1] & 0xff);
			return nret;
		}
		
	/**
	 * Reads four little-endian bytes starting at offset, which needs offset+3 to be inside b.
	 * Because the shifted parts share no bits, += acts like |, so bytes {0x78, 0x56, 0x34, 0x12}
	 * read back as 0x12345678.
	 */
	public static int bytesCToInt(byte[] b, int offset) {
		int nRet = 0;
		nRet = (((int)b[offset + 3]) & 0xff) << 24;
		nRet += (((int)b[offset + 2]) & 0xff) << 16;
		nRet += (((int)b[offset + 1]) & 0xff) << 8;
		nRet += (((int)b[offset + 0]) & 0xff);
		return nRet;
	}
	
	/**
	 * The compound += narrows each int sum back to short, so {0xFF, 0xFF} gives 65535, which is
	 * stored as -1.
	 */
	public static short bytesCToShort(byte[] b, int offset) {
		short nRet = 0;
		nRet += (((int)b[offset + 1]) & 0xff) << 8;
		nRet += (((int)b[offset + 0]) & 0xff);
		return nRet;
	}
	
	/**
	 * Masking after the sign-extending cast yields the unsigned value 0 to 255; for example
	 * (byte)0xF0 gives 240 rather than -16.
	 */
	public static short byte2short(byte b) {  
		short nRet = 0;
		nRet = (short)b;
		nRet = (short)(nRet & 0xff);
		return nRet;
	}
	
	public static int byte2Int(byte b) {  
		 int l = b & 0xff;
		 return l;
	}
}
