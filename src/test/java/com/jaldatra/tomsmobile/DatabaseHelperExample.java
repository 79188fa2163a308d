/*
 * Runs the DatabaseHelper API end to end on a Robolectric application context, printing results
 * instead of asserting them. It seeds a device config row, stores settings, records two
 * notifications, copies them into log_safemate, lists the pending rows, marks the first as sent
 * and prints the device config. The order matters: the config row must exist before
 * insertLogSafeMate so the copied rows carry its driver, domain and device values.
 */
package com.jaldatra.tomsmobile;

import android.content.Context;

import com.jaldatra.tomsmobile.db.DatabaseHelper;
import com.jaldatra.tomsmobile.model.LogSafeMate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The library's example, run with Robolectric as the Android host:
 * mvn -B test -Dtest=DatabaseHelperExample
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(context);

        // The app's device setup writes its config row.
        db.getWritableDatabase().execSQL(
                "INSERT INTO tb_device_config (devc_dev_id, devc_driver_id, devc_driver_domain, devc_truck_id) VALUES (?, ?, ?, ?)",
                new Object[]{"1234", "D001", "fleet.example", "T42"});

        // Only one settings row is kept, so a later call replaces these values.
        db.insertConfig(true, 30, 80);
        System.out.println("Settings: intervalStatus=" + db.selectIntervalStatus()
                + " time=" + db.selectTime() + " overSpeedLimit=" + db.selectOverSpeedLimit());

        db.insertNoti(92.5, 13.7563, 100.5018, "16/12/2026 08:00:00", 0, 0, 0, 0, 1);
        // The -1 latitude is stored as 0, so this row prints lat=0.0.
        db.insertNoti(40.0, -1, 100.5020, "16/12/2026 08:00:05", 1, 0, 0, 0, 0);
        // Both pending notifications are copied here, which is what makes getLogSafeMate("P")
        // return two rows.
        db.insertLogSafeMate();

        List<LogSafeMate> pending = db.getLogSafeMate("P");
        for (LogSafeMate row : pending) {
            System.out.println(row.getIndexTom() + ": driver=" + row.getDriverId() + "@" + row.getDriverDomain()
                    + " dev=" + row.getDevUid() + " ship=" + row.getShipId() + " spot=" + row.getSpotId()
                    + " speed=" + row.getSpeedSafemate() + " lat=" + row.getLatSafemate() + " long=" + row.getLongSafemate()
                    + " sb/sa/st/sc/os=" + row.getNotiSb() + "/" + row.getNotiSa() + "/" + row.getNotiSt()
                    + "/" + row.getNotiSc() + "/" + row.getNotiOs()
                    + " status=" + row.getSendTomStatus() + " at " + row.getTimestampSafemate()
                    + " logged " + row.getTimestamp());
        }

        // get(0) needs at least one pending row; without the copy above it would throw.
        String sent = pending.get(0).getIndexTom();
        // Prints 1 for an indextom that exists and 0 for one that matches no row.
        System.out.println("Marked " + sent + " as sent: " + db.updateLogSafeMateStatus(sent, "S") + " row(s)");
        System.out.println("Device config: " + db.getDeviceConfig());
    }
}
