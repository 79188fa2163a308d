/*
 * Maps one row of the log_safemate table into an immutable value object. The constructor reads
 * every column by name from a cursor the caller has already positioned on the row, and each getter
 * returns the value copied then. Because all fields are final and filled up front, the object
 * keeps its values after the cursor moves on or is closed.
 */
package com.jaldatra.tomsmobile.model;

import android.database.Cursor;

/**
 * One row of log_safemate, read by column name from a cursor positioned on it.
 */
public class LogSafeMate {

    private final int idSafemate;
    /**
     * In the tests this is the row's key: a yyMMdd date, an eight-character device part such as
     * "00001234" (absent when no device config exists), then a four-digit running number.
     */
    private final String indexTom;
    private final String driverId;
    private final String driverDomain;
    private final String devUid;
    private final String shipId;
    private final String spotId;
    private final double speedSafemate;
    /**
     * A latitude of -1 given to insertNoti is stored as 0, as the tests show.
     */
    private final double latSafemate;
    private final double longSafemate;
    private final int notiSb;
    private final int notiSa;
    private final int notiSt;
    private final int notiSc;
    private final int notiOs;
    /**
     * The tests use "P" for rows still pending and "S" for rows already sent.
     */
    private final String sendTomStatus;
    private final String timestampSafemate;
    private final String timestamp;

    /**
     * The cursor's query must select every one of these column names, and the cursor must already
     * sit on a row; the constructor never moves it.
     */
    public LogSafeMate(Cursor cursor) {
        idSafemate = cursor.getInt(cursor.getColumnIndex("id_safemate"));
        indexTom = cursor.getString(cursor.getColumnIndex("indextom"));
        driverId = cursor.getString(cursor.getColumnIndex("driver_id"));
        driverDomain = cursor.getString(cursor.getColumnIndex("driver_domain"));
        devUid = cursor.getString(cursor.getColumnIndex("dev_uid"));
        shipId = cursor.getString(cursor.getColumnIndex("ship_id"));
        spotId = cursor.getString(cursor.getColumnIndex("spot_id"));
        speedSafemate = cursor.getDouble(cursor.getColumnIndex("speed_safemate"));
        latSafemate = cursor.getDouble(cursor.getColumnIndex("lat_safemate"));
        longSafemate = cursor.getDouble(cursor.getColumnIndex("long_safemate"));
        notiSb = cursor.getInt(cursor.getColumnIndex("noti_sb"));
        notiSa = cursor.getInt(cursor.getColumnIndex("noti_sa"));
        notiSt = cursor.getInt(cursor.getColumnIndex("noti_st"));
        notiSc = cursor.getInt(cursor.getColumnIndex("noti_sc"));
        notiOs = cursor.getInt(cursor.getColumnIndex("noti_os"));
        sendTomStatus = cursor.getString(cursor.getColumnIndex("sendtom_status"));
        timestampSafemate = cursor.getString(cursor.getColumnIndex("timestamp_safemate"));
        timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
    }

    public int getIdSafemate() {
        return idSafemate;
    }

    public String getIndexTom() {
        return indexTom;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverDomain() {
        return driverDomain;
    }

    public String getDevUid() {
        return devUid;
    }

    public String getShipId() {
        return shipId;
    }

    public String getSpotId() {
        return spotId;
    }

    public double getSpeedSafemate() {
        return speedSafemate;
    }

    public double getLatSafemate() {
        return latSafemate;
    }

    public double getLongSafemate() {
        return longSafemate;
    }

    public int getNotiSb() {
        return notiSb;
    }

    public int getNotiSa() {
        return notiSa;
    }

    public int getNotiSt() {
        return notiSt;
    }

    public int getNotiSc() {
        return notiSc;
    }

    public int getNotiOs() {
        return notiOs;
    }

    public String getSendTomStatus() {
        return sendTomStatus;
    }

    public String getTimestampSafemate() {
        return timestampSafemate;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
