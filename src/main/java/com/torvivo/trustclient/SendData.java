/*
 * Keeps its own copy of the first len bytes of a buffer, in an array that grows past 2048 bytes
 * when needed.
 */
package com.torvivo.trustclient;

class SendData {
	SendData(byte[] buffer, int len) {
		if (len > buff.length) {
			buff = new byte[len];
		}
		System.arraycopy(buffer, 0, buff, 0, len);
		length = len;
	}
    /**
     * Field initializers run before the constructor body, so this array already exists when the
     * length check runs.
     */
    public byte[] buff = new byte[2048];
	public int length;
}
