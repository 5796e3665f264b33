/*
 * Wraps an SQLite database that holds a single customer table of text columns for account numbers,
 * names, phone data and alert settings. Callers must call open before any other method, since
 * every query goes through the handle it sets, and call close when done. When DATABASE_VERSION is
 * raised above the installed version, onUpgrade drops the table and recreates it empty, so every
 * stored row is lost. setGlobalUserItem copies all rows into UserData objects and passes the list
 * to global.SetUserItem.
 */
package belsavo.SSCCustomer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBAdapter {

	private static final int DATABASE_VERSION = 5;//반드시 업그레이드 원하는 버전에서 +1 해줘야 됨.
	private static final String DATABASE_NAME = "data_SSCcustomer.db";
	private static final String DATABASE_TABLE = "customer";

	/* Table name : customer */
	private static final String DATABASE_TABLE_CREATE ="CREATE TABLE " + DATABASE_TABLE + " (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
			"monnum TEXT NOT NULL,"+
			"monname TEXT NOT NULL,"+
			"yonnum TEXT NOT NULL,"+
			"yonname TEXT NOT NULL,"+
			"phonenumber TEXT NOT NULL,"+
			"username TEXT NOT NULL,"+
			"remotealertyn TEXT NOT NULL,"+
			"remotereleaseyn TEXT NOT NULL,"+
			"alertyn TEXT NOT NULL,"+
			"centernumber TEXT NOT NULL,"+
			"linetype TEXT NOT NULL);";

	private static final String DATABASE_TABLE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE;

	private Context context;
	/**
	 * Null until open() is called; close() closes this handle.
	 */
	private SQLiteDatabase mdb;
	private DatabaseHelper mDbHelper;

	public DBAdapter(Context context) {
		this.context = context;
		mDbHelper = new DatabaseHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBAdapter open() throws SQLException {				
		// getWritableDatabase creates the database file and runs onCreate on first use, or runs
		// onUpgrade when the stored version is lower.
		mdb = mDbHelper.getWritableDatabase();			
		return this;				
	}

	public void close() {				
		mdb.close();				
	}		

	public long insertNewEntry(String monnum, String monname, String yonnum, String yonname,  String phonenumber, String username,
			String remotealertyn, String remotereleaseyn, String alertyn, String centernumber, String linetype) {					

		ContentValues initialValues = new ContentValues();					
		initialValues.put("monnum", monnum);
		initialValues.put("monname", monname);
		initialValues.put("yonnum", yonnum);
		initialValues.put("yonname", yonname);
		initialValues.put("phonenumber", phonenumber);
		initialValues.put("username", username);
		initialValues.put("remotealertyn", remotealertyn);
		initialValues.put("remotereleaseyn", remotereleaseyn);
		initialValues.put("alertyn", alertyn);
		initialValues.put("centernumber",centernumber);
		initialValues.put("linetype",linetype);
		// Returns the new row id, or -1 if the insert fails. Every column is NOT NULL, so a null
		// argument makes the insert fail.
		return mdb.insert(DATABASE_TABLE, null, initialValues);					
	}	

	public int deleteEntryAll() { 

		// A null where clause deletes every row; the return value is the number of rows removed.
		return mdb.delete(DATABASE_TABLE, null, null);				
	}

	public Cursor getAllEntries() {		
		String[] columns = {"monnum", "monname", "yonnum", "yonname", "phonenumber", "username", "remotealertyn", "remotereleaseyn", "alertyn", "centernumber",
				"linetype"};				
		// Rows come back in insertion order by id; the caller owns the cursor and must close it.
		return mdb.query(DATABASE_TABLE, columns, null, null, null, null, "id ASC");				
	}		

	public void setGlobalUserItem()
	{
		String[] columns = {"monnum", "monname", "yonnum", "yonname", "phonenumber", "username", "remotealertyn", "remotereleaseyn", "alertyn", "centernumber",
				"linetype"};				
		// Here rows are sorted by monnum, so the list given to global follows account-number order
		// rather than insertion order.
		Cursor c = mdb.query(DATABASE_TABLE, columns, null, null, null, null, "monnum ASC");

		// Column positions are looked up once, before the loop, and reused for every row.
		int iMonnum = c.getColumnIndex("monnum");
		int iMonname = c.getColumnIndex("monname");
		int iYonnum= c.getColumnIndex("yonnum");
		int iYonname = c.getColumnIndex("yonname");

		int iPhonenumber = c.getColumnIndex("phonenumber");
		int iUsername = c.getColumnIndex("username");

		int iRemoteAlertyn = c.getColumnIndex("remotealertyn");
		int iRemoteReleaseyn = c.getColumnIndex("remotereleaseyn");
		int iAlertyn = c.getColumnIndex("alertyn");

		int iCenterNumber = c.getColumnIndex("centernumber");

		int iLineType = c.getColumnIndex("linetype");


		ArrayList<UserData> aItem = new ArrayList<UserData>();

		if (c != null) 
		{
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				UserData item = new UserData(c.getString(iMonnum), c.getString(iMonname), c.getString(iYonnum), c.getString(iYonname), 
						c.getString(iPhonenumber), c.getString(iUsername), 
						c.getString(iRemoteAlertyn), c.getString(iRemoteReleaseyn), c.getString(iAlertyn), c.getString(iCenterNumber),
						c.getString(iLineType));
				aItem.add(item);
			}		
		}
		c.close();

		global.SetUserItem(aItem);
	}

	/**
	 * Reads the single column named by fieldName from the first row whose monnum matches. It
	 * expects at least one such row, because it moves to the first row and reads it directly.
	 */
	public String getFieldDataM(String monNum, String fieldName) {		
		String[] columns = {fieldName};				
		// 선택 항목
		String selection = "monnum=?";
		String[] selectionArgs = {monNum};	
		Cursor c = mdb.query(DATABASE_TABLE, columns, selection, selectionArgs, null, null, null);
		int a = c.getColumnIndex(fieldName);
		c.moveToFirst();
		String ColumnName = c.getString(a);
		c.close();
		return ColumnName;
	}		

	/**
	 * Same lookup as getFieldDataM, keyed on yonnum instead.
	 */
	public String getFieldDataY(String yonNum, String fieldName) {		
		String[] columns = {fieldName};				
		// 선택 항목
		String selection = "yonnum=?";
		String[] selectionArgs = {yonNum};	
		Cursor c = mdb.query(DATABASE_TABLE, columns, selection, selectionArgs, null, null, null);
		int a = c.getColumnIndex(fieldName);
		c.moveToFirst();
		String ColumnName = c.getString(a);
		c.close();
		return ColumnName;
	}	

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {					
			try {
				db.execSQL(DATABASE_TABLE_CREATE);	
				Log.d("NeoCustomer", "DBAdapter onCreate");
			} catch (Exception e) {
				Log.d("NeoCustomer", "DBAdapter onCreate Exception : "+e);
			}	
		}		

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				Log.d("NeoCustomer", "DBAdapter onUpgrade Upgradeing DB from version " + oldVersion + 
						" to " + newVersion + " destory old data");	
				// Dropping the table and then calling onCreate recreates it with the current
				// schema but no rows.
				db.execSQL(DATABASE_TABLE_DROP); 									

				onCreate(db);

			} catch (Exception e) {
				Log.d("NeoCustomer", "DBAdapter onUpgrade Exception : "+e);
			}
		}	

	}	





}
