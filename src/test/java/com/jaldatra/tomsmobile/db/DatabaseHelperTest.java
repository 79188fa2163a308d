package com.jaldatra.tomsmobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void insertConfigKeepsOneRowWithTheLastValues() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertConfig(false, 10, 60);
        db.insertConfig(true, 30, 80);

        assertTrue(db.selectIntervalStatus());
        assertEquals(30, db.selectTime());
        assertEquals(80, db.selectOverSpeedLimit());
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ConfigSafemate"));
    }
}
