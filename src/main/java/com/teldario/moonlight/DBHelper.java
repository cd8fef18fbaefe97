/*
 * Defines the SQLite schema of HOME.db (a Home table, a Room table and a Switch table) and creates
 * or rebuilds it when Android's SQLiteOpenHelper first opens or upgrades the file. The column-name
 * constants are shared with DBHome, DBRoom and DBSwitch, which build their queries and
 * ContentValues from them, so renaming a constant renames that column everywhere. Rows are linked
 * only by matching id values with no foreign-key constraints: Room and Switch both carry H_id, and
 * Switch also carries R_Id. Removing a home's or room's dependent rows is therefore done by the
 * accessor classes, not by the database.
 */
package com.teldario.moonlight;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	 public final static String TAG = "DBHelper";
	 private static final String DATABASE_NAME = "HOME.db";
	 /**
	  * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	  * every table.
	  */
	 private static final int DATABASE_VERSION = 1;
	 
	// Home Table
	 public static final String H_TABLE_HOME = "Home";
	 public static final String H_HOOM_ID = "H_id";
	 public static final String H_HOME_NAME = "Home_Name";
	 
	// Room Table
	 public static final String R_TABLE_ROOM = "Room";
	 
	 //Note: H_id refers to the Home Id and should match the Home id in H_TABLE_HOME 
	 //will use the same R_HOME_ID as S_HOME_ID
	 public static final String R_ROOM_ID = "R_Id";
	 /**
	  * Holds the same text as H_HOOM_ID and S_HOME_ID, so the home link column is named H_id in
	  * all three tables.
	  */
	 public static final String R_HOME_ID = "H_id";
	 public static final String R_COLUMN_ROOMNAME = "Room_Name";
	 public static final String R_COLUMN_WIFINAME = "Wifi_Name";
	 public static final String R_COLUMN_WIFIPASSWD = "Wifi_Passwd";	 
	 
	 //What to save in UserId & Password, their purpose is not clear
	 public static final String R_COLUMN_UID = "UserId";
	 public static final String R_COLUMN_UPASSWD = "UserPasswd";
	 
	 public static final String R_COLUMN_ROUTERNAME = "Router_Name";
	 public static final String R_COLUMN_ROUTERPASSWD = "Router_Passwd";
	 public static final String R_COLUMN_ROUTERID = "Router_Id";
	 public static final String R_COLUMN_LIP = "LocalIp";
	 public static final String R_COLUMN_RIP = "RouterIp";
	 public static final String R_COLUMN_LPORT = "Localport";
	 public static final String R_COLUMN_SIP = "StaticIp";
	 public static final String R_COLUMN_RPORT = "Remoteport";
	 
	 public static final String R_COLUMN_MODE = "mode";
	 public static final String R_SOFTWARE_VERSION = "SoftWareVersion";
	 public static final String R_DEVICE_BSSID = "Device_BSSID";
	 public static final String R_DEVICE_STAID = "Device_Station_Id";

	 public static final String S_TABLE_SWITCH = "Switch";
	 
	 public static final String S_COLUMN_A_NAME = "ActualName";
	 public static final String S_COLUMN_U_NAME = "UserDefinedName";
	 public static final String S_COLUMN_TYPE = "Type";
	 public static final String S_COLUMN_VALUE = "Value";
	 
	 //Note: H_id refers to the Home Id and should match the Home id in H_TABLE_HOME
	 //will use the same R_HOME_ID as S_HOME_ID
	 public static final String S_SWITCH_ID = "S_Id";
	 public static final String S_HOME_ID = "H_id";
	 /**
	  * Holds the same text as R_ROOM_ID, so a switch's room link uses the Room table's key column
	  * name.
	  */
	 public static final String S_ROOM_ID = "R_Id";     
	 
	 // Database creation SQL statement
	 private static final String SQL_CREATE_TABLE_HOME = "CREATE TABLE " + H_TABLE_HOME + "(" 
			 											+ H_HOOM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			 											+ H_HOME_NAME + " TEXT NOT NULL " 													
			 											+ ");";
	 
	 /**
	  * The NOT NULL columns (room name, Wi-Fi name and password, UserId, UserPasswd, LocalIp,
	  * Localport) need a non-null value on insert, though empty strings pass. DBRoom's projection
	  * lists Localport before RouterIp, unlike the order declared here, so readers must index by
	  * their own projection.
	  */
	 private static final String SQL_CREATE_TABLE_ROOM = "CREATE TABLE " + R_TABLE_ROOM + "(" 
			 												+ R_ROOM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			 												+ R_HOME_ID + " INTEGER" + ", "
			 												+ R_COLUMN_ROOMNAME + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_WIFINAME + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_WIFIPASSWD + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_UID + " TEXT NOT NULL" + ", " 
			 												+ R_COLUMN_UPASSWD + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_ROUTERNAME + " TEXT" + ", "
			 												+ R_COLUMN_ROUTERPASSWD + " TEXT" + ", "
			 												+ R_COLUMN_ROUTERID + " TEXT" + ", "
			 												+ R_COLUMN_LIP + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_RIP + " TEXT" + ", "
			 												+ R_COLUMN_LPORT + " TEXT NOT NULL" + ", "
			 												+ R_COLUMN_SIP + " TEXT" + ", "
			 												+ R_COLUMN_RPORT + " TEXT" + ", "
			 												+ R_COLUMN_MODE + " INTEGER" + ", "
			 												+ R_SOFTWARE_VERSION + " TEXT" + ", "
			 												+ R_DEVICE_BSSID + " TEXT" + ", "
			 												+ R_DEVICE_STAID + " TEXT" + " " 
			 												+ ");";
	 
	 /**
	  * S_Id is a plain INTEGER with no key or uniqueness constraint. The same switch id can
	  * therefore be stored twice for one home and room, and a query filtered on all three ids then
	  * matches every copy.
	  */
	 private static final String SQL_CREATE_TABLE_SWITCH = "CREATE TABLE " + S_TABLE_SWITCH + "(" 
			 												+ S_SWITCH_ID + " INTEGER" + ", "
															+ S_HOME_ID + " INTEGER "+ ", "
															+ S_ROOM_ID + " INTEGER " + ", "
															+ S_COLUMN_A_NAME + " TEXT NOT NULL" + ", "
															+ S_COLUMN_U_NAME + " TEXT NOT NULL" + ", "
															+ S_COLUMN_TYPE + " TEXT NOT NULL" + ", "
															+ S_COLUMN_VALUE + " INTEGER" + " " 
															+ ");";
	 
	// Constructor
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Passes HOME.db and DATABASE_VERSION whatever name and version are given, so this behaves
		// like the one-argument constructor apart from the cursor factory.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper runs this only when HOME.db does not yet exist, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE_TABLE_HOME);
		db.execSQL(SQL_CREATE_TABLE_ROOM);
		db.execSQL(SQL_CREATE_TABLE_SWITCH);
		
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(TAG, "Upgrading the database from version "
		        + oldVersion + " to " + newVersion);
		// Every table is dropped before onCreate rebuilds them, so an upgrade discards all homes,
		// rooms and switches rather than migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + H_TABLE_HOME);
		db.execSQL("DROP TABLE IF EXISTS " + R_TABLE_ROOM);
		db.execSQL("DROP TABLE IF EXISTS " + S_TABLE_SWITCH);

		onCreate(db);
	}

}
