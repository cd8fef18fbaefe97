package com.teldario.moonlight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Data access for the Home table. Each instance opens its own DBHelper, so call close() when done.
 */
public class DBHome {

	public final static String TAG = "DBHome";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private String[] mAllColumns = {DBHelper.H_HOOM_ID,DBHelper.H_HOME_NAME};
	
	public DBHome(Context context)
	{
		mContext = context;
		mDbHelper = new DBHelper(context);
		// A failed open is only logged. mDatabase then stays null and every later call throws
		// NullPointerException.
		try {
			open();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException on openning database " + e.getMessage());
			e.printStackTrace();			
		}	
	}
	
	public void open() throws SQLException {
	      mDatabase = mDbHelper.getWritableDatabase();
	   }

	// Close database
	public void close()
	{
		mDbHelper.close();
	}
	
	// Insert a new Home to the Home list (The information written into the database and will be saved in DB)
	public long createHome(String HomeName)
	{
		
		ContentValues values = new ContentValues();
		values.put(mDbHelper.H_HOME_NAME, HomeName);
		// Returns the new H_id, or -1 if the row could not be written, for example when a null
		// name violates NOT NULL.
		long insertID = mDatabase.insert(mDbHelper.H_TABLE_HOME, null, values);
		return insertID;
	}
	
	// Returns all the Home member saved in the database and returns it as a HomeClass object list
	public ArrayList<HomeClass> getAllHomes()
	{
		
		// Stays null only if the query gives no cursor; when there are no homes the result is an
		// empty list.
		ArrayList<HomeClass> HomeList = null;
		Cursor cursor = mDatabase.query(
											mDbHelper.H_TABLE_HOME,
											mAllColumns,
											null,
											null,
											null,
											null,
											null
			);		
		if (cursor != null)
		{
			HomeList = new ArrayList<HomeClass>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				HomeClass HomeToAdd = cursorToHome(cursor);
				HomeList.add(HomeToAdd);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return HomeList;		 
	}
		
	// Returns the info of a single home Id as a HomeClass
	public HomeClass getHomeById(int HomeId)
	{
		HomeClass homeToGet = null;
		Cursor cursor = mDatabase.query(
											mDbHelper.H_TABLE_HOME, 
											mAllColumns, 
											DBHelper.H_HOOM_ID + " = ?",
											new String[] {String.valueOf(HomeId)},
											null,
											null,
											null,
											null
			);		 
		// Stays null when HomeId does not exist in the DB
		if(cursor != null)
		{
			if(cursor.moveToFirst())
				homeToGet = cursorToHome(cursor);
			cursor.close();
		}
		return homeToGet;
		
	}
	
	// Modify single home's name
	public int setHomeById(String newName, int HomeId)
	{
		
		int updatedRowsNumber = 0;
		ContentValues updatedValues = new ContentValues();
		updatedValues.put(mDbHelper.H_HOME_NAME, newName);
		// Returns the number of rows changed, which is 0 when no home has that id.
		updatedRowsNumber = mDatabase.update(
													mDbHelper.H_TABLE_HOME,
													updatedValues,
													DBHelper.H_HOOM_ID + " = ?",
													new String[] {String.valueOf(HomeId)}
			);		
		return updatedRowsNumber;
		
	}
	
	// Delete single home
	public void DeleteHome(int HomeId)
	{
		try
		{
			mDatabase.delete(
									mDbHelper.H_TABLE_HOME,
									DBHelper.H_HOOM_ID + " =  ?",
									new String[] {String.valueOf(HomeId)}
					);
			// Room cleanup runs after the home row is already gone. A failure here is only
			// printed, and that home's rooms and switches stay in place.
			try
			{
				DBRoom dbRB = new DBRoom(mContext);
				dbRB.DeleteAllRoomsOfHome(HomeId);
				dbRB.close();
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
		}
		
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	// Transfer Cursor (iterator in SQL) into HomeClass member
	protected HomeClass cursorToHome(Cursor cursor)
	{
		
		HomeClass hc = new HomeClass();
		// Indices follow mAllColumns: 0 is H_id and 1 is Home_Name.
		hc.SetHomeId(cursor.getInt(0));
		hc.SetHomeName(cursor.getString(1));
		return hc;
	}
	
	
}
