package com.torvivo.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the trust server (the server that plays game clients for its users), so that
 * the client can be run and tested on this machine. It is not the real server: it keeps a small
 * state in memory and computes every answer from it.
 *
 * Start it alone from the project root:  java stubs/server/com/torvivo/stub/TrustServer.java
 * or in-process with TrustServer.startOnce(). It listens on 127.0.0.1:7100 for the client and also
 * serves the files under stubs/web (or -Dstub.web=DIR) over HTTP on 127.0.0.1:80, for the picture
 * address, and over HTTPS on 127.0.0.1:443, for the update address, with the self-signed
 * certificate for update.example in stubs/tls.p12 (password standin), which the test runs trust.
 *
 * Wire: each packet = u16 size, u8 check, u8 0, then u16 command and its fields, little-endian;
 * text is GBK (escort owner names Big5).
 * State: cards TRUSTCARD01..TRUSTCARD06 (passwords CARDPASS01..CARDPASS06) are registered to
 * accounts 10001..10006 on server 0; cards TRUSTCARD07..TRUSTCARD12 (CARDPASS07..CARDPASS12) are free.
 * Logging in needs a registered account and its card password.
 */
public class TrustServer {
	public static final int PORT = 7100;
	public static final int WEB_PORT = 80;
	public static final int TLS_PORT = 443;

	static final int CMD_LOGIN = 0xC8, CMD_LOGOUT = 0xC9, CMD_YUNBIAO = 0xCA, CMD_MOVETO = 0xCB,
			CMD_ZIXIU = 0xCC, CMD_DOWORK = 0xCD, CMD_SETWORKINFO = 0xCE, CMD_DOFIGHT = 0xCF,
			CMD_SETPKSAVEITEM = 0xD0, CMD_SETPKRIBBISH = 0xD1, CMD_GET_KUNFUS = 0xD2, CMD_GET_ITEMS = 0xD3,
			CMD_GET_ROLEINFO = 0xD4, CMD_SET_ITEM_OPER = 0xD5, CMD_GET_LIST_QZ = 0xD6, CMD_REG = 0xD7,
			CMD_REG_CHECK_CARD = 0xD8, CMD_REG_CHECK_ID = 0xD9, CMD_SET_STUDYBOOK = 0xDA,
			CMD_SET_AUTO_SELL = 0xDB, CMD_SET_SKILLBOOK = 0xDC, CMD_GO_BIRTHPLACE = 0xDE,
			CMD_DOLIANDAN = 0xE0, CMD_CHECK_SKILL = 0xE4, CMD_CHECK_BJ = 0xE5, CMD_GET_ITEM_BJ = 0xE6,
			CMD_SET_TRUSTKF = 0xE8, CMD_DO_XIAODIAN = 0xF1, CMD_CHAT_MSG = 0x107, CMD_GET_TRUST_LIST = 0x108;

	static final Charset GBK = Charset.forName("GBK");
	static final Charset BIG5 = Charset.forName("Big5");

	static final int[] TRUST_GUID = {1001, 1002, 1003};
	static final String[] TRUST_NAME = {"1.青龙岛[电信]", "2.白虎岛[电信]", "3.神龙岛[网通]"};
	static final Map<String, String[]> AREAS = new LinkedHashMap<>();
	static final Map<Integer, String> ITEM_NAME = new HashMap<>();
	static final Map<String, Card> cards = new LinkedHashMap<>();
	static final Map<Integer, Account> accounts = new HashMap<>();
	static boolean started = false;

	static {
		AREAS.put("【 大陆免费 】", new String[] {"01华北华山论剑(网通)", "02华东少林寺(电信)", "03华南武当山(电信)"});
		AREAS.put("【 大陆收费 】", new String[] {"01峨嵋金顶(网通)", "02昆仑山(电信)"});
		String[] names = {"101長劍", "102布衣", "103頭巾", "201木材", "202鐵礦", "203棉花", "301金創藥", "302饅頭",
				"303清水", "401標記", "402令牌"};
		for (String n : names)
			ITEM_NAME.put(Integer.parseInt(n.substring(0, 3)), n.substring(3));
		for (int i = 1; i <= 12; i++) {
			Card c = new Card();
			c.num = String.format("TRUSTCARD%02d", i);
			c.pass = String.format("CARDPASS%02d", i);
			if (i <= 6) {
				c.userid = 10000 + i;
				accounts.put(c.userid, new Account(c.userid));
			}
			cards.put(c.num, c);
		}
	}

