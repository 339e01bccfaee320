/*
 * Stores ClientUser records in a Users table through one writable SQLite connection opened by
 * DBHelper in the constructor, shared by every method until closeDB. add(ClientUser) calls
 * query(int) first and inserts only when no row has that UserID, while add(List) runs those calls
 * inside a single transaction. The query methods either map rows into ClientUser objects and close
 * their cursor, or return a raw Cursor that the caller must close.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDB {
	private DBHelper helper; // 创建DBHelper类对象
	private SQLiteDatabase db;
	
	public SQLiteDB(Context context) {
		// 创建并得到可写的SQLiteDatabase对象
		helper = new DBHelper(context);
		// Opened once here and reused by every later call, so closeDB must be the last call made
		// on this object.
		db = helper.getWritableDatabase();
	}

	public void add(List<ClientUser> persons) {
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row added in this call.
		db.beginTransaction(); // 开始事务
		try {
			for (ClientUser person : persons) {
				// Each add still queries first, inside the same transaction, so a later list entry
				// whose UserID matches an earlier one sees that row and is skipped.
				add(person);
			}
			db.setTransactionSuccessful(); // 设置事务标志为successful
		} finally {
			db.endTransaction(); // 结束事务,写入数据库
		}
	}

	/**
	 * add user if no user with the same UserID exists
	 * 
	 * @param person
	 *            the user which to add
	 * @return 1 if inserted, 0 if already present
	 */
	public int add(ClientUser person) {
		int ret = 0;
		// The duplicate check uses UserID only; an existing row keeps its old values and is not
		// updated.
		ClientUser p = query(person.UserID);
		// execSQL()方法执行插入语句
		if (p == null) {
			// The first column gets null and the other 13 values are bound by position, so their
			// order must match the table's column order because no column names are given.
			db.execSQL(
					"INSERT INTO Users VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { person.GUID, person.UserID, person.nRegPort,
							person.nTrust, person.nArea, person.nServer,
							person.strTrust, person.strGameArea,
							person.strServer, person.Account, person.strPass,
							person.strPassTrust, person.UserName });
			ret = 1;
		}
		return ret;
	}

	/**
	 *	delete
	 * 
	 * @param nID
	 *       the UserID of the user you want to delete
	 */
	public void delete(int nID) {
		// delete()方法执行删除语句
		db.delete("Users", "UserID = ?",
				new String[] { String.valueOf(nID) });
	}
	
	/**
	 * Same query as queryUser; the returned cursor stays open until the caller closes it.
	 */
	public Cursor queryCursor(int id) {
		// rawQuery()方法执行查询语句, 返回一个得到结果集的cursor
		return db.rawQuery("SELECT * FROM Users where UserID =?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 通过User id 查找user
	 * 
	 * @param id
	 *            user's id
	 * @return user, or null if not found
	 */
	public ClientUser query(int id) {
		ClientUser person = null;
		// rawQuery()方法执行查询语句, 返回一个得到结果集的cursor
		Cursor c = db.rawQuery("SELECT * FROM Users where UserID =?",
				new String[] { String.valueOf(id) });
		// Only the first matching row is read; any further rows with the same UserID are ignored.
		if (c.getCount() > 0) {
			c.moveToFirst();

			person = new ClientUser();
			person.GUID = c.getInt(c.getColumnIndex("GUID"));
			person.UserID = c.getInt(c.getColumnIndex("UserID"));
			person.nRegPort = c.getInt(c.getColumnIndex("nRegPort"));
			person.nTrust = c.getInt(c.getColumnIndex("nTrust"));
			person.nArea = c.getInt(c.getColumnIndex("nArea"));
			person.nServer = c.getInt(c.getColumnIndex("nServer"));
			person.strTrust = c.getString(c.getColumnIndex("strTrust"));
			person.strGameArea = c.getString(c.getColumnIndex("strGameArea"));
			person.strServer = c.getString(c.getColumnIndex("strServer"));
			person.Account = c.getString(c.getColumnIndex("Account"));
			person.strPass = c.getString(c.getColumnIndex("strPass"));
			person.strPassTrust = c.getString(c.getColumnIndex("strPassTrust"));
			person.UserName = c.getString(c.getColumnIndex("UserName"));
		}
		
		// Runs whether or not a row matched, so the cursor is closed on both paths.
		c.close();
		return person;
	}
	/**
	 * query all users, return user list
	 * 
	 * @return ArrayList<ClientUser>
	 */
	public ArrayList<ClientUser> query() {
		ArrayList<ClientUser> persons = new ArrayList<ClientUser>();
		// rawQuery()方法执行查询语句, 返回一个得到结果集的cursor
		Cursor c = db.rawQuery("SELECT * FROM Users", null);
		// 循环这个cursor结果集, 将其放到List
		while (c.moveToNext()) {
			ClientUser person = new ClientUser();
			person.GUID = c.getInt(c.getColumnIndex("GUID"));
			person.UserID  = c.getInt(c.getColumnIndex("UserID"));
			person.nRegPort  = c.getInt(c.getColumnIndex("nRegPort"));
			person.nTrust  = c.getInt(c.getColumnIndex("nTrust"));
			person.nArea  = c.getInt(c.getColumnIndex("nArea"));
			person.nServer  = c.getInt(c.getColumnIndex("nServer"));
			person.strTrust = c.getString(c.getColumnIndex("strTrust"));
			person.strGameArea = c.getString(c.getColumnIndex("strGameArea"));
			person.strServer  = c.getString(c.getColumnIndex("strServer"));
			person.Account  = c.getString(c.getColumnIndex("Account"));
			person.strPass = c.getString(c.getColumnIndex("strPass"));
			person.strPassTrust = c.getString(c.getColumnIndex("strPassTrust"));
			person.UserName  = c.getString(c.getColumnIndex("UserName"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	public Cursor queryUser(int id) {
		// rawQuery()方法执行查询语句, 返回一个得到结果集的cursor
		return db.rawQuery("SELECT * FROM Users where UserID =?",
				new String[] { String.valueOf(id) });
	}
	/**
	 * The caller owns this cursor and must close it.
	 */
	public Cursor queryAll() {
		// rawQuery()方法执行查询语句, 返回一个得到结果集的cursor
		return db.rawQuery("SELECT * FROM Users", null);
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// After this the shared handle is closed, so every other method on this object will fail.
		db.close(); // 释放数据库资源
	}
}
