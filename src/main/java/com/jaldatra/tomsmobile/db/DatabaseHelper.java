/*
 * Stores a vehicle safety monitor's data in a local SQLite file: one settings row, raw alert
 * events, and a log of those events ready to send. Alerts enter NotiSafemate through insertNoti
 * with status 1. insertLogSafeMate copies each pending alert into log_safemate, adds the latest
 * ship and spot ids, the device and driver ids and a generated indextom, sets sendtom_status "P",
 * and marks the source row 0. getLogSafeMate reads log rows by status in time order, and
 * updateLogSafeMateStatus changes a row's status by indextom. Every method reassigns the shared
 * mydb handle before using it.
 */
package com.jaldatra.tomsmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.jaldatra.tomsmobile.model.LogSafeMate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Each method overwrites this before use, so it holds whichever handle the latest call opened.
     * The three select* readers close it after reading; every other method leaves it open.
     */
    private SQLiteDatabase mydb;

    public DatabaseHelper(Context context) {
        // The database file is TOMs.db at schema version 1. onUpgrade is empty, so raising this
        // number would run no migration on existing installs.
        super(context, "TOMs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ConfigSafemate has no key. insertConfig keeps it to a single row by inserting only when
        // the row count is zero and otherwise updating every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS ConfigSafemate ( intervalStatus integer,time integer,overSpeedLimit integer)");
        // In status, 1 marks an alert that insertLogSafeMate has not yet copied, and 0 marks one
        // already copied into log_safemate.
        db.execSQL("CREATE TABLE IF NOT EXISTS NotiSafemate ( id integer primary key autoincrement,speed_safemate real,lat_safemate real,long_safemate real,timestamp_safemate text,noti_sb integer,noti_sa integer,noti_st integer,noti_sc integer,noti_os integer,status integer)");
        // indextom is the generated id that updateLogSafeMateStatus matches on. sendtom_status
        // holds "P" when insertLogSafeMate writes the row and is changed later through
        // updateLogSafeMateStatus.
        db.execSQL("CREATE TABLE IF NOT EXISTS log_safemate ( id_safemate integer primary key autoincrement,indextom text,driver_id text,driver_domain text,dev_uid text,ship_id text,spot_id text,speed_safemate real,lat_safemate real,long_safemate real,noti_sb integer,noti_sa integer,noti_st integer,noti_sc integer,noti_os integer,sendtom_status text,timestamp_safemate text,timestamp text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_device_config ( devc_dev_id text,devc_driver_id text,devc_driver_domain text,devc_truck_id text)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_ship_profile ( ship_id text)");
        // insertLogSafeMate uses only the newest row by timestamp whose ship_id also appears in
        // tb_ship_profile.
        db.execSQL("CREATE TABLE IF NOT EXISTS log_spot ( ship_id text,spot_id text,timestamp text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every value other than 1 maps to false.
     */
    private boolean intToBoolean(int input) {
        boolean res;
        switch (input) {
            case 0:
                res = false;
                break;
            case 1:
                res = true;
                break;
            default:
                res = false;
        }
        return res;
    }

    /**
     * intervalStatus is stored in an integer column, so true is written as 1 and false as 0, the
     * form intToBoolean reads back.
     */
    private int booleanToInt(boolean input) {
        int res;
        if (input) {
            res = 1;
        } else {
            res = 0;
        }
        return res;
    }

    //Select Statement
    public boolean selectIntervalStatus() {
        // Only the first row is read. An empty table or any exception gives false.
        mydb = this.getReadableDatabase();
        boolean intervalStatus = false;
        try {
            String strSQL = "SELECT intervalStatus FROM ConfigSafemate";
            Cursor cursor = mydb.rawQuery(strSQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                intervalStatus = intToBoolean(cursor.getInt(0));
            }
            cursor.close();
            mydb.close();
            return intervalStatus;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 when the table has no row or the query throws.
     */
    public int selectTime() {
        mydb = this.getReadableDatabase();
        int time = 0;
        try {
            String strSQL = "SELECT time FROM ConfigSafemate";
            Cursor cursor = mydb.rawQuery(strSQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getInt(0);
            }
            cursor.close();
            mydb.close();
            return time;
        } catch (Exception e) {
            time = 0;
            return time;
        }
    }

    /**
     * This leaves the database open. insertConfig writes through mydb right after calling it, so
     * closing here would break that write. An error counts as empty, which makes insertConfig
     * insert a row.
     */
    public boolean isEmpty() {
        mydb = this.getReadableDatabase();
        try {
            String strSQL = "SELECT count(*) FROM ConfigSafemate";
            Cursor cursor = mydb.rawQuery(strSQL, null);
            cursor.moveToFirst();
            int res = cursor.getInt(0);
            cursor.close();
            if (res > 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * As with selectTime, the result falls back to 0 when there is no row or the query fails.
     */
    public int selectOverSpeedLimit() {
        mydb = this.getReadableDatabase();
        int overSpeedLimit = 0;
        try {
            String strSQL = "SELECT overSpeedLimit FROM ConfigSafemate";
            Cursor cursor = mydb.rawQuery(strSQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                overSpeedLimit = cursor.getInt(0);
            }
            cursor.close();
            mydb.close();
            return overSpeedLimit;
        } catch (Exception e) {
            overSpeedLimit = 0;
            return overSpeedLimit;
        }
    }

    //Insert and Update Statement
    public void insertNoti(double speed_safemate, double lat_safemate, double long_safemate, String timestamp_safemate,
                           int noti_sb, int noti_sa, int noti_st, int noti_sc, int noti_os) {

        // A coordinate of exactly -1 is stored as 0.0. Any other value passes through unchanged.
        if (lat_safemate == -1) {
            lat_safemate = 0.0;
        }
        if (long_safemate == -1) {
            long_safemate = 0.0;
        }

        Log.i(TAG, "insertNoti--> Lat: " + lat_safemate + " Lng: " + long_safemate + " timestamp: " + timestamp_safemate);

        mydb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("speed_safemate", speed_safemate);
        values.put("lat_safemate", lat_safemate);
        values.put("long_safemate", long_safemate);
        values.put("timestamp_safemate", timestamp_safemate);
        values.put("noti_sb", noti_sb);
        values.put("noti_sa", noti_sa);
        values.put("noti_st", noti_st);
        values.put("noti_sc", noti_sc);
        values.put("noti_os", noti_os);
        // Status 1 queues the row for the next insertLogSafeMate call.
        values.put("status", 1);

        mydb.insert("NotiSafemate", null, values);
    }

    /**
     * booleanToInt turns the flag into 0 or 1 before it goes into the integer column.
     */
    public void insertConfig(boolean intervalStatus, int time, int overSpeedLimit) {
        mydb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("intervalStatus", booleanToInt(intervalStatus));
        values.put("time", time);
        values.put("overSpeedLimit", overSpeedLimit);

        // isEmpty reassigns mydb to the readable handle, and the insert or update below then
        // writes through that handle.
        if (isEmpty()) {
            mydb.insert("ConfigSafemate", null, values);
        } else {
            // A null where clause updates every row, so any existing settings row is overwritten
            // rather than duplicated.
            mydb.update("ConfigSafemate", values, null, null);
        }
    }

    /**
     * Copies each pending NotiSafemate row into log_safemate under a new indextom.
     */
    public void insertLogSafeMate() {
        mydb = this.getWritableDatabase();
        String query;
        Cursor cursor = null;
        // Pending rows are copied into maps of strings first, so this cursor is closed before the
        // later queries and inserts run.
        List<Map<String, String>> notiSafeMateRows = new ArrayList<>();

        query = "SELECT * FROM NotiSafemate WHERE status=?";
        try {
            cursor = mydb.rawQuery(query, new String[]{"1"});
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> row = new HashMap<>();
                    row.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    row.put("speed_safemate", String.valueOf(cursor.getDouble(cursor.getColumnIndex("speed_safemate"))));
                    row.put("lat_safemate", String.valueOf(cursor.getDouble(cursor.getColumnIndex("lat_safemate"))));
                    row.put("long_safemate", String.valueOf(cursor.getDouble(cursor.getColumnIndex("long_safemate"))));
                    row.put("timestamp_safemate", cursor.getString(cursor.getColumnIndex("timestamp_safemate")));
                    row.put("noti_sb", cursor.getString(cursor.getColumnIndex("noti_sb")));
                    row.put("noti_sa", cursor.getString(cursor.getColumnIndex("noti_sa")));
                    row.put("noti_st", cursor.getString(cursor.getColumnIndex("noti_st")));
                    row.put("noti_sc", cursor.getString(cursor.getColumnIndex("noti_sc")));
                    row.put("noti_os", cursor.getString(cursor.getColumnIndex("noti_os")));
                    row.put("status", cursor.getString(cursor.getColumnIndex("status")));
                    notiSafeMateRows.add(row);
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String ship_id = "0", spot_id = "0";
        // Both ids default to "0" when no spot joins a profile or the query fails, and the same
        // pair is stamped on every pending row. The timestamp sort compares text.
        query = "SELECT spot.ship_id, spot.spot_id " +
                " FROM tb_ship_profile profile " +
                "      INNER JOIN " +
                "      log_spot spot ON profile.ship_id = spot.ship_id " +
                " ORDER BY spot.timestamp DESC LIMIT 1";
        try {
            cursor = mydb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ship_id = cursor.getString(cursor.getColumnIndex("ship_id"));
                spot_id = cursor.getString(cursor.getColumnIndex("spot_id"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (Map<String, String> notiSafeMateRow : notiSafeMateRows) {
            notiSafeMateRow.put("ship_id", ship_id);
            notiSafeMateRow.put("spot_id", spot_id);
        }

        String indexTom = "";
        // The highest id_safemate gives the previously generated id. An empty log_safemate leaves
        // indexTom empty.
        query = "SELECT indextom FROM log_safemate ORDER BY id_safemate DESC";
        try {
            cursor = mydb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                indexTom = cursor.getString(cursor.getColumnIndex("indextom"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "Select indexTom: " + indexTom);

        if (TextUtils.isEmpty(indexTom)) {
            // The fallback keeps the 18-character shape, so both substrings taken from it
            // below stay in range.
            indexTom = "000000000000000000";
        }
        String devUid = "", driverId = "", driverDomain = "";
        // Only the first config row is used. With no row, devUid stays empty, and zeroFill returns
        // empty text unchanged, so the new ids are 10 characters instead of 18.
        query = "SELECT devc_dev_id, devc_driver_id, devc_driver_domain FROM tb_device_config";
        try {
            cursor = mydb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                devUid = cursor.getString(cursor.getColumnIndex("devc_dev_id"));
                driverId = cursor.getString(cursor.getColumnIndex("devc_driver_id"));
                driverDomain = cursor.getString(cursor.getColumnIndex("devc_driver_domain"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // indextom = date (yyMMdd) + zero-filled device id (8) + running number (4)
        String gendev_uid = zeroFill(devUid, 8);
        // The last four characters are the previous running number. "9999" restarts at "0", so the
        // next id ends in 0001.
        String runningNoStr = indexTom.substring(indexTom.length() - 4, indexTom.length());
        if ("9999".equals(runningNoStr)) {
            runningNoStr = "0";
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        String date = dateFormat.format(calendar.getTime());
        // The timestamp uses dd/MM/yyyy HH:mm:ss in the default time zone. getLogSafeMate reorders
        // this layout to sort by time.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String timeStamp = timeStampFormat.format(calendar.getTime());
        // The first six characters of the previous id are compared with today's yyMMdd. The
        // all-zero fallback never matches, so numbering restarts.
        String dbtime = indexTom.substring(0, date.length());
        Log.i(TAG, "DB Time: " + dbtime);
        ContentValues contentValues = new ContentValues();
        for (int rowIndex = 0; rowIndex < notiSafeMateRows.size(); rowIndex++) {
            int runningNo = Integer.parseInt(runningNoStr);
            // If the previous id is from today, numbering continues from its running number: a
            // previous id ending 0041 with three pending rows gives 0042, 0043, 0044. If the date
            // differs, the loop index is used instead, giving 0001, 0002, 0003, because dbtime is
            // not updated inside the loop.
            if (dbtime.equals(date)) {
                runningNoStr = zeroFill(String.valueOf(runningNo + 1), 4);
            } else {
                runningNoStr = zeroFill(String.valueOf(rowIndex + 1), 4);
            }
            // Counting up from 9999 gives "10000", which wraps to "0001" so the id keeps four
            // digits.
            if ("10000".equals(runningNoStr)) {
                runningNoStr = "0001";
            }
            // A device id longer than eight digits is not cut, because zeroFill only pads.
            indexTom = date + gendev_uid.toString() + runningNoStr;
            Log.i(TAG, "IndexTom: " + indexTom);
            contentValues.clear();
            contentValues.put("indextom", indexTom);
            contentValues.put("driver_id", driverId);
            contentValues.put("driver_domain", driverDomain);
            contentValues.put("dev_uid", devUid);
            contentValues.put("ship_id", notiSafeMateRows.get(rowIndex).get("ship_id"));
            contentValues.put("spot_id", notiSafeMateRows.get(rowIndex).get("spot_id"));
            contentValues.put("speed_safemate", notiSafeMateRows.get(rowIndex).get("speed_safemate"));
            contentValues.put("lat_safemate", notiSafeMateRows.get(rowIndex).get("lat_safemate"));
            contentValues.put("long_safemate", notiSafeMateRows.get(rowIndex).get("long_safemate"));
            contentValues.put("noti_sb", notiSafeMateRows.get(rowIndex).get("noti_sb"));
            contentValues.put("noti_sa", notiSafeMateRows.get(rowIndex).get("noti_sa"));
            contentValues.put("noti_st", notiSafeMateRows.get(rowIndex).get("noti_st"));
            contentValues.put("noti_sc", notiSafeMateRows.get(rowIndex).get("noti_sc"));
            contentValues.put("noti_os", notiSafeMateRows.get(rowIndex).get("noti_os"));
            contentValues.put("sendtom_status", "P");
            contentValues.put("timestamp_safemate", notiSafeMateRows.get(rowIndex).get("timestamp_safemate"));
            contentValues.put("timestamp", timeStamp);
            long id = mydb.insert("log_safemate", null, contentValues);
            Log.i(TAG, "log_safemate ID: " + id);
            contentValues.clear();
            contentValues.put("status", 0);
            // Setting status to 0 keeps a later call from copying this alert again. The row is
            // matched by the id string read before the loop.
            mydb.update("NotiSafemate", contentValues, "id=?", new String[]{notiSafeMateRows.get(rowIndex).get("id")});
        }

    }

    /**
     * Pads value on the left with '0' up to maxLength, so "123" with 8 gives "00000123". Null,
     * empty or already long values come back unchanged, because fillCount is zero or negative.
     */
    private String zeroFill(String value, int maxLength) {
        if (!TextUtils.isEmpty(value)) {
            int valueLength = value.length();
            if (valueLength != maxLength) {
                int fillCount = maxLength - valueLength;
                for (int i = 0; i < fillCount; i++) {
                    value = "0" + value;
                }
            }
        }
        return value;
    }

    /**
     * Returns the rows whose sendtom_status is status, oldest timestamp first, and an empty list on
     * any error.
     */
    public List<LogSafeMate> getLogSafeMate(String status) {
        mydb = this.getReadableDatabase();
        Cursor cursor = null;
        List<LogSafeMate> logSafeMateList = new ArrayList<>();
        // The dd/MM/yyyy HH:mm:ss text is rebuilt as yyyy, then MM, then dd, then the time from
        // position 12. Rows therefore sort by time as strings: "dd/MM/yyyy hh:mm:ss" becomes
        // "yyyyMMddhh:mm:ss".
        String query = "SELECT * FROM log_safemate WHERE sendtom_status = ? ORDER BY substr(timestamp, 7, 4) || substr(timestamp, 4, 2) || substr(timestamp, 1, 2) || substr(timestamp, 12)";
        try {
            cursor = mydb.rawQuery(query, new String[]{status});
            if (cursor.moveToFirst()) {
                do {
                    logSafeMateList.add(new LogSafeMate(cursor));
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return logSafeMateList;
    }

    public int updateLogSafeMateStatus(String indexTomId, String sendTomStatus) {
        mydb = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sendtom_status", sendTomStatus);
        // Returns the number of rows changed, 0 when no indextom matches. indextom has no unique
        // constraint, so more than one row can change.
        return mydb.update(
                "log_safemate",
                contentValues,
                "indextom = ?",
                new String[]{indexTomId}
        );
    }

    /**
     * Reads only the first config row, keyed by column name. The map is empty when there is no row
     * or the query fails, and the database is left open.
     */
    public Map<String, String> getDeviceConfig() {
        mydb = this.getReadableDatabase();
        String query = "SELECT devc_driver_id, devc_driver_domain, devc_truck_id FROM tb_device_config LIMIT 1";
        Cursor cursor = null;
        Map<String, String> data = new HashMap<>();
        try {
            cursor = mydb.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                data.put("devc_driver_id", cursor.getString(cursor.getColumnIndex("devc_driver_id")));
                data.put("devc_driver_domain", cursor.getString(cursor.getColumnIndex("devc_driver_domain")));
                data.put("devc_truck_id", cursor.getString(cursor.getColumnIndex("devc_truck_id")));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

}