	static class Card {
		String num, pass;
		int userid, server;
	}

	/** An item in the bag (count 1 each; the same id several times is a stack), a bank or an escort record. */
	static class Rec {
		int id, state, use, count = 1;
		String owner;

		Rec(int id, int state, int use, int count, String owner) {
			this.id = id; this.state = state; this.use = use; this.count = count; this.owner = owner;
		}
	}

	static class Account {
		final int userid;
		int map = 1, x, y;
		// jing, jingMax, qi, qiMax, shen, shenMax, nei, neiMax, fuzhong, fuzhongMax, gong, fang,
		// mingsheng, lilian, money, xuedian, shizhan, wuskill
		int[] role = {800, 1000, 1500, 2000, 600, 600, 3000, 3500, 120, 300, 450, 380, 1200, 9000, 0, 300, 2000, 150};
		byte[] attr = {20, 18, 25, 15, 22, 19, 21};
		int[][] kungfu = {{1, 80, 12000}, {2, 60, 8000}, {3, 100, 50000}, {4, 40, 3000}, {6, 20, 1000}};
		int[][] skills = new int[11][];
		List<Rec> items = new ArrayList<>(), bank = new ArrayList<>(), escort = new ArrayList<>();

		Account(int userid) {
			this.userid = userid;
			x = 100 + userid % 100;
			y = 200 + userid % 100;
			role[14] = 50000 + userid % 1000;
			for (int i = 0; i < 11; i++)
				skills[i] = new int[] {i + 1, (i + 1) * 150};
			int[][] bag = {{101, 0, 1}, {0x10065, 0, 0}, {102, 0, 0}, {103, 2, 0}, {201, 0, 0}, {201, 0, 0},
					{201, 0, 0}, {202, 0, 0}, {202, 0, 0}, {203, 0, 0}, {301, 0, 0}, {301, 0, 0}, {302, 0, 0},
					{302, 0, 0}, {302, 0, 0}, {303, 0, 0}, {401, 0, 0}, {402, 0, 0}};
			for (int[] b : bag)
				items.add(new Rec(b[0], b[1], b[2], 1, null));
			bank.add(new Rec(301, 0, 0, 5, null));
			bank.add(new Rec(202, 0, 0, 4, null));
			bank.add(new Rec(102, 3, 0, 1, null));
			escort.add(new Rec(102, 1, 0, 1, "張三"));
			escort.add(new Rec(302, 0, 0, 1, "李四"));
			escort.add(new Rec(402, 0, 0, 1, "王五"));
		}
	}

	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("TrustServer: trust 127.0.0.1:" + PORT + ", web 127.0.0.1:" + WEB_PORT + " and " + TLS_PORT + " (" + webRoot() + ")");
		Thread.currentThread().join();
	}

	/** Starts the trust listener and the web server in daemon threads; a bound port means they already run. */
	public static synchronized void startOnce() {
		if (started)
			return;
		try {
			final ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress("127.0.0.1", PORT));
			started = true;
			daemon(() -> {
				while (true) {
					try {
						Socket s = ss.accept();
						daemon(() -> new Conn(s).run());
					} catch (IOException e) {
						return;
					}
				}
			});
			startWeb();
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "TrustServer");
		t.setDaemon(true);
		t.start();
		return t;
	}

	static Path webRoot() {
		return Paths.get(System.getProperty("stub.web", "stubs/web")).toAbsolutePath().normalize();
	}

	/** GET of a file under the web root by its path; 404 when missing. */
	static void startWeb() throws IOException {
		final Path root = webRoot();
		HttpHandler files = ex -> {
			Path f = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
			if (!"GET".equals(ex.getRequestMethod()) || !f.startsWith(root) || !Files.isRegularFile(f)) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] b = Files.readAllBytes(f);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		};
		final HttpServer web;
		final HttpsServer tls;
		try {
			web = HttpServer.create(new InetSocketAddress("127.0.0.1", WEB_PORT), 0);
			tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		} catch (BindException e) {
			return;
		}
		web.createContext("/", files);
		tls.createContext("/", files);
		// Started from daemon threads so that their dispatcher threads are daemons too.
		for (Thread t : new Thread[] { daemon(web::start), daemon(tls::start) }) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static SSLContext tlsContext() throws IOException {
		char[] pass = "standin".toCharArray();
		try (FileInputStream in = new FileInputStream(webRoot().resolveSibling("tls.p12").toFile())) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static byte check(int size) {
		return (byte) ((123456 + size + size) % 204 & 0xff);
	}

	/** Little-endian packet writer. */
	static class W {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		W() { }
		W(int cmd) { u16(cmd); }
		W u8(int v) { o.write(v); return this; }
		W u16(int v) { o.write(v); o.write(v >> 8); return this; }
		W i32(int v) { u16(v); u16(v >> 16); return this; }
		W bytes(byte[] b) { o.write(b, 0, b.length); return this; }

		/** Puts the total length at offset 2, as the parsers read it. */
		byte[] withLen() {
			byte[] b = o.toByteArray();
			b[2] = (byte) b.length;
			b[3] = (byte) (b.length >> 8);
			return b;
		}
	}

	static class Conn {
		final Socket s;
		OutputStream out;
		Account user;

		Conn(Socket s) { this.s = s; }

		void run() {
			try (Socket sock = s) {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				out = sock.getOutputStream();
				byte[] h = new byte[4];
				while (true) {
					in.readFully(h);
					int size = (h[0] & 0xff) | (h[1] & 0xff) << 8;
					// A bad header means the stream is broken: drop the connection.
					if (h[2] != check(size) || h[3] != 0)
						return;
					byte[] p = new byte[size];
					in.readFully(p);
					synchronized (TrustServer.class) {
						handle(p);
					}
				}
			} catch (IOException e) {
				// connection closed
			}
		}

		void send(byte[] p) throws IOException {
			byte[] b = new byte[4 + p.length];
			b[0] = (byte) p.length;
			b[1] = (byte) (p.length >> 8);
			b[2] = check(p.length);
			System.arraycopy(p, 0, b, 4, p.length);
			out.write(b);
			out.flush();
		}

		void text(int cmd, String t) throws IOException {
			send(new W(cmd).u16(0).bytes(t.getBytes(GBK)).withLen());
		}

		void chat(String t) throws IOException {
			text(CMD_CHAT_MSG, t);
		}

		void handle(byte[] p) throws IOException {
			int cmd = p.length >= 2 ? (p[0] & 0xff) | (p[1] & 0xff) << 8 : -1;
			ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
			try {
				b.position(2);
				if (!answer(cmd, b))
					chat(String.format("无法识别的数据包: 命令 0x%X, %d 字节", cmd, p.length));
			} catch (BufferUnderflowException | IllegalArgumentException e) {
				chat(String.format("无法读取的数据包: 命令 0x%X, %d 字节", cmd, p.length));
			}
		}

		boolean answer(int cmd, ByteBuffer b) throws IOException {
			switch (cmd) {
			case CMD_GET_TRUST_LIST:
				end(b);
				trustList();
				return true;
			case CMD_LOGIN:
			case CMD_LOGOUT:
				logState(cmd, b);
				return true;
			case CMD_REG:
				register(b);
				return true;
			case CMD_REG_CHECK_CARD: {
				String num = str(b), pass = str(b);
				end(b);
				Card c = cards.get(num);
				text(cmd, c == null ? "卡号 " + num + " 不存在" : !c.pass.equals(pass) ? "卡号 " + num + " 密码错误"
						: c.userid == 0 ? "卡号 " + num + " 未使用"
						: "卡号 " + num + " 已注册: 帐号 " + c.userid + " 服务器 " + c.server);
				return true;
			}
			case CMD_REG_CHECK_ID: {
				int userid = b.getInt(), server = u16(b);
				end(b);
				Card c = cardOf(userid);
				text(cmd, c == null ? "帐号 " + userid + " 未注册 (服务器 " + server + ")"
						: "帐号 " + userid + " 已注册: 服务器 " + c.server + " 卡号 " + c.num);
				return true;
			}
			}
			if (user == null) {
				chat(String.format("尚未登录, 请求已拒绝 (命令 0x%X)", cmd));
				return true;
			}
			Account a = user;
			switch (cmd) {
			case CMD_GET_ROLEINFO: {
				end(b);
				W w = new W(cmd).u16(0).u16(a.map).u16(a.x).u16(a.y);
				for (int v : a.role)
					w.i32(v);
				send(w.bytes(a.attr).withLen());
				return true;
			}
			case CMD_GET_KUNFUS: {
				end(b);
				W w = new W(cmd).u16(0);
				for (int[] k : a.kungfu)
					w.u16(k[0]).u16(k[1]).i32(k[2]);
				send(w.withLen());
				return true;
			}
			case CMD_CHECK_SKILL: {
				end(b);
				W w = new W(cmd).u16(0);
				for (int[] k : a.skills)
					w.u8(k[0]).i32(k[1]);
				send(w.withLen());
				return true;
			}
			case CMD_GET_ITEMS: {
				end(b);
				W w = new W(cmd).u16(0);
				for (Rec r : a.items)
					w.i32(r.id).u8(r.state).u8(r.use);
				send(w.withLen());
				return true;
			}
			case CMD_GET_LIST_QZ: {
				end(b);
				W w = new W(cmd).u16(0);
				for (Rec r : a.bank)
					w.i32(r.id).u8(r.state).u16(r.count);
				send(w.withLen());
				return true;
			}
			case CMD_CHECK_BJ: {
				end(b);
				W w = new W(cmd).u16(0);
				for (Rec r : a.escort) {
					byte[] n = r.owner.getBytes(BIG5);
					w.u8(n.length).bytes(n).i32(r.id).u8(r.state);
				}
				// Here the u16 counts the record bytes.
				byte[] p = w.o.toByteArray();
				p[2] = (byte) (p.length - 4);
				p[3] = (byte) ((p.length - 4) >> 8);
				send(p);
				return true;
			}
			case CMD_SET_ITEM_OPER:
				itemOperation(a, b);
				return true;
			case CMD_GET_ITEM_BJ: {
				int pos = b.get() & 0xff;
				end(b);
				if (pos >= a.escort.size()) {
					chat("镖局第 " + pos + " 件不存在");
					return true;
				}
				Rec r = a.escort.remove(pos);
				a.items.add(new Rec(r.id, r.state, 0, 1, null));
				chat("从镖局取出第 " + pos + " 件: " + name(r.id) + " (" + r.id + ")");
				return true;
			}
			}
			String set = settings(a, cmd, b);
			if (set == null)
				return false;
			end(b);
			chat("已设置 " + set);
			return true;
		}

		void trustList() throws IOException {
			W w = new W(CMD_GET_TRUST_LIST).u16(TRUST_GUID.length);
			for (int i = 0; i < TRUST_GUID.length; i++) {
				byte[] rec = new byte[58];
				byte[] n = TRUST_NAME[i].getBytes(GBK);
				System.arraycopy(n, 0, rec, 8, n.length);
				ByteBuffer.wrap(rec).order(ByteOrder.LITTLE_ENDIAN).putInt(TRUST_GUID[i]);
				w.bytes(rec);
			}
			// Areas: u8 (name length + 2), '#', name, 0; their servers: u8 length, name.
			W list = new W();
			for (Map.Entry<String, String[]> e : AREAS.entrySet()) {
				byte[] n = e.getKey().getBytes(GBK);
				list.u8(n.length + 2).u8(0x23).bytes(n).u8(0);
				for (String srv : e.getValue()) {
					byte[] sn = srv.getBytes(GBK);
					list.u8(sn.length).bytes(sn);
				}
			}
			byte[] l = list.o.toByteArray();
			send(w.i32(l.length).bytes(l).o.toByteArray());
		}

		void logState(int cmd, ByteBuffer b) throws IOException {
			int version = b.getInt(), guid = b.getInt(), userid = b.getInt(), area = u16(b), server = u16(b);
			String pass = str(b), strArea = str(b), strServer = str(b);
			end(b);
			if (cmd == CMD_LOGOUT) {
				if (user == null || user.userid != userid) {
					text(cmd, "撤销失败: 帐号 " + userid + " 尚未登录");
				} else {
					user = null;
					text(cmd, "已撤销托管: 帐号 " + userid);
				}
				return;
			}
			Card c = cardOf(userid);
			if (c == null) {
				text(cmd, "登录失败: 帐号 " + userid + " 未注册");
			} else if (!c.pass.equals(pass)) {
				text(cmd, "登录失败: 帐号 " + userid + " 密码错误");
			} else {
				user = accounts.get(userid);
				String trust = "GUID " + guid;
				for (int i = 0; i < TRUST_GUID.length; i++)
					if (TRUST_GUID[i] == guid)
						trust = TRUST_NAME[i];
				text(cmd, "登录成功: 帐号 " + userid + " 托管 " + trust + " " + strArea.trim() + "(" + area + ") "
						+ strServer + "(" + server + ") 版本 " + version);
			}
		}

		void register(ByteBuffer b) throws IOException {
			int userid = b.getInt(), server = u16(b);
			String num = str(b), pass = str(b);
			end(b);
			Card c = cards.get(num);
			String t;
			if (c == null)
				t = "注册失败: 卡号 " + num + " 不存在";
			else if (!c.pass.equals(pass))
				t = "注册失败: 卡号 " + num + " 密码错误";
			else if (c.userid != 0)
				t = "注册失败: 卡号 " + num + " 已注册于帐号 " + c.userid;
			else if (cardOf(userid) != null)
				t = "注册失败: 帐号 " + userid + " 已注册";
			else {
				c.userid = userid;
				c.server = server;
				accounts.put(userid, new Account(userid));
				t = "注册成功: 帐号 " + userid + " 服务器 " + server + " 卡号 " + num;
			}
			text(CMD_REG, t);
		}

		void itemOperation(Account a, ByteBuffer b) throws IOException {
			int op = u16(b), id = b.getInt(), state = u16(b), count = u16(b);
			b.getInt();
			end(b);
			String n = name(id) + " (" + id + ")";
			int done = 0;
			switch (op) {
			case 0x0a:
			case 0x16:
			case 0x0e:
				for (int i = a.items.size() - 1; i >= 0 && done < count; i--) {
					Rec r = a.items.get(i);
					if (r.id == id && r.state == state) {
						a.items.remove(i);
						done++;
					}
				}
				if (done == 0) {
					chat("没有物品 " + n);
				} else if (op == 0x0e) {
					Rec r = find(a.bank, id, state);
					if (r == null)
						a.bank.add(new Rec(id, state, 0, done, null));
					else
						r.count += done;
					chat("存入钱庄: " + n + " x" + done);
				} else {
					chat((op == 0x0a ? "使用: " : "回收: ") + n + " x" + done + ", 剩余 " + countOf(a.items, id));
				}
				return;
			case 23: {
				Rec r = find(a.bank, id, state);
				if (r == null) {
					chat("钱庄没有物品 " + n);
					return;
				}
				done = Math.min(count, r.count);
				r.count -= done;
				if (r.count == 0)
					a.bank.remove(r);
				for (int i = 0; i < done; i++)
					a.items.add(new Rec(id, state, 0, 1, null));
				chat("从钱庄取出: " + n + " x" + done);
				return;
			}
			case 0x14:
			case 0x15:
				for (Rec r : a.items)
					if (r.id == id && r.state == state) {
						r.use = op == 0x14 ? 1 : 0;
						done++;
					}
				chat(done == 0 ? "没有物品 " + n : (op == 0x14 ? "穿上: " : "卸下: ") + n);
				return;
			default:
				chat("未知的物品操作 " + op + ": " + n);
			}
		}

		/** Decodes a settings upload into the line that says what was set; null for an unknown command. */
		String settings(Account a, int cmd, ByteBuffer b) {
			switch (cmd) {
			case CMD_MOVETO: {
				int map = u16(b), x = u16(b), y = u16(b);
				end(b);
				a.map = map;
				a.x = x;
				a.y = y;
				return "移动: 地图 " + a.map + " 坐标 (" + a.x + "," + a.y + ")";
			}
			case CMD_GO_BIRTHPLACE:
				end(b);
				a.map = 1;
				a.x = 100;
				a.y = 100;
				return "回出生地: 地图 1 坐标 (100,100)";
			case CMD_SETPKRIBBISH:
				return "捡宝: 垃圾 A=" + b.get() + " B=" + b.get() + " C=" + b.get() + " D=" + b.get();
			case CMD_SETPKSAVEITEM: {
				int on = u16(b), n = b.get() & 0xff;
				return "保留物品: " + onOff(on) + " " + n + " 项 " + u16List(b, n);
			}
			case CMD_SET_AUTO_SELL:
				return "自动出售: " + onOff(u16(b)) + " 物品 " + b.getInt() + " 老板 " + b.getInt();
			case CMD_DOLIANDAN:
				return "炼金: " + onOff(u16(b)) + " 类别 " + u16(b) + " 等级 " + u16(b) + " 自动交易 " + b.get()
						+ " 自动拳 " + b.get() + " 钱庄原料 " + b.get() + " 摊位原料 " + b.get();
			case CMD_ZIXIU:
				return "自修: " + onOff(u16(b)) + " 武功 " + u16(b) + " 疏通 " + u16(b) + " 天书 " + u16(b) + " 人参 "
						+ u16(b) + " 重置 " + u16(b) + " PK保护 " + b.getInt() + "/" + b.getInt() + " 超时 "
						+ b.getInt() + "/" + b.getInt() + " 延迟 " + b.getInt() + "/" + b.getInt();
			case CMD_SET_TRUSTKF: {
				String s = "离线武功: " + onOff(u16(b)) + " " + b.getInt();
				b.position(b.position() + 12);
				return s;
			}
			case CMD_YUNBIAO:
				return "运镖: " + onOff(u16(b)) + " 时间 " + b.getInt();
			case CMD_SET_STUDYBOOK:
				return "秘籍: " + onOff(u16(b)) + " 编号 " + b.getInt() + " 自动领取 " + b.get() + " 精游 " + b.get();
			case CMD_DOWORK:
			case CMD_SETWORKINFO: {
				String s = (cmd == CMD_DOWORK ? "劳动: " : "劳动垃圾列表: ") + "类型 " + u16(b) + " " + onOff(u16(b))
						+ " 交付 " + b.get() + " 重置 " + b.get() + " 捐献 " + b.get() + " 删除 " + b.get() + " 存放 "
						+ b.get() + " 方式 " + b.get();
				int n = b.get() & 0xff;
				return s + " 垃圾 " + n + " 项 " + u16List(b, n);
			}
			case CMD_DOFIGHT:
				return "打点: " + onOff(b.get()) + " 武功 " + b.getInt() + " 格 " + b.getInt() + " 幸运 " + b.get()
						+ " 天书 " + b.get() + " 宝典 " + b.get() + " 内力 " + b.get() + " 玄玉 " + b.get() + " 锁定等待 "
						+ b.getInt() + " 领小刀 " + b.get() + " 买小刀 " + b.get() + " 领神州 " + b.get() + " 买神州 "
						+ b.get() + " 重置 " + b.get() + " 延迟 " + b.getInt() + " 速度 " + b.getInt() + " NPC "
						+ b.getInt() + " 宝典号 " + b.getInt() + " 杀气物品 " + b.getInt() + " 内力物品 " + b.getInt()
						+ " 玄玉物品 " + b.getInt() + " 秘本 " + b.getInt() + " 超时 " + b.getInt() + " 自动秘本 "
						+ b.get() + " 神州等待 " + b.get() + " 等待锁定 " + b.get() + " 自动杀气 " + b.get();
			case CMD_SET_SKILLBOOK: {
				int on = b.get();
				return "读技能书: " + onOff(on) + " 技能 " + b.get() + " 级别 " + b.get() + " 书类 " + b.get();
			}
			case CMD_DO_XIAODIAN:
				return "消点: " + onOff(u16(b)) + " 点数 " + b.getInt() + " 武功 " + b.getInt() + " 师傅 "
						+ b.getInt() + " 目标 " + b.getInt() + " 类别 " + b.get() + "/" + b.get();
			}
			return null;
		}
	}

	static String onOff(int v) {
		return v != 0 ? "开启" : "关闭";
	}

	static int u16(ByteBuffer b) {
		return b.getShort() & 0xffff;
	}

	static String u16List(ByteBuffer b, int n) {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < n; i++)
			l.add(u16(b));
		return l.toString();
	}

	static String str(ByteBuffer b) {
		byte[] t = new byte[b.get() & 0xff];
		b.get(t);
		return new String(t, GBK);
	}

	static void end(ByteBuffer b) {
		if (b.hasRemaining())
			throw new IllegalArgumentException("length");
	}

	static Card cardOf(int userid) {
		for (Card c : cards.values())
			if (c.userid == userid)
				return c;
		return null;
	}

	static Rec find(List<Rec> l, int id, int state) {
		for (Rec r : l)
			if (r.id == id && r.state == state)
				return r;
		return null;
	}

	static int countOf(List<Rec> l, int id) {
		int n = 0;
		for (Rec r : l)
			if (r.id == id)
				n++;
		return n;
	}

	static String name(int id) {
		String n = ITEM_NAME.get(id & 0xffff);
		return n == null ? "物品" : n;
	}
}
