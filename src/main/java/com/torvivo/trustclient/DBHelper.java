/*
 * Opens the TrustUser.db SQLite file through SQLiteOpenHelper. The helper calls onCreate when the
 * file does not exist yet and onUpgrade when DATABASE_VERSION is higher than the stored version.
 * The Users columns match ClientUser's fields, plus an autoincrement _id key.
 */
package com.torvivo.trustclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TrustUser.db";
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	Log.i("DB", "onCreate DBHelper ");
        db.execSQL("CREATE TABLE IF NOT EXISTS Users(_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID INTEGER,UserID INTEGER,nRegPort INTEGER,nTrust INTEGER,nArea INTEGER,nServer INTEGER,strTrust TEXT,strGameArea TEXT,strServer TEXT,Account TEXT,strPass TEXT,strPassTrust TEXT,UserName TEXT)");
        
        Log.i("DB", "onCreate DBHelper ok");
    }
       
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same ALTER for every version increase, whatever oldVersion and newVersion are.
        db.execSQL("ALTER TABLE Users ADD COLUMN other STRING");
    }
}
