/*
 * Keeps one TCP link to the trust server, turns UI requests into framed packets and turns received
 * packets into UI updates. Init starts a connect thread, and on success start hands the socket to
 * a reader thread and a sender thread. Each of those threads runs only while the shared socket
 * field still holds its own socket, so UnInit or lost ends both by swapping that field. The state,
 * the socket, the pending connect and the send queue change only under the instance lock. Every
 * CMD_ method builds a packet and passes it through Send into the current queue, and the reader
 * cuts the byte stream into packets that OnPacket dispatches on the main thread.
 */
package com.torvivo.trustclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the trust server. One instance from get(). Init connects on a thread of its
 * own, then one thread reads and one sends the queue; every answer is handled on the main thread.
 * On the wire each packet has a 4-byte header: u16 size of the packet that follows,
 * Cover.pack_check(size), 0. A packet is u16 command code, then its fields, little-endian.
 */
public class ClientSocket {
	public static final String SERVER_HOST = "trust.example";
	public static final int    SERVER_PORT = 7100;

	/**
	 * Created with the class, so get never returns null and every caller shares one connection
	 * state.
	 */
	private static ClientSocket cs = new ClientSocket();
	private final String TAG = "ClientSocket";
	/**
	 * All text in and out is encoded as GBK: the length-prefixed fields that are sent and the text
	 * in chat and login answers.
	 */
	private final Charset GBK = Charset.forName("GBK");

	// 0 closed, 1 connecting, 2 connected, 3 failed or lost
	private volatile int nState = 0;
	/**
	 * Written under the lock but read without it by the reader and sender loops, hence volatile;
	 * null means there is no live connection.
	 */
	private volatile Socket socket = null;
	/**
	 * The socket a connect thread is still working on; UnInit clears it, so a connect that
	 * finishes late sees it is stale and closes its own socket.
	 */
	private Socket pending = null;
	/**
	 * start replaces this with a new queue for each connection, so nothing left over from an old
	 * link is sent on a new one.
	 */
	private LinkedBlockingQueue<SendData> sendQueue = new LinkedBlockingQueue<SendData>();
	/**
	 * Bound to the main looper, so every UI update and every OnPacket call runs on the main
	 * thread, whichever thread posts it.
	 */
	private final Handler hand = new Handler(Looper.getMainLooper());

	public static ClientSocket get() {
		return cs;
	}

	public boolean IsConnect() {
		return nState == 2;
	}

	/**
	 * Does nothing while connecting or connected; from state 0 or 3 it starts a fresh attempt with
	 * a new socket.
	 */
	public void Init() {
		final Socket s;
		synchronized (this) {
			if (nState == 1 || nState == 2)
				return;
			nState = 1;
			s = new Socket();
			pending = s;
		}
		showState(1, "正在连接", "正在连接 " + SERVER_HOST + ":" + SERVER_PORT + " ...");
		new Thread(new Runnable() {
			public void run() {
				try {
					// Blocks this thread for up to 10 seconds; a timeout arrives as an IOException
					// and ends in state 3.
					s.connect(new InetSocketAddress(SERVER_HOST, SERVER_PORT), 10000);
					synchronized (ClientSocket.this) {
						// UnInit ran during the connect, so this socket is no longer wanted and
						// the closed state that UnInit set is kept.
						if (pending != s) {
							close(s);
							return;
						}
						// Runs under the same lock as the check, so UnInit cannot slip in between;
						// start takes the lock again, which Java allows for the same thread. If
						// start throws while opening the streams, pending still equals s and the
						// catch below records the failure.
						start(s);
					}
				} catch (IOException e) {
					synchronized (ClientSocket.this) {
						// After UnInit a failure is not reported, so the closed message stays the
						// last one shown.
						if (pending != s)
							return;
						pending = null;
						nState = 3;
					}
					close(s);
					showState(3, "连接失败", "连接失败: " + e.getMessage());
				}
			}
		}, "ClientSocket-connect").start();
	}

	/**
	 * Closes both a live connection and a half-open one; the threads see that socket changed and
	 * stop, and their later lost calls do nothing because socket no longer matches.
	 */
	public void UnInit() {
		Socket s, p;
		synchronized (this) {
			s = socket;
			p = pending;
			socket = null;
			pending = null;
			nState = 0;
			sendQueue.clear();
		}
		close(s);
		close(p);
		showState(0, "尚未连接", "连接已关闭");
	}

