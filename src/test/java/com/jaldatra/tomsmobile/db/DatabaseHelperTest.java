/*
 * Robolectric tests for DatabaseHelper covering settings storage, notification inserts, copying
 * into log_safemate with its indextom numbering, status reads and updates, and device config
 * reads. Seed rows go in through write, which opens and closes a fresh helper for each statement.
 * Results are often read back through other new helpers, so the tests also show that data persists
 * across helper instances. Each test expects to start with empty tables; for example,
 * getDeviceConfigReadsTheRowOrNothing expects no config row at first.
 */
package com.jaldatra.tomsmobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.jaldatra.tomsmobile.model.LogSafeMate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The date part of every expected indextom; on 16 Dec 2026 it is "261216".
     */
    private final String today = new SimpleDateFormat("yyMMdd").format(new Date());

    /**
     * Closing the helper after each statement means the written rows must be visible through any
     * later helper.
     */
    private void write(String sql, Object... args) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.getWritableDatabase().execSQL(sql, args);
        db.close();
    }

    private void writeDeviceConfig() {
        write("INSERT INTO tb_device_config (devc_dev_id, devc_driver_id, devc_driver_domain, devc_truck_id) VALUES (?, ?, ?, ?)",
                "1234", "D001", "fleet", "T42");
    }

    private void insertNoti(DatabaseHelper db, double lat, double lng) {
        // Fixes speed 80.5, the timestamp string, and the noti_sb and noti_os flags at 1, so only
        // the position varies between calls.
        db.insertNoti(80.5, lat, lng, "16/12/2026 08:00:00", 1, 0, 0, 0, 1);
    }

    private List<String> indexToms(List<LogSafeMate> rows) {
        List<String> result = new ArrayList<>();
        for (LogSafeMate row : rows) {
            result.add(row.getIndexTom());
        }
        return result;
    }

    @Test
    public void insertConfigKeepsOneRowWithTheLastValues() {
        DatabaseHelper db = new DatabaseHelper(context);
        assertFalse(db.selectIntervalStatus());
        assertEquals(0, db.selectTime());
        assertEquals(0, db.selectOverSpeedLimit());

        db.insertConfig(false, 10, 60);
        db.insertConfig(true, 30, 80);

        assertTrue(db.selectIntervalStatus());
        assertEquals(30, db.selectTime());
        assertEquals(80, db.selectOverSpeedLimit());
        // A row count of 1 proves the second insertConfig replaced the first row rather than
        // adding one.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ConfigSafemate"));

        // A failed read gives 0 too.
        db.getWritableDatabase().execSQL("DROP TABLE ConfigSafemate");
        assertEquals(0, db.selectTime());
        assertEquals(0, db.selectOverSpeedLimit());
    }

    @Test
    public void insertNotiStoresAPendingRowWithMinusOneAsZero() {
        DatabaseHelper db = new DatabaseHelper(context);
        insertNoti(db, -1, 100.5018);

        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT status, lat_safemate, long_safemate, noti_sb FROM NotiSafemate", null);
        assertTrue(cursor.moveToFirst());
        // A new notification is stored with status 1; insertLogSafeMateCopiesPendingRowsOnce
        // checks that copying leaves no row with a nonzero status.
        assertEquals(1, cursor.getInt(0));
        assertEquals(0.0, cursor.getDouble(1), 0);
        assertEquals(100.5018, cursor.getDouble(2), 0);
        assertEquals(1, cursor.getInt(3));
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void insertLogSafeMateCopiesPendingRowsOnce() {
        writeDeviceConfig();
        write("INSERT INTO tb_ship_profile (ship_id) VALUES (?)", "S1");
        // Ship S1 gets two spots and the newer one, SP2, is expected in the copy; S9 has no
        // tb_ship_profile row, so its later spot is never used.
        write("INSERT INTO log_spot (ship_id, spot_id, timestamp) VALUES (?, ?, ?)", "S1", "SP1", "2026-12-16 07:00:00");
        write("INSERT INTO log_spot (ship_id, spot_id, timestamp) VALUES (?, ?, ?)", "S1", "SP2", "2026-12-16 08:00:00");
        write("INSERT INTO log_spot (ship_id, spot_id, timestamp) VALUES (?, ?, ?)", "S9", "SP9", "2026-12-16 09:00:00");
        insertNoti(new DatabaseHelper(context), 13.7563, 100.5018);
        insertNoti(new DatabaseHelper(context), 13.7564, 100.5019);

        new DatabaseHelper(context).insertLogSafeMate();
        // The second call finds no notification still marked pending, so exactly two rows exist
        // afterwards.
        new DatabaseHelper(context).insertLogSafeMate();

        List<LogSafeMate> rows = new DatabaseHelper(context).getLogSafeMate("P");
        List<String> expected = new ArrayList<>();
        // With device id "1234" and today 261216 this is "261216000012340001".
        expected.add(today + "00001234" + "0001");
        expected.add(today + "00001234" + "0002");
        assertEquals(expected, indexToms(rows));
        LogSafeMate first = rows.get(0);
        assertEquals("D001", first.getDriverId());
        assertEquals("fleet", first.getDriverDomain());
        assertEquals("S1", first.getShipId());
        assertEquals("SP2", first.getSpotId());
        assertEquals(100.5018, first.getLongSafemate(), 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(context).getReadableDatabase(),
                "NotiSafemate", "status <> 0"));
    }

    @Test
    public void insertLogSafeMateUsesZeroShipAndSpotWhenNoProfileJoins() {
        // This spot's ship has no profile row, so ship and spot both fall back to "0".
        write("INSERT INTO log_spot (ship_id, spot_id, timestamp) VALUES (?, ?, ?)", "S9", "SP9", "2026-12-16 09:00:00");
        DatabaseHelper db = new DatabaseHelper(context);
        insertNoti(db, 13.7563, 100.5018);
        db.insertLogSafeMate();

        LogSafeMate row = db.getLogSafeMate("P").get(0);
        assertEquals("0", row.getShipId());
        assertEquals("0", row.getSpotId());

        // With no device config the indextom has no device part, and the next copy still counts on.
        insertNoti(db, 13.7563, 100.5018);
        db.insertLogSafeMate();
        // The second copy numbers on from the first, giving date plus "0002" with no device part.
        assertEquals(today + "0002", db.getLogSafeMate("P").get(1).getIndexTom());
    }

    /** Writes lastIndexTom as the newest log_safemate row, then copies count new notifications. */
    private List<String> copyAfter(String lastIndexTom, int count) {
        // Marking every earlier row as sent keeps getLogSafeMate("P") limited to the new copies,
        // and the inserted row becomes the newest, so numbering continues from lastIndexTom.
        write("UPDATE log_safemate SET sendtom_status = ?", "S");
        write("INSERT INTO log_safemate (indextom, sendtom_status) VALUES (?, ?)", lastIndexTom, "S");
        DatabaseHelper db = new DatabaseHelper(context);
        for (int i = 0; i < count; i++) {
            insertNoti(db, 13.7563, 100.5018);
        }
        db.insertLogSafeMate();
        List<String> result = indexToms(db.getLogSafeMate("P"));
        db.close();
        return result;
    }

    @Test
    public void indexTomRunningNumberRules() {
        writeDeviceConfig();
        String prefix = today + "00001234";
        List<String> expected = new ArrayList<>();

        // After 0042 the next number is 0043.
        expected.add(prefix + "0043");
        assertEquals(expected, copyAfter(prefix + "0042", 1));

        // After 9999 the number wraps to 0001.
        expected.set(0, prefix + "0001");
        assertEquals(expected, copyAfter(prefix + "9999", 1));

        // Two copies after 9998 get 9999, then wrap to 0001.
        expected.set(0, prefix + "9999");
        expected.add(prefix + "0001");
        assertEquals(expected, copyAfter(prefix + "9998", 2));

        expected.set(0, prefix + "0001");
        expected.set(1, prefix + "0002");
        // A last indextom from another date (200101) restarts numbering at 0001 under today's
        // date.
        assertEquals(expected, copyAfter("200101" + "00001234" + "0007", 2));
    }

    @Test
    public void getLogSafeMateAndUpdateStatusOnANewHelper() {
        DatabaseHelper writer = new DatabaseHelper(context);
        insertNoti(writer, 13.7563, 100.5018);
        writer.insertLogSafeMate();

        DatabaseHelper db = new DatabaseHelper(context);
        List<LogSafeMate> pending = db.getLogSafeMate("P");
        assertEquals(1, pending.size());
        String indexTom = pending.get(0).getIndexTom();

        // The update is checked after a read on the same helper has already opened the database.
        db.selectTime();
        assertEquals(1, db.updateLogSafeMateStatus(indexTom, "S"));
        assertEquals(0, db.getLogSafeMate("P").size());
        assertEquals(indexTom, db.getLogSafeMate("S").get(0).getIndexTom());
        // An indextom that matches no row changes nothing and returns 0.
        assertEquals(0, new DatabaseHelper(context).updateLogSafeMateStatus("unknown", "S"));
    }

    @Test
    public void getDeviceConfigReadsTheRowOrNothing() {
        // With no tb_device_config row the map is empty; once a row exists, its keys are the
        // column names.
        assertTrue(new DatabaseHelper(context).getDeviceConfig().isEmpty());

        writeDeviceConfig();
        Map<String, String> config = new DatabaseHelper(context).getDeviceConfig();
        assertEquals("D001", config.get("devc_driver_id"));
        assertEquals("fleet", config.get("devc_driver_domain"));
        assertEquals("T42", config.get("devc_truck_id"));
    }
}
