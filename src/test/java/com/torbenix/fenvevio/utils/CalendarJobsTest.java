package com.torbenix.fenvevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calendar events from Lua (CalendarEventUtils) on a stand-in calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private static final String EVENT = "{\"title\":\"Guild war\",\"description\":\"d\",\"event_location\":\"x\","
            + "\"start_time_mills\":1800000000000,\"end_time_mills\":1800003600000}";

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
        Robolectric.setupContentProvider(FakeCalendarProvider.class, FakeCalendarProvider.AUTHORITY);
    }

    private JSONObject call(String type, int cbid, String json) throws Exception {
        LuaCall.async_call(type, cbid, json, null);
        return TestSdk.awaitCallback("ASYNC_CALL", cbid);
    }

    @Test
    public void addQueryAndDeleteEvent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        JSONObject added = call("CALENDAR_ADD_EVENT", 101,
                "{\"event_info\":" + EVENT + ",\"reminder_info\":{\"minutes\":15}}");
        assertTrue(added.toString(), added.getBoolean("succ"));
        String id = added.getJSONObject("data").getString("event_id");

        JSONObject again = call("CALENDAR_ADD_EVENT", 102, "{\"event_info\":" + EVENT + "}");
        assertEquals("same title and times update the event", id, again.getJSONObject("data").getString("event_id"));

        JSONObject found = call("CALENDAR_QUERY_EVENT_ID", 103, EVENT);
        assertEquals(id, found.getJSONObject("data").getString("event_id"));

        JSONObject deleted = call("CALENDAR_DEL_EVENT", 104, "{\"event_id\":\"" + id + "\"}");
        assertEquals(1, deleted.getJSONObject("data").getInt("count"));
        JSONObject gone = call("CALENDAR_QUERY_EVENT_ID", 105, EVENT);
        assertFalse(gone.getBoolean("succ"));
    }

    @Test
    public void withoutPermissionOpensInsertScreen() throws Exception {
        JSONObject ret = call("CALENDAR_ADD_EVENT", 106, "{\"event_info\":" + EVENT + "}");
        assertTrue(ret.getBoolean("succ"));
        Intent started = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, started.getData());
        assertEquals("Guild war", started.getStringExtra("title"));
        assertEquals(7021008, call("CALENDAR_ADD_EVENT", 107, "{}").getInt("code"));

        ContentValues row = new ContentValues();
        row.put(CalendarContract.Events.TITLE, "Guild war");
        row.put(CalendarContract.Events.DTSTART, 1800000000000L);
        row.put(CalendarContract.Events.DTEND, 1800003600000L);
        long id = ContentUris.parseId(TestSdk.activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, row));
        call("CALENDAR_UPDATE_EVENT", 108, "{\"old_event_info\":" + EVENT + ",\"new_calendar_info\":{\"event_info\":"
                + EVENT.replace("Guild war", "Guild war II") + "}}");
        TestSdk.await("edit screen", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(TestSdk.activity).peekNextStartedActivity() != null;
            }
        });
        Intent edit = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), edit.getData());
        assertEquals("Guild war II", edit.getStringExtra("title"));
    }

    @Test
    public void addingAnEventThatLostItsReminderWritesANewOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        String id = call("CALENDAR_ADD_EVENT", 131, "{\"event_info\":" + EVENT + "}").getJSONObject("data").getString("event_id");
        TestSdk.activity.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", new String[] {id});
        JSONObject again = call("CALENDAR_ADD_EVENT", 132, "{\"event_info\":" + EVENT + ",\"reminder_info\":{\"minutes\":15}}");
        assertEquals(again.toString(), id, again.getJSONObject("data").getString("event_id"));
        Cursor reminders = TestSdk.activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[] {"minutes"}, "event_id = ?", new String[] {id}, null);
        assertTrue(reminders.moveToFirst());
        assertEquals(15, reminders.getInt(0));
        reminders.close();
    }

    @Test
    public void updateOnlyDescriptionKeepsTheEvent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        String id = call("CALENDAR_ADD_EVENT", 111, "{\"event_info\":" + EVENT + "}").getJSONObject("data").getString("event_id");
        // A later row, so that an event deleted and inserted again could not get its old id back.
        call("CALENDAR_ADD_EVENT", 114, "{\"event_info\":" + EVENT.replace("Guild war", "Raid") + "}");
        JSONObject byId = call("CALENDAR_UPDATE_EVENT", 112, "{\"old_event_info\":{\"event_id\":\"" + id
                + "\"},\"new_calendar_info\":{\"event_info\":" + EVENT.replace("\"d\"", "\"d2\"") + "}}");
        assertEquals(byId.toString(), id, byId.getJSONObject("data").getString("event_id"));
        JSONObject byTitle = call("CALENDAR_UPDATE_EVENT", 113, "{\"old_event_info\":" + EVENT
                + ",\"new_calendar_info\":{\"event_info\":" + EVENT.replace("\"d\"", "\"d3\"") + "}}");
        assertEquals(byTitle.toString(), id, byTitle.getJSONObject("data").getString("event_id"));
        Cursor row = TestSdk.activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {"description", "deleted"}, "_id = ?", new String[] {id}, null);
        assertTrue(row.moveToFirst());
        assertEquals("d3", row.getString(0));
        assertEquals(0, row.getInt(1));
        row.close();
    }

    @Test
    public void addWithOnlyWritePermissionOpensInsertScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_CALENDAR");
        JSONObject ret = call("CALENDAR_ADD_EVENT", 121, "{\"event_info\":" + EVENT + "}");
        assertTrue(ret.toString(), ret.getBoolean("succ") && ret.isNull("data"));
        Intent started = shadowOf(TestSdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started == null ? null : started.getAction());
    }
}
