/*
 * Stores and looks up records of a device's captured files, voice files and screenshots in one
 * SQLite file at MainActivity.DB_PATH. initDb must run first: it sets dbName, which each data
 * method passes to openOrCreateDatabase, and it creates the tables, first dropping device_file
 * when that table lacks the deviceName column. Each data method opens the database into the shared
 * static myDb, runs its statement or query, then closes myDb and sets it to null. On an exception
 * it calls closeDb and returns its default result. alterTable then rebuilds device_file once,
 * guarded by a version string in SharedPreferences.
 */
package com.ralviria.tykj.component.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralviria.tykj.MainActivity;
import com.ralviria.tykj.model.CameraFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbUtil {
	private static final String TAG = DbUtil.class.getCanonicalName();
	/**
	 * Shared handle to the database. After a normal or failed call, every method that opens it
	 * sets it back to null, so the next call reopens it.
	 */
	private static SQLiteDatabase myDb = null;
	/**
	 * Stays null until initDb copies MainActivity.DB_PATH into it, so initDb has to run before any
	 * other method opens the database.
	 */
	private static String dbName = null;
	/**
	 * Gives a day stamp as year, month and day digits. Because these strings sort as text in date
	 * order, "order by createdtime asc" is chronological for rows written by insertRecord.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Gives the 24-hour hour and minute of the moment a record is inserted.
	 */
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	public static void initDb(Activity activity) {
		try {
			dbName = MainActivity.DB_PATH;
			if (myDb == null) {
				// Creates the file if it does not exist yet. It then closes it and reopens it with
				// flags 0, which is SQLiteDatabase.OPEN_READWRITE.
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				if (myDb != null) {
					myDb.close();
				}
				myDb = SQLiteDatabase.openDatabase(dbName, null, 0);
			}
			//删掉原来的数据表
			if(!getDeviceFileChange()){		
				myDb.execSQL("DROP TABLE IF EXISTS device_file");	
			}
			// The columns have no declared types, so SQLite keeps each value as it was bound. The
			// inserts below bind only strings or NULL.
			myDb.execSQL("CREATE TABLE IF NOT EXISTS device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS voice_file(id, deviceid, filetime, filename, filepath, createdtime, status)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS data_flow(id, deviceid, dataflow, nettype, createdtime)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS MSG (id, account, msgtitle, msgcontent, url)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen(id, deviceid, type, filepath)");
			myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen_new(id, deviceid, type, filepath, createdtime, mytime)");
			// Left closed so that the per-call open in the other methods starts from a null
			// handle.
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			// A failure part-way through can leave only some tables created. The error is logged
			// and not rethrown.
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * 判断数据库表是否已经改变了
	 */
	private static boolean getDeviceFileChange(){
		// Starts out true. Only a failing probe query turns it false. If myDb is null it is opened
		// here and left open for initDb to keep using.
		boolean bHave = true;
		try {		
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			StringBuffer sql = new StringBuffer("select deviceName from device_file");
			// The cursor is closed without reading any rows, so an empty table still counts as
			// having the deviceName column.
			Cursor cur = myDb.rawQuery(sql.toString(),new String[]{});
			cur.close();
		} catch (Exception e) {
			bHave = false;
			Log.e(TAG, e.getLocalizedMessage());
		}		
		return bHave;
	}
	
	
	/**
	 * Rebuilds device_file with an extra my_id integer primary key autoincrement column and keeps
	 * its rows. The body has no try/catch, so SQL errors reach the caller. The version flag is
	 * written only after all four statements succeed.
	 */
	public static void alterTable(Activity activity) {
		//设置生效版本
		SharedPreferences sp = activity.getSharedPreferences("alter_version", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
	
		//1.首先判断版本的改变
		String version = sp.getString("version", "");
		// An empty version means the rebuild has not run yet. Storing "v1.0" afterwards limits it
		// to once per set of preferences.
		if(version.equals("")) {
			//只改变一次--表一列
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			// The order matters. The old table is renamed away, the new layout is created under
			// the old name, the rows are copied over and the old table is dropped. The copied rows
			// get my_id values assigned by autoincrement.
			myDb.execSQL("alter table device_file rename to temptable");//更改原数据表名为temptable
			myDb.execSQL("create table device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime," +
					"my_id integer primary key autoincrement)");
			myDb.execSQL("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime)" +
					" select id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime" +
					" from temptable");
			myDb.execSQL("drop table temptable");
			closeDb();
			//设置版本号
			editor.putString("version", "v1.0");
			editor.commit();
			Log.d("version", "ok");
		}
	}
	
	/**
	 * Runs the caller's SQL text exactly as given. Failures are swallowed without a log line.
	 */
	public static void execMySQL(String sql) {
		try {
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			myDb.execSQL(sql);
			myDb.close();
			myDb = null;
		} catch(Exception e){
			closeDb();
		}
	}
	
	/**
	 * insert voice to the db
	 * @param deviceId
	 * @param filename
	 * @param filepath
	 * @param createtime
	 */
	public static void insertVoice(String deviceId, String filetime, String filename, String filepath, int status, String createtime) {
		try {
			// The database is opened unconditionally, and the result replaces whatever myDb held.
			// String.valueOf turns a null argument into the text "null", and status 3 is stored as
			// "3".
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String id = UUID.randomUUID().toString();
			StringBuffer sql = new StringBuffer("insert into voice_file(id, deviceid, filetime, filename, filepath, createdtime, status) values(?,?,?,?,?,?,?)");
			Object[] bindArgs = {id, String.valueOf(deviceId), String.valueOf(filetime), String.valueOf(filename),
					String.valueOf(filepath), String.valueOf(createtime), String.valueOf(status)};
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * query voice via device id
	 * @param deviceId
	 * @return
	 */
	public static List<Map<String, String>> queryVoice(String deviceId) {
		// Gives an empty list when no rows match or an error occurs. The map key is "createtime",
		// while the column is createdtime.
		List<Map<String, String>> voiceList = new ArrayList<Map<String, String>>();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select filetime, filename, filepath, status, createdtime from voice_file where deviceid=?");
			sql.append(" order by createdtime asc");
			Cursor cur = myDb.rawQuery(sql.toString(), new String[]{deviceId});
			if(cur.moveToFirst()) {
				do {
					Map<String, String> fileinfo = new HashMap<String, String>();
					String filetime = cur.getString(0);
					String filename = cur.getString(1);
					String filepath = cur.getString(2);
					String status = cur.getString(3);
					String createtime = cur.getString(4);
					try{
						fileinfo.put("filetime", filetime);
						fileinfo.put("filename", filename);
						fileinfo.put("filepath", filepath);
						fileinfo.put("status", status);
						fileinfo.put("createtime", createtime);
						voiceList.add(fileinfo);
					}catch(Exception e){
						e.printStackTrace();
					}
				} while(cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return voiceList;
		
	}
	
	
	public static void insertRecord(String deviceId, int type, String filename, String filepath, String devicename, String recordTime) {
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// Both stamps come from the clock at insert time, not from the caller. An int type
			// such as 1 is stored as the text "1".
			String createtime = sdf.format(new Date());
			String mytime = sdf2.format(new Date());
			String id = UUID.randomUUID().toString();
			StringBuffer sql = new StringBuffer("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime,recordTime) values(?,?,?,?,?,?,?,?,?)");
			Object[] bindArgs = {id, String.valueOf(deviceId), String.valueOf(type), String.valueOf(filename),
					String.valueOf(filepath), createtime, String.valueOf(devicename), mytime, String.valueOf(recordTime)};
			// Logs only the SQL template, not the bound values.
			Log.i("LISE", sql.toString());
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		
	}
	
	public static void insertGif(String filename,String deviceId,String deviceName,String createtime,String filepath) {
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String id = UUID.randomUUID().toString();
			// A GIF row always gets type "2" and the fixed mytime "20:00". recordTime is left NULL
			// because it is not in the column list. Note that filename is the first parameter.
			String mytime = "20:00";
			StringBuffer sql = new StringBuffer("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime) values(?,?,?,?,?,?,?,?)");
			Object[] bindArgs = {id, String.valueOf(deviceId), "2", String.valueOf(filename),
					String.valueOf(filepath), String.valueOf(createtime), String.valueOf(deviceName), mytime};
			Log.i("LISE", sql.toString());
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	//插入截屏
	public static void insertPrintScreen(String deviceId,String type,String filepath,String createdtime) {
		
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String id = UUID.randomUUID().toString();
			
			// Inserts into printscreen_new and leaves mytime NULL. No existing row is checked for,
			// so repeated calls for one deviceId add more rows.
			StringBuffer sql = new StringBuffer("insert into printscreen_new(id, deviceid, type, filepath, createdtime) values(?,?,?,?,?)");
			Object[] bindArgs = {id, String.valueOf(deviceId), String.valueOf(type), String.valueOf(filepath), String.valueOf(createdtime)};
			myDb.execSQL(sql.toString(), bindArgs);
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * 更新保存的截屏
	 * @param deviceId
	 * @param filepath
	 * @param createdtime
	 */
	public static void updatePrintScreenByDeviced(String deviceId,String filepath,String createdtime){
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			ContentValues values = new ContentValues();
			values.put("filepath", filepath);
			values.put("createdtime", createdtime);
			// Changes every row with this deviceid. When there are none, nothing is inserted,
			// which is why queryPrintScreenByDeviceId can be used to choose between this and
			// insertPrintScreen. The affected-row count is ignored.
			myDb.update("printscreen_new", values,"deviceid=?",new String[]{deviceId});
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * 根据设备id查询截屏
	 * @param ID 
	 * @return 有返回true，没有返回false
	 */
	public static boolean queryPrintScreenByDeviceId(String ID){
		// Becomes true if any matching row has a non-null filepath. It stays false when there are
		// no rows or when opening or querying fails.
		boolean flag = false;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select filepath from printscreen_new where deviceid=?");
			String[] params = {ID};
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(0);
					if(!(null==path)){
						flag = true;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return flag;
	}
	
	/**
	 * 根据文件路径查询是否已有记录
	 * @param filepath
	 * @return 有返回真，没有返回假
	 */
	public static boolean queryGifByGifId(String filepath){
		// Matches device_file rows of any type, not only GIFs. It is true when a row with this
		// filepath has a non-null deviceid.
		boolean flag = false;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select deviceid from device_file where filepath=?");
			String[] params = {filepath};
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(0);
					if(!(null==path)){
						flag = true;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return flag;
	}
	
	/**
	 * The same check as queryGifByGifId, but keyed on filename.
	 */
	public static boolean queryGifByGifAddress(String filename){
		boolean flag = false;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select deviceid from device_file where filename=?");
			String[] params = {filename};
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(0);
					if(!(null==path)){
						flag = true;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return flag;
	}	
	
	/**
	 * 根据设备id查询本地截屏文件路径，有多条时返回最后一条
	 * @param ID
	 * @return
	 */
	public static String queryFilePathByDeviceId(String ID){
		// Each row overwrites path, so it ends as the filepath of the last row returned. There is
		// no ORDER BY, so "last" follows SQLite's scan order. The result is null when there are no
		// rows or an error occurs.
		String path = null;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select filepath from printscreen_new where deviceid=?");
			String[] params = {ID};
			Cursor cursor = myDb.rawQuery(sql.toString(), params);
			if (cursor.moveToFirst()) {
				do {
					path = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return path;
	}
	
	/**
	 * 根据deviceid找到截屏文件
	 * @param ID
	 * @return
	 */
	public static Map queryPrintScreenFileByDeviceId(String ID){
		// The same three keys are overwritten for every row, so the map holds the last row
		// returned. It is empty when nothing matches.
		Map result = new HashMap();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			
			StringBuffer sql = new StringBuffer("select deviceid, filepath, createdtime from printscreen_new where deviceid=?");
			String[] params = {ID};
			Cursor cur = myDb.rawQuery(sql.toString(), params);
			if (cur.moveToFirst()) {
				do {
					String deviceId = cur.getString(0);
					String filepath = cur.getString(1);
					String createdtime = cur.getString(2);
					
					result.put("deviceid",deviceId);
					result.put("filepath",filepath);
					result.put("createdtime",createdtime);
				} while (cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		
		return result;
	}
	
	/**
	 * 关闭数据库
	 */
	public static void closeDb() {
		// Can be called when the database is already closed, because only a non-null handle is
		// closed.
		if (myDb != null) {
			myDb.close();
		}
		myDb = null;
	}
	
	/**
	 * deviceId is a comma-separated list, and each item gets one placeholder. For type "1" and
	 * deviceId "a,b", the params are ["1","a","b"] and the SQL ends "and type=? and deviceid in
	 * (?,?) order by createdtime asc". A null or empty type skips the type filter.
	 */
	public static List<CameraFile> query(String type, String deviceId) {
		List<CameraFile> dataList = new ArrayList<CameraFile>();
		Cursor cur = null;
		try {		
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type from device_file where 1=1");
			List<String> params = new ArrayList<String>();
			if(type != null && !type.equals("")) {
				params.add(type);
				sql.append(" and type=?");
			}
			sql.append(" and deviceid in (");
			// A null deviceId throws inside the try, so the method returns an empty list. An empty
			// string splits to one empty item and matches only rows whose deviceid is empty.
			String[] ss = deviceId.split(",");
 
			for(int i=0;i<ss.length;i++){
				if(i==0){
					sql.append("?");
				}else{
					sql.append(",");
					sql.append("?");
				}
				params.add(ss[i]);
				
			}
			sql.append(")");
			sql.append(" order by createdtime asc");
			cur = myDb.rawQuery(sql.toString(), params.toArray(new String[params.size()]));
 
			
			Log.i("mapsizeNew", cur.getCount()+"");
			if(cur.moveToFirst()) {
				do {
					CameraFile fileinfo = new CameraFile();
					String createtime = cur.getString(2);
					String filename = cur.getString(0);
					String filepath = cur.getString(1);
					String devid = cur.getString(3);
					String devname = cur.getString(4);
					String mytime = cur.getString(5);
					String recordTime = cur.getString(6);
					String rtype = cur.getString(7);
					try{
						
						fileinfo.setCreateTime(createtime);
						fileinfo.setFileName(filename);
						fileinfo.setFilePath(filepath);
						fileinfo.setDeviceId(devid);
						fileinfo.setDevName(devname);
						fileinfo.setMyTime(mytime);	
						fileinfo.setRecordTime(recordTime);
						fileinfo.setType(rtype);
						fileinfo.setChecked(false);
						// Inserting at index 0 reverses the ascending query order, so the list
						// comes out newest first.
						dataList.add(0, fileinfo);
					}catch(Exception e){
						
					}
				} while(cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			// The cursor is closed here too, because a failure after rawQuery would otherwise
			// leave it open. Unlike most methods, this failure is not logged.
			if (cur != null) {
				cur.close();
			}
			closeDb();
		}
		return dataList;
	}
	
	/**
	 * 从db中获得图片
	 * @param type
	 */
	public static JSONArray query(String type) throws JSONException {
		JSONArray result = new JSONArray();
		try {		
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			StringBuffer sql = new StringBuffer("select filename, filepath, createdtime from device_file where type=?");
			String[] params = new String[]{type};
			sql.append(" order by createdtime asc");
			Cursor cur = myDb.rawQuery(sql.toString(), params);
			if(cur.moveToFirst()) {
				do {
					JSONObject info = new JSONObject();
					String filepath = cur.getString(1);
					// Both keys hold the same filepath, so the preview shows the stored file
					// itself.
					info.put("photo", filepath);
					info.put("preView", filepath);
					result.put(info);
				} while(cur.moveToNext());
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return result;
	}	
	
	/**
	 * delete all gif records
	 */
	public static void delGif() {	
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// Removes every row with type "2", which is the type insertGif writes.
			String sql = new String("delete from device_file where type=?");
			Object[] bindArgs = {"2"};
			myDb.execSQL(sql, bindArgs);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
		}
	}	
	
	/**
	 * delete file via filepath and filename
	 * @param filepath
	 * @param filename
	 */
	public static void delFile(String filepath, String filename) {	
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// A row is removed only when both filepath and filename match.
			String sql = new String("delete from device_file where filepath=? and filename=?");
			Object[] bindArgs = {filepath, filename};
			myDb.execSQL(sql, bindArgs);
			myDb.close();
			myDb = null;
		} catch(Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * delete file via filepath
	 * @param filepath
	 * @return
	 */
	public static boolean delFileByFilePath(String filepath) {
		// Returns true even when no row matched. It is false only when opening or executing
		// throws.
		boolean success = true;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String sql = "delete from device_file where filepath=?";
			Object[] args = {filepath};
			myDb.execSQL(sql, args);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			success = false;
		}
		return success;
	}
	
	/**
	 * delete all files
	 * @return
	 */
	public static boolean delAllFiles() {
		// Becomes true only after the delete ran and the database closed without an exception.
		boolean success = false;
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			String sql = "delete from device_file";
			myDb.execSQL(sql);
			myDb.close();
			myDb = null;
			success = true;
		} catch (Exception e) {
			closeDb();
		}
		return success;
	}
	
	public static void delFileByType(String type) {	
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// The type is compared as text, so it must match the stored string, for example "1"
			// for rows that insertRecord wrote with type 1.
			String sql = "delete from device_file where type=?";
			Object[] args = {type};
			myDb.execSQL(sql, args);
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		
	}	

	/**
	 * The paths of all local files (photos, recordings and GIFs), oldest first.
	 */
	public static JSONArray queryAllFilePath() {
		JSONArray result = new JSONArray();
		try {
			myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			// moveToNext starts before the first row, so the loop reads every row. On an error,
			// the paths collected so far are returned.
			Cursor cur = myDb.rawQuery("select filepath from device_file order by createdtime asc", null);
			while (cur.moveToNext()) {
				result.put(cur.getString(0));
			}
			cur.close();
			myDb.close();
			myDb = null;
		} catch (Exception e) {
			closeDb();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return result;
	}
}
