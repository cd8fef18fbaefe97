/*
 * Reads and writes rows of the Room table, where each row holds a room's Wi-Fi, router, user and
 * address settings together with its mode and device fields. Each instance opens its own DBHelper
 * and keeps a writable database from construction until close. Rows are matched by home id and
 * room id together, and most setters catch every exception and report -1 rows, so callers must
 * test the returned count. Deleting rooms also deletes their switches by opening a DBSwitch per
 * room, after first reading the rooms so their ids are still known.
 */
package com.teldario.moonlight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DBRoom {
	
	public final static String TAG = "DBRoom";
	/**
	 * The device's own access-point address, the room's local address; the system property
	 * moonlight.device.ip points it elsewhere.
	 */
	public static final String DEVICE_AP_IP = System.getProperty("moonlight.device.ip", "192.168.4.1");
	
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private Context mContext;	
	
	/**
	 * cursorToRoom reads columns by position, so this order and its indices must change together.
	 * Here Localport is index 11 and RouterIp is 12, unlike the table's declared order.
	 */
	private String[] mAllColumns = {DBHelper.R_ROOM_ID,
									DBHelper.R_HOME_ID,
									DBHelper.R_COLUMN_ROOMNAME,
									DBHelper.R_COLUMN_WIFINAME,
									DBHelper.R_COLUMN_WIFIPASSWD,
									DBHelper.R_COLUMN_UID,
									DBHelper.R_COLUMN_UPASSWD,
									DBHelper.R_COLUMN_ROUTERNAME,
									DBHelper.R_COLUMN_ROUTERPASSWD,
									DBHelper.R_COLUMN_ROUTERID,
									DBHelper.R_COLUMN_LIP,
									DBHelper.R_COLUMN_LPORT,
									DBHelper.R_COLUMN_RIP,
									DBHelper.R_COLUMN_SIP,
									DBHelper.R_COLUMN_RPORT,
									DBHelper.R_COLUMN_MODE,
									DBHelper.R_SOFTWARE_VERSION,
									DBHelper.R_DEVICE_BSSID,
									DBHelper.R_DEVICE_STAID							
									};
	
	/**
	 * If opening fails, the exception is only logged and mDatabase stays null, so every later
	 * query throws NullPointerException. mContext is kept for DeleteAllSwitchOfRoom, which opens a
	 * DBSwitch.
	 */
	public DBRoom(Context context)
	{
		mContext = context;
		mDbHelper = new DBHelper(context);
		try
		{
		      open();
		}
		catch (SQLException e)
		{
			Log.e(TAG, "SQLException on openning database " + e.getMessage());
			e.printStackTrace();		
		}	

	}
	
	// Open DB
	public void open() throws SQLException {
	      // getWritableDatabase creates the three tables through DBHelper.onCreate on first use of
	      // the file.
	      mDatabase = mDbHelper.getWritableDatabase();
	   }

	// Close DB
	public void close()
	{
		// After this the accessor needs open again before any further query or update.
		mDbHelper.close();
	}
	
	// Insert new Room
	public int createRoom(int HomeId,
											String RoomName,
											String WifiName,
											String WifiPasswd,
											String UserName,
											String UserPasswd,
											String RouterName,
											String RouterPasswd,
											String RouterId,
											String LocalIp,
											String LocalPort,
											String RemoteIp,
											String StaticIp,
											String RemotePort,
											int mode,
											String DeviceSoftware,
											String DeviceBSSID,
											String DeviceSTAID
											)
	{
		
		// Every column except R_Id is filled, since AUTOINCREMENT assigns that one. A null for any
		// NOT NULL column makes the insert fail.
		ContentValues values = new ContentValues();
		
		values.put(mDbHelper.R_HOME_ID, HomeId);
		values.put(mDbHelper.R_COLUMN_ROOMNAME, RoomName);
		values.put(mDbHelper.R_COLUMN_WIFINAME, WifiName);
		values.put(mDbHelper.R_COLUMN_WIFIPASSWD, WifiPasswd);
		values.put(mDbHelper.R_COLUMN_UID, UserName);
		values.put(mDbHelper.R_COLUMN_UPASSWD, UserPasswd);
		values.put(mDbHelper.R_COLUMN_ROUTERNAME, RouterName);
		values.put(mDbHelper.R_COLUMN_ROUTERPASSWD, RouterPasswd);
		values.put(mDbHelper.R_COLUMN_ROUTERID, RouterId);
		values.put(mDbHelper.R_COLUMN_LIP, LocalIp);
		values.put(mDbHelper.R_COLUMN_LPORT, LocalPort);
		values.put(mDbHelper.R_COLUMN_RIP, RemoteIp);
		values.put(mDbHelper.R_COLUMN_SIP, StaticIp);
		values.put(mDbHelper.R_COLUMN_RPORT, RemotePort);	
		values.put(mDbHelper.R_COLUMN_MODE, mode);
		values.put(mDbHelper.R_SOFTWARE_VERSION, DeviceSoftware);
		values.put(mDbHelper.R_DEVICE_BSSID, DeviceBSSID);
		values.put(mDbHelper.R_DEVICE_STAID, DeviceSTAID);
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and the cast
		// keeps that -1.
		int insertedRoomId = (int)mDatabase.insert(mDbHelper.R_TABLE_ROOM, null, values);
		return insertedRoomId;
	}
	
	/**
	 * Fills the fields a fresh setup does not know yet. UserId, UserPasswd, Router_Id, RouterIp,
	 * StaticIp and Remoteport get empty strings, which also satisfy NOT NULL, while LocalIp gets
	 * DEVICE_AP_IP and Localport gets "80".
	 */
	public int createRoom(int HomeId,
			String RoomName,
			String WifiName,
			String WifiPasswd,
			String RouterName,
			String RouterPasswd,
			boolean mode,
			String DeviceSoftware,
			String DeviceBSSID,
			String DeviceSTAID
			)
	{
			
			int createModeInt;
			// The INTEGER mode column stores true as 1 and false as 0.
			if (mode) { createModeInt = 1; }
			else { createModeInt = 0; }
			return createRoom(HomeId,
												RoomName,
												WifiName,
												WifiPasswd,
												"",
												"",
												RouterName,
												RouterPasswd,
												"",
												DEVICE_AP_IP,
												"80",
												"",
												"",
												"",
												createModeInt,
												DeviceSoftware,
												DeviceBSSID,
												DeviceSTAID
				);
	}
	
	// Returns All the rooms of a home in the DB as ArrayList of RoomClass and returns it as a RoomClass object list
	public ArrayList<RoomClass> getAllRoomsOfHome(int HomeId)
	{
		
		// The list is created before the query, so a home with no rooms yields an empty list
		// rather than null.
		ArrayList<RoomClass> RoomList = new ArrayList<RoomClass>();
		Cursor cursor = mDatabase.query(
												mDbHelper.R_TABLE_ROOM,
												mAllColumns,
												DBHelper.R_HOME_ID + " =  ?",
												new String[] {String.valueOf(HomeId)},
												null,
												null,
												null
				);
		if (cursor != null)
		{			
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				RoomClass rooms = cursorToRoom(cursor);
				RoomList.add(rooms);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return RoomList;		
	}
	
	//Returns a certain room
	public RoomClass getRoomDetailsByHomeIdAndRoomId(int HomeId, int RoomId)
	{
		
		// When no row matches, this default-constructed RoomClass is returned, so the method never
		// returns null.
		RoomClass roomToGet = new RoomClass();
		Cursor cursor = mDatabase.query(
												mDbHelper.R_TABLE_ROOM, 
												mAllColumns, 
												DBHelper.R_HOME_ID + " =  ?"  + "  AND " + DBHelper.R_ROOM_ID + " =  ? ",
												new String[] {String.valueOf(HomeId), String.valueOf(RoomId)},
												null,
												null,
												null		
				);
		if(cursor != null)
		{			
			if(cursor.moveToFirst())
				roomToGet = cursorToRoom(cursor);
			cursor.close();
		}		
		return roomToGet;
		
	}
	
	// Modify single room's name
	public int setRoomNameByHomeIdAndRoomId(String newName, int HomeId, int RoomId)
	{
		// Returns the number of rows changed, which is 0 when no room has both ids. There is no
		// handler here, so unlike the other setters a thrown exception reaches the caller.
		int updatedRowsNumber = 0;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put(mDbHelper.R_COLUMN_ROOMNAME, newName);
		updatedRowsNumber = mDatabase.update(
														mDbHelper.R_TABLE_ROOM,
														updatedValues,
														DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
														new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);		
		return updatedRowsNumber;
		
	}
	
	public int setOnlineModByHomeIdAndRoomId(int newMode, int HomeId, int RoomId)
	{
		// Stays -1 only if the mode update throws. The returned count reflects the mode update,
		// not the router overwrite that follows it.
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_MODE, newMode);
			updatedRowsNumber = mDatabase.update(
														mDbHelper.R_TABLE_ROOM,
														updatedValues,
														DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
														new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);	
			// in mode 1, overwrite the saved router details with "UNKNOWN"
			if(newMode == RoomClass.STANDALONEMODE ) {
				
				// SaveRouterNameAndPassword catches its own exceptions, so a failure there leaves
				// the mode count unchanged.
				SaveRouterNameAndPassword( HomeId, RoomId,  "UNKNOWN", "UNKNOWN", "UNKNOWN");
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
		
	}
	
	/**
	 * routerSSID is written to Router_Id. Returns the rows updated, or -1 if the update threw.
	 */
	public int SaveRouterNameAndPassword(int HomeId, int RoomId, String routerName, String routerPassword, String routerSSID)
	{
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERNAME, routerName);
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERPASSWD, routerPassword);
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERID, routerSSID);
			updatedRowsNumber = mDatabase.update(
											mDbHelper.R_TABLE_ROOM,
											updatedValues,
											DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
											new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);					
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
	}
	
	/**
	 * Both columns are NOT NULL, so a null argument makes the update throw. That exception is
	 * caught and the method returns -1.
	 */
	public int SaveWifiNameAndPassword(int HomeId, int RoomId, String Ssid, String Password)
	{
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_WIFINAME, Ssid);
			updatedValues.put(mDbHelper.R_COLUMN_WIFIPASSWD, Password);
			updatedRowsNumber = mDatabase.update(
											mDbHelper.R_TABLE_ROOM,
											updatedValues,
											DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
											new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
	}

	/**
	 * UserId and UserPasswd are NOT NULL, so a null argument ends in the caught exception and a
	 * result of -1.
	 */
	public int SaveUserIdAndPassword(int HomeId, int RoomId, String UserId, String UserPassword)
	{
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_UID, UserId);
			updatedValues.put(mDbHelper.R_COLUMN_UPASSWD, UserPassword);
			updatedRowsNumber = mDatabase.update(
											mDbHelper.R_TABLE_ROOM,
											updatedValues,
											DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
											new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);			
						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
	}

	/**
	 * Only RouterIp is written, and the table allows that column to be null.
	 */
	public int SaveRouterIp(int HomeId, int RoomId, String ipAddress)
	{
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_RIP, ipAddress);
			updatedRowsNumber = mDatabase.update(
											mDbHelper.R_TABLE_ROOM,
											updatedValues,
											DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
											new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);		
						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
	}

	public int SaveStaticIPandPort(int HomeId, int RoomId, String ipAddress, String portNumber)
	{
		// Starts at 0 rather than -1, so a thrown exception returns 0, the same value as when no
		// room matches.
		int updatedRowsNumber = 0;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_SIP, ipAddress);
			updatedValues.put(mDbHelper.R_COLUMN_RPORT, portNumber);
			updatedRowsNumber = mDatabase.update(
											mDbHelper.R_TABLE_ROOM,
											updatedValues,
											DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
											new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);
			return updatedRowsNumber;						
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;
		
	}
	
	/**
	 * Updates the Wi-Fi, router and device columns in one statement and leaves the name, user,
	 * address and mode columns untouched. A null Wi-Fi name or password fails the whole update and
	 * returns -1.
	 */
	public int SaveRoomDetails(int HomeId,
										int RoomId,
										String WifiName,
										String Wifipswrd,
										String RouterName,
										String RouterPswrd,
										String RouterSID,
										String DeviceSoftware,
										String DeviceBSSID,
										String DeviceSTAID
			
			)
	{
		int updatedRowsNumber = -1;
		try
		{
			ContentValues updatedValues = new ContentValues();
			updatedValues.put(mDbHelper.R_COLUMN_WIFINAME, WifiName);
			updatedValues.put(mDbHelper.R_COLUMN_WIFIPASSWD, Wifipswrd);
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERNAME, RouterName);
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERPASSWD, RouterPswrd);
			updatedValues.put(mDbHelper.R_COLUMN_ROUTERID, RouterSID);
			updatedValues.put(mDbHelper.R_SOFTWARE_VERSION, DeviceSoftware);
			updatedValues.put(mDbHelper.R_DEVICE_BSSID, DeviceBSSID);
			updatedValues.put(mDbHelper.R_DEVICE_STAID, DeviceSTAID);
			updatedRowsNumber = mDatabase.update(
														mDbHelper.R_TABLE_ROOM,
														updatedValues,
														DBHelper.R_HOME_ID + " = ?" + " AND " + DBHelper.R_ROOM_ID + " =  ? ",
														new String[] {String.valueOf(HomeId), String.valueOf(RoomId)}
				);	
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}

		return updatedRowsNumber;		
		
	}
	
	// Deletes all the rooms of a home id (All the switches of the selected rooms will be deleted as well)
	public void DeleteAllRoomsOfHome(int HomeId)
	{
		
		try
		{
			// Rooms are read before the delete because their ids are needed afterwards to remove
			// each room's switches.
			ArrayList<RoomClass> roomList = getAllRoomsOfHome(HomeId); 
			mDatabase.delete(
										mDbHelper.R_TABLE_ROOM,
										DBHelper.R_HOME_ID + " =  ?",
										new String[] {String.valueOf(HomeId)}
				);
			
			// Runs only if the delete did not throw. A failure while removing one room's switches
			// is caught inside DeleteAllSwitchOfRoom, so the loop goes on to the next room.
			for(int i=0; i<roomList.size(); i++)
			{
				DeleteAllSwitchOfRoom(roomList.get(i));
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	// Delete single room
	public void DeleteRoomByHomeIdAndRoomId(int HomeId, int RoomId)
	{
		
		try
		{
			// Read first so the home and room ids are still available for switch cleanup once the
			// row is gone.
			RoomClass roomToDelete = getRoomDetailsByHomeIdAndRoomId(HomeId,RoomId);
			mDatabase.delete(
										mDbHelper.R_TABLE_ROOM,
										DBHelper.R_HOME_ID + " =  ? "+ " AND "+ DBHelper.R_ROOM_ID + " =  ?",
										new String[] {String.valueOf(HomeId),String.valueOf(RoomId)}
				);
			
			// delete all switches of this room
			if (roomToDelete != null)
				DeleteAllSwitchOfRoom(roomToDelete);
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		
	}
	
	public void DeleteAllSwitchOfRoom(RoomClass rc)
	{
		try 
		{
			// A separate DBSwitch with its own helper is opened for each room and closed straight
			// after the delete.
			DBSwitch dbs = new DBSwitch(mContext);
			dbs.DeleteAllSwitchesOfHomeAndRoom(rc.GetHomeId(), rc.GetRoomId()); 
			dbs.close();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		
	}
	
	// Transfer Cursor (iterator in SQL) into RoomClass member
	protected RoomClass cursorToRoom(Cursor cursor)
	{
		// Each index is a position in mAllColumns, so a column added to that list needs a matching
		// read here.
		RoomClass rc = new RoomClass();
		rc.SetRoomId(cursor.getInt(0));
		rc.SetHomeId(cursor.getInt(1));
		rc.SetRoomName(cursor.getString(2));
		rc.SetWifiName(cursor.getString(3));
		rc.SetWifiPasswd(cursor.getString(4));
		rc.SetUserId(cursor.getString(5));
		rc.SetUserPasswd(cursor.getString(6));
		rc.SetRouterName(cursor.getString(7));
		rc.SetRouterPasswd(cursor.getString(8));
		rc.SetRouterId(cursor.getString(9));
		rc.SetLocalIp(cursor.getString(10));
		rc.SetLocalPort(cursor.getString(11));
		rc.SetRouterIp(cursor.getString(12));
		rc.SetStaticIp(cursor.getString(13));
		rc.SetRemotePort(cursor.getString(14));
		rc.SetMode(cursor.getInt(15));
		rc.SetSoftwareVersion(cursor.getString(16));
		rc.SetDeviceBSSID(cursor.getString(17));
		rc.SetDeviceSTAId(cursor.getString(18));
		return rc;
	}

}
