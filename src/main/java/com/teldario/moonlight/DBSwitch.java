/*
 * Stores switches in the Switch table, each identified by the combination of home id, room id and
 * switch id and carrying an actual name, a user-defined name, a type and an integer value. Each
 * instance opens its own DBHelper and writable database on construction. createSwitch inserts a
 * row and reads it back as a SwitchClass, while the rename and status writers update the rows
 * matching one id triple. DBRoom calls the bulk delete when rooms are removed. Because the table
 * has no key, repeated inserts of one triple leave duplicate rows.
 */
package com.teldario.moonlight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DBSwitch {
	
	public final static String TAG = "DBSwitch";
	
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	/**
	 * cursorToSwitch reads by position, so this order fixes the index of each column.
	 */
	private String[] mAllColumns = {DBHelper.S_SWITCH_ID,
									DBHelper.S_HOME_ID,
									DBHelper.S_ROOM_ID,
									DBHelper.S_COLUMN_A_NAME,
									DBHelper.S_COLUMN_U_NAME,
									DBHelper.S_COLUMN_TYPE,
									DBHelper.S_COLUMN_VALUE};
	
	public DBSwitch(Context context)
	{
		
		mDbHelper = new DBHelper(context);
		try {
			open();
		} catch (SQLException e) {
			// A failed open is only logged and leaves mDatabase null.
			Log.e(TAG, "SQLException on openning database " + e.getMessage());
			e.printStackTrace();			
		}	
	}
	
	public void open() throws SQLException {
	      mDatabase = mDbHelper.getWritableDatabase();
	   }

	public void close()
	{
		mDbHelper.close();
	}
	
	// Add new switch
	public SwitchClass createSwitch(
										int SwitchId,
										int HomeId,
										int RoomId,
										String ActualName,
										String UserDefinedName,
										String SwitchType,
										int SwitchValue
			)
	{
		ContentValues values = new ContentValues();
		// The caller supplies the switch id, and nothing checks whether that id already exists for
		// this home and room.
		values.put(mDbHelper.S_SWITCH_ID, SwitchId);
		values.put(mDbHelper.S_HOME_ID, HomeId);
		values.put(mDbHelper.S_ROOM_ID, RoomId);
		values.put(mDbHelper.S_COLUMN_A_NAME, ActualName);
		values.put(mDbHelper.S_COLUMN_U_NAME, UserDefinedName);
		values.put(mDbHelper.S_COLUMN_TYPE, SwitchType);
		values.put(mDbHelper.S_COLUMN_VALUE, SwitchValue);
		
		mDatabase.insert(mDbHelper.S_TABLE_SWITCH, null, values);
		
		// Reads the row back by the same three ids, and with duplicates moveToFirst lands on
		// whichever match SQLite returns first. If no row matches, cursorToSwitch reads from an
		// empty cursor and throws.
		Cursor cursor = mDatabase.query(mDbHelper.S_TABLE_SWITCH,
			mAllColumns, DBHelper.S_HOME_ID + " = " + HomeId + " AND " + DBHelper.S_ROOM_ID + " = " + RoomId
			+ " AND " + DBHelper.S_SWITCH_ID + " = ?",
			new String[] {String.valueOf(SwitchId)}, null, null, null);
		cursor.moveToFirst();
		SwitchClass newSC = cursorToSwitch(cursor);
		cursor.close();
		return newSC;
		
	}
	
	public ArrayList<SwitchClass> getAllSwitchesOfHomeAndRoom(int HomeId, int RoomId)
	{
		
		// Returns an empty list, never null, when the room has no switches.
		ArrayList<SwitchClass> SwitchList = new ArrayList<SwitchClass>();
		Cursor cursor = mDatabase.query(
												mDbHelper.S_TABLE_SWITCH,
												mAllColumns,
												DBHelper.S_HOME_ID + " =  ? AND "+ DBHelper.S_ROOM_ID + " =  ?",
												new String[] {String.valueOf(HomeId),String.valueOf(RoomId)},
												null,
												null,
												null
				);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				SwitchClass switches = cursorToSwitch(cursor);
				SwitchList.add(switches);
				cursor.moveToNext();
			}
			cursor.close();
		}		
		
		return SwitchList;
		
	}
	
	/**
	 * Changes only UserDefinedName, and ActualName keeps its stored value. The returned count can
	 * exceed 1 when the id triple is duplicated.
	 */
	public int ChangeSwitchName(int switchId, int HomeId, int RoomId, String NewName)
	{
		int updatedRowsNumber = 0;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put(mDbHelper.S_COLUMN_U_NAME, NewName);
		updatedRowsNumber = mDatabase.update(
										mDbHelper.S_TABLE_SWITCH,
										updatedValues,
										DBHelper.S_HOME_ID + " =  ? AND "+ DBHelper.S_ROOM_ID + " =  ? AND " + DBHelper.S_SWITCH_ID + " =  ?",
										new String[] {String.valueOf(HomeId) , String.valueOf(RoomId) , String.valueOf(switchId)}
		);			
		return updatedRowsNumber;
	
	}
	
	/**
	 * Returns 0 when no switch matches, so callers can detect an unknown id.
	 */
	public int WriteSwitchStatus(int switchId, int HomeId, int RoomId, int SwitchStatus)
	{
		int updatedRowsNumber = 0;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put(mDbHelper.S_COLUMN_VALUE, SwitchStatus);
		updatedRowsNumber = mDatabase.update(
											mDbHelper.S_TABLE_SWITCH,
											updatedValues,
											DBHelper.S_HOME_ID + " =  ? AND "+ DBHelper.S_ROOM_ID + " =  ? AND " + DBHelper.S_SWITCH_ID + " =  ?",
											new String[] {String.valueOf(HomeId) , String.valueOf(RoomId) , String.valueOf(switchId)}
			);			
		return updatedRowsNumber;		
		
	}
	
	public void DeleteAllSwitchesOfHomeAndRoom(int HomeId , int RoomId)
	{
		try{
			// Exceptions are only printed, so callers such as DBRoom see no failure.
			mDatabase.delete(
										mDbHelper.S_TABLE_SWITCH,
										DBHelper.S_HOME_ID + " =  ? AND "+ DBHelper.S_ROOM_ID + " =  ?",
										new String[] {String.valueOf(HomeId) , String.valueOf(RoomId)}
				);
		}
		catch(Exception err)
		{
			
			err.printStackTrace();
		}
		
	}
	
	// Transfer Cursor (iterator in SQL) into SwitchClass member
	protected SwitchClass cursorToSwitch(Cursor cursor)
	{
		
		// Indices 0 to 6 follow mAllColumns.
		SwitchClass sc = new SwitchClass();
		sc.SetSwitchId(cursor.getInt(0));
		sc.SetHomeId(cursor.getInt(1));
		sc.SetRoomId(cursor.getInt(2));
		sc.SetSwitchActualName(cursor.getString(3));
		sc.SetSwitchUserDefineName(cursor.getString(4));
		sc.SetSwitchType(cursor.getString(5));
		sc.SetswitchValue(cursor.getInt(6));
		return sc;
	}

}