	/**
	 * Takes over a connected socket: starts the reader and the sender on it.
	 */
	void start(final Socket s) throws IOException {
		// The streams are taken before any state changes, so a failure here leaves the instance in
		// the connecting state for the caller's catch.
		final InputStream in = s.getInputStream();
		final OutputStream out = s.getOutputStream();
		// The sender holds this local queue, not the field, so once sendQueue is replaced the
		// sender drains only its own connection's data.
		final LinkedBlockingQueue<SendData> queue = new LinkedBlockingQueue<SendData>();
		synchronized (this) {
			pending = null;
			socket = s;
			sendQueue = queue;
			nState = 2;
		}
		showState(2, "已连接", "连接成功");
		new Thread(new Runnable() {
			public void run() {
				Read(s, in);
			}
		}, "ClientSocket-read").start();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Polling with a 500 ms timeout instead of take lets the loop notice within
					// half a second that the socket was replaced, and then exit.
					while (socket == s) {
						SendData sd = queue.poll(500, TimeUnit.MILLISECONDS);
						if (sd == null)
							continue;
						byte[] b = new byte[4 + sd.length];
						// The length goes low byte first: a 300-byte packet, 0x012C, gives b[0] =
						// 0x2C and b[1] = 0x01, so the packet length must fit in 16 bits.
						b[0] = (byte) (sd.length & 0xff);
						b[1] = (byte) (sd.length >> 8 & 0xff);
						b[2] = Cover.pack_check(sd.length);
						b[3] = 0;
						System.arraycopy(sd.buff, 0, b, 4, sd.length);
						out.write(b);
						out.flush();
					}
				} catch (Exception e) {
					// Any write failure ends this thread, including the one caused by a socket
					// that UnInit closed; lost ignores the call when the socket is no longer
					// current.
					lost(s, e.getMessage());
				}
			}
		}, "ClientSocket-send").start();
	}

	/**
	 * Collects whole packets; the packets of one read go to the main thread with their buffer, each
	 * as MsgData(offset, command). A partial packet waits for the next read.
	 */
	private void Read(Socket s, InputStream in) {
		// rbuf holds nLen bytes not yet consumed, and they always start at a packet header.
		byte[] rbuf = new byte[4096];
		int nLen = 0;
		try {
			while (socket == s) {
				// There is always room to read. With no whole packet, the buffer is grown to at
				// least need, which is more than nLen. After packets are handed off, the new
				// buffer is at least 4096 bytes and keeps fewer than need bytes.
				int n = in.read(rbuf, nLen, rbuf.length - nLen);
				if (n < 0) {
					lost(s, "服务器已关闭连接");
					return;
				}
				nLen += n;
				final ArrayList<MsgData> list = new ArrayList<MsgData>();
				int pos = 0;
				// need is the byte count the first unfinished packet requires; it stays 4 while
				// even that packet's header is incomplete.
				int need = 4;
				while (nLen - pos >= 4) {
					int size = (rbuf[pos] & 0xff) | (rbuf[pos + 1] & 0xff) << 8;
					// Every packet must hold at least its u16 command, so a size below 2 is
					// rejected, as is a bad check byte or a non-zero fourth byte. The link is then
					// dropped, since the stream can no longer be framed.
					if (rbuf[pos + 2] != Cover.pack_check(size) || rbuf[pos + 3] != 0 || size < 2) {
						lost(s, "数据包头错误");
						return;
					}
					if (nLen - pos - 4 < size) {
						need = 4 + size;
						break;
					}
					// The offset points at the command, so handlers read the command at pos and
					// their fields after it.
					list.add(new MsgData(pos + 4, Cover.bytesCToShort(rbuf, pos + 4) & 0xffff));
					pos += 4 + size;
				}
				if (list.size() > 0) {
					// The filled buffer goes to the main thread untouched and a new buffer takes
					// the leftover bytes, because the next read would otherwise overwrite data
					// OnPacket has not read yet. Example: 10 bytes holding one 8-byte packet (size
					// 4) and 2 stray bytes give one MsgData at offset 4, and the new buffer starts
					// with the 2 stray bytes, nLen 2.
					final byte[] data = rbuf;
					rbuf = new byte[Math.max(4096, need)];
					nLen -= pos;
					System.arraycopy(data, pos, rbuf, 0, nLen);
					hand.post(new Runnable() {
						public void run() {
							for (MsgData md : list)
								OnPacket(data, md);
						}
					});
				} else if (rbuf.length < need) {
					// Grows only enough to fit one pending packet: a header announcing size 5000
					// makes need 5004, so the buffer becomes 5004 bytes with the partial data kept
					// at the front.
					byte[] b = new byte[need];
					System.arraycopy(rbuf, 0, b, 0, nLen);
					rbuf = b;
				}
			}
		} catch (IOException e) {
			lost(s, e.getMessage());
		}
	}

	/**
	 * Both the reader and the sender call this; only the first call for the current socket acts,
	 * so the lost message appears once.
	 */
	private void lost(Socket s, String why) {
		synchronized (this) {
			if (socket != s)
				return;
			socket = null;
			nState = 3;
			sendQueue.clear();
		}
		close(s);
		showState(3, "连接断开", "连接已断开: " + why);
	}

	private void close(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * n is the connection state code passed to setImgMan, and strButton is the label for the
	 * connect button.
	 */
	private void showState(final int n, final String strButton, final String strMsg) {
		hand.post(new Runnable() {
			public void run() {
				MainActivity main = MainActivity.get();
				if (main != null) {
					main.setImgMan(n);
					if (main.dv != null)
						main.dv.setConnectString(strButton);
				}
				AddText(strMsg);
			}
		});
	}

	private void AddText(String text) {
		if (Tab_msg.get() != null)
			Tab_msg.get().AddChatText(text);
	}

	/**
	 * Runs on the main thread for each received packet.
	 */
	private void OnPacket(byte[] buf, MsgData md) {
		// Each case hands the whole read buffer and the packet offset to a parser, then refreshes
		// the tab that shows the result if that tab exists.
		TUser usr = TUser.get();
		switch (md.packet) {
		case Cover.CMD_GET_TRUST_LIST:
			TrustManager.get().SetTrustList(buf, md.pos, md.packet);
			break;
		case Cover.CMD_GET_ROLEINFO:
			usr.setRoleInfo(buf, md.pos);
			if (Tab_role.get() != null)
				Tab_role.get().refresh();
			break;
		case Cover.CMD_GET_KUNFUS:
			usr.setKunfuInfo(buf, md.pos);
			if (Tab_role.get() != null)
				Tab_role.get().refresh();
			break;
		case Cover.CMD_CHECK_SKILL:
			usr.setSkillInfo(buf, md.pos);
			if (Tab_role.get() != null)
				Tab_role.get().refresh();
			break;
		case Cover.CMD_GET_ITEMS:
			usr.setItemInfo(buf, md.pos);
			if (Tab_Item.get() != null)
				Tab_Item.get().refresh();
			break;
		case Cover.CMD_GET_LIST_QZ:
			usr.setBankInfo(buf, md.pos);
			if (Tab_bank.get() != null)
				Tab_bank.get().refresh(0);
			break;
		case Cover.CMD_CHECK_BJ:
			usr.setBiaoJuInfo(buf, md.pos);
			if (Tab_bank.get() != null)
				Tab_bank.get().refresh(1);
			break;
		case Cover.CMD_LOGIN:
		case Cover.CMD_LOGOUT:
		case Cover.CMD_CHAT_MSG:
		case Cover.CMD_REG:
		case Cover.CMD_REG_CHECK_CARD:
		case Cover.CMD_REG_CHECK_ID:
			// u16 cmd, u16 total packet length, GBK text
			int nLen = Math.min(Cover.bytesCToShort(buf, md.pos + 2) & 0xffff, buf.length - md.pos);
			String text = nLen > 4 ? new String(buf, md.pos + 4, nLen - 4, GBK) : "";
			AddText(text);
			// Login and logout answers also go to the top status line.
			if (md.packet == Cover.CMD_LOGIN || md.packet == Cover.CMD_LOGOUT) {
				if (MainActivity.get() != null)
					MainActivity.get().setTopStatusText(text);
			}
			break;
		default:
			Log.i(TAG, "unknown packet " + md.packet);
			break;
		}
	}

	/**
	 * Without a connection the data is dropped and a notice is posted. Otherwise it goes onto an
	 * unbounded queue, so this never blocks the calling thread.
	 */
	private void Send(byte[] bytes, int len) {
		if (!IsConnect()) {
			hand.post(new Runnable() {
				public void run() {
					AddText("网络尚未连接, 未发送");
				}
			});
			return;
		}
		sendQueue.offer(new SendData(bytes, len));
	}

	private byte[] Text(String s) {
		// A null string is sent as an empty field of length 0.
		return s == null ? new byte[0] : s.getBytes(GBK);
	}

	private void putText(ByteBuffer buf, byte[] b) {
		// The length prefix is a single byte, so each field must hold at most 255 encoded bytes
		// for the prefix to match.
		buf.put((byte) b.length);
		buf.put(b);
	}

	private void SendCmd(int cmd) {
		byte[] bytes = new byte[2];
		// ByteBuffer writes big-endian by default, so each value goes through Cover.toShortLH or
		// toIntLH before it is put, here and in every builder below.
		ByteBuffer.wrap(bytes).putShort(Cover.toShortLH((short) cmd));
		Send(bytes, bytes.length);
	}

	/**
	 * The caller builds the whole packet, command first; the sender adds only the 4-byte header.
	 */
	public void CMD_SendServerBuf(byte[] buf, int len) {
		Send(buf, len);
	}

	// u16 cmd
	public void CMD_GetTrustList() {
		SendCmd(Cover.CMD_GET_TRUST_LIST);
	}

	// u16 CMD_LOGIN (state 2) or CMD_LOGOUT (3), i32 trust_version, i32 GUID, i32 userid, u16 nArea,
	// u16 nServer, then u8 length + GBK text for strPass, strGameArea, strServer
	public void CMD_SendLogState(int state) {
		TUser usr = TUser.get();
		byte[] pass = Text(usr.strPass), area = Text(usr.strGameArea), server = Text(usr.strServer);
		// The fixed part is 2 + 4 + 4 + 4 + 2 + 2 = 18 bytes, plus one length byte for each of the
		// three text fields, 21 in all.
		byte[] bytes = new byte[21 + pass.length + area.length + server.length];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		// Any state other than 2 sends a logout.
		buf.putShort(Cover.toShortLH((short) (state == 2 ? Cover.CMD_LOGIN : Cover.CMD_LOGOUT)));
		buf.putInt(Cover.toIntLH(Cover.trust_version));
		buf.putInt(Cover.toIntLH(usr.GUID));
		buf.putInt(Cover.toIntLH(usr.userid));
		buf.putShort(Cover.toShortLH((short) usr.nArea));
		buf.putShort(Cover.toShortLH((short) usr.nServer));
		putText(buf, pass);
		putText(buf, area);
		putText(buf, server);
		Send(bytes, bytes.length);
	}

	// u16 CMD_REG, i32 userid, u16 server, u8 length + card, u8 length + password
	public void CMD_Regist(String card, String pass, int userid, int server) {
		byte[] c = Text(card), p = Text(pass);
		// The fields take 2 + 4 + 2 bytes and the two length bytes make 10.
		byte[] bytes = new byte[10 + c.length + p.length];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_REG));
		buf.putInt(Cover.toIntLH(userid));
		buf.putShort(Cover.toShortLH((short) server));
		putText(buf, c);
		putText(buf, p);
		Send(bytes, bytes.length);
	}

	// u16 CMD_REG_CHECK_CARD, u8 length + card, u8 length + password
	public void CMD_CheckCard(String card, String pass) {
		byte[] c = Text(card), p = Text(pass);
		// The command plus two length bytes make 4.
		byte[] bytes = new byte[4 + c.length + p.length];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_REG_CHECK_CARD));
		putText(buf, c);
		putText(buf, p);
		Send(bytes, bytes.length);
	}

	// u16 CMD_REG_CHECK_ID, i32 userid, u16 server
	public void CMD_CheckAccount(int userid, int server) {
		byte[] bytes = new byte[8];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_REG_CHECK_ID));
		buf.putInt(Cover.toIntLH(userid));
		buf.putShort(Cover.toShortLH((short) server));
		Send(bytes, bytes.length);
	}

	// u16 CMD_GET_ROLEINFO
	public void CMD_CheckRole() {
		SendCmd(Cover.CMD_GET_ROLEINFO);
	}

	// u16 CMD_GET_KUNFUS
	public void CMD_CheckKunfu() {
		SendCmd(Cover.CMD_GET_KUNFUS);
	}

	// u16 CMD_CHECK_SKILL
	public void CMD_CheckSkill() {
		SendCmd(Cover.CMD_CHECK_SKILL);
	}

	// u16 CMD_GET_ITEMS
	public void CMD_CheckItem() {
		SendCmd(Cover.CMD_GET_ITEMS);
	}

	// u16 CMD_GET_LIST_QZ
	public void CMD_GetBankList() {
		SendCmd(Cover.CMD_GET_LIST_QZ);
	}

	// u16 CMD_CHECK_BJ
	public void CMD_GetBiaoJuList() {
		SendCmd(Cover.CMD_CHECK_BJ);
	}

	// u16 CMD_GET_ITEM_BJ, u8 position in the escort list
	public void CMD_GetBiaoJuItem(byte pos) {
		byte[] bytes = new byte[3];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_GET_ITEM_BJ));
		buf.put(pos);
		Send(bytes, bytes.length);
	}

	// u16 CMD_SET_ITEM_OPER, u16 op, i32 id, u16 state, u16 count, i32 x
	public void CMD_ItemOperation(int op, int id, int state, int count, int x) {
		// 2 + 2 + 4 + 2 + 2 + 4 = 16 bytes.
		byte[] bytes = new byte[16];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_SET_ITEM_OPER));
		buf.putShort(Cover.toShortLH((short) op));
		buf.putInt(Cover.toIntLH(id));
		buf.putShort(Cover.toShortLH((short) state));
		buf.putShort(Cover.toShortLH((short) count));
		buf.putInt(Cover.toIntLH(x));
		Send(bytes, bytes.length);
	}

	// u16 CMD_DOFIGHT, u8 fight, then TUser.pk: i32 nKunfu, i32 nPKGrid, u8 bLucky, bAutoTbook,
	// bAutoBaodian, bAutoNeili, bAutoXuanyu, i32 nWAiteLock, u8 bLingXD, bBuyLingXD, bLingSZ,
	// bBuyLingSZ, bAutoReset, i32 nDelay, nSpeed, nNPC, nBaodian, nShaQiItem, nNeiliItem,
	// nXuanYuItem, nMiben, nTimeOut, u8 bAutoMiben, bLockSZWaite, bWaiteLock, bAutoShaQi (65 bytes)
	public void CMD_PK(boolean bFight) {
		ConfigPK pk = TUser.get().pk;
		byte[] bytes = new byte[65];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_DOFIGHT));
		buf.put((byte) (bFight ? 1 : 0));
		buf.putInt(Cover.toIntLH(pk.nKunfu));
		buf.putInt(Cover.toIntLH(pk.nPKGrid));
		buf.put(pk.bLucky);
		buf.put(pk.bAutoTbook);
		buf.put(pk.bAutoBaodian);
		buf.put(pk.bAutoNeili);
		buf.put(pk.bAutoXuanyu);
		buf.putInt(Cover.toIntLH(pk.nWAiteLock));
		buf.put(pk.bLingXD);
		buf.put(pk.bBuyLingXD);
		buf.put(pk.bLingSZ);
		buf.put(pk.bBuyLingSZ);
		buf.put(pk.bAutoReset);
		buf.putInt(Cover.toIntLH(pk.nDelay));
		buf.putInt(Cover.toIntLH(pk.nSpeed));
		buf.putInt(Cover.toIntLH(pk.nNPC));
		buf.putInt(Cover.toIntLH(pk.nBaodian));
		buf.putInt(Cover.toIntLH(pk.nShaQiItem));
		buf.putInt(Cover.toIntLH(pk.nNeiliItem));
		buf.putInt(Cover.toIntLH(pk.nXuanYuItem));
		buf.putInt(Cover.toIntLH(pk.nMiben));
		buf.putInt(Cover.toIntLH(pk.nTimeOut));
		buf.put(pk.bAutoMiben);
		buf.put(pk.bLockSZWaite);
		buf.put(pk.bWaiteLock);
		buf.put(pk.bAutoShaQi);
		Send(bytes, bytes.length);
	}

	// u16 CMD_SET_SKILLBOOK, u8 start, u8 skill type, u8 level (1-3), u8 book type
	public void CMD_DoReadSkillBook(int nSkill, int nLevel, int nBook, boolean bStart) {
		// The command plus four single bytes make 6; skill, level and book are cut to their low 8
		// bits.
		byte[] bytes = new byte[6];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_SET_SKILLBOOK));
		buf.put((byte) (bStart ? 1 : 0));
		buf.put((byte) nSkill);
		buf.put((byte) nLevel);
		buf.put((byte) nBook);
		Send(bytes, bytes.length);
	}

	// u16 CMD_DO_XIAODIAN, u16 start, i32 point, i32 kunfu, i32 master, i32 level, u8 radio1, u8 radio2
	public void CMD_Xiaodian(boolean bStart, int nPoint, int nKunfu, int nMaster, int nLevel, int nRadio1, int nRadio2) {
		// 2 + 2 + 4×4 + 1 + 1 = 22 bytes; unlike the other flags, start goes out as a u16.
		byte[] bytes = new byte[22];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		buf.putShort(Cover.toShortLH((short) Cover.CMD_DO_XIAODIAN));
		buf.putShort(Cover.toShortLH((short) (bStart ? 1 : 0)));
		buf.putInt(Cover.toIntLH(nPoint));
		buf.putInt(Cover.toIntLH(nKunfu));
		buf.putInt(Cover.toIntLH(nMaster));
		buf.putInt(Cover.toIntLH(nLevel));
		buf.put((byte) nRadio1);
		buf.put((byte) nRadio2);
		Send(bytes, bytes.length);
	}
}
