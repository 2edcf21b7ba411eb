/*
 * Adds, updates, deletes and looks up events in the Android calendar provider for JSON requests,
 * and answers each request through LuaCall.onAsyncCallResponse under the caller's cbid. Each
 * public method parses its JSON into EventInfo or CalendarInfo, asks GrantManager for calendar
 * permissions, and then runs a chain of asynchronous steps through one shared
 * CalAsyncQueryHandler, whose results come back as AsyncCallback onSuccess or onFail calls. New
 * and rewritten events get the id of an app-owned local calendar, which checkCalendarId finds or
 * creates once and then caches in a static field. When permission is refused, adding and updating
 * open the system calendar's insert or edit screen and report success with no data, while deleting
 * and querying report the failure.
 */
package com.torbenix.fenvevio.utils;

import com.torbenix.fenvevio.EjoyConst;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 日历增、删操作, 公共事件的授权, 直接检查有没有permission, 没有就跳转系统日历
 */
public class CalendarEventUtils {

    private static final String TAG = "CalendarEventUtils";
    /**
     * Keys of the JSON objects that the public methods receive and send back; EventInfo reads the
     * same event key strings through its own KEY_ constants, so a renamed key must change in both
     * places.
     */
    private static final String LUA_KEY_COUNT = "count";
    private static final String LUA_KEY_NEW_CALENDAR_INFO = "new_calendar_info";
    private static final String LUA_KEY_OLD_EVENT_INFO = "old_event_info";
    private static final String LUA_KEY_START_TIME_MILLS = "start_time_mills";
    private static final String LUA_KEY_END_TIME_MILLS = "end_time_mills";
    private static final String LUA_KEY_TITLE = "title";
    private static final String LUA_KEY_DESCRIPTION = "description";
    private static final String LUA_KEY_EVENT_LOCATION = "event_location";
    private static final String LUA_KEY_REMINDER_INFO = "reminder_info";
    private static final String LUA_KEY_EVENT_ID = "event_id";
    private static final String LUA_KEY_EVENT_INFO = "event_info";
    private static final String LUA_KEY_REMINDER_METHOD = "method";
    private static final String LUA_KEY_REMINDER_METHOD_NAME = "method_name";
    private static final String LUA_KEY_REMINDER_MINUTES = "minutes";
    /**
     * Columns read when looking for the app calendar; _ID becomes mCalendarId, ACCOUNT_NAME is
     * matched against the package name, and NAME is only logged.
     */
    private static final String[] CALENDAR_QUERY_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
    };

    /**
     * Each index is the position of its column in CALENDAR_QUERY_PROJECTION, so reordering that
     * array means renumbering these.
     */
    private static final int CALENDAR_QUERY_IDX_ID = 0;
    private static final int CALENDAR_QUERY_IDX_NAME = 1;
    private static final int CALENDAR_QUERY_IDX_ACCOUNT_NAME = 2;

    /**
     * Only the event _ID is fetched when an event just has to be located, as in
     * doQueryCalendarEventId.
     */
    private static final String[] EVENT_ID_QUERY_PROJECTION = new String[] {
            CalendarContract.Events._ID,
    };

    private static final int EVENT_ID_QUERY_INDEX_ID = 0;
    /**
     * Full event row for queryCalendarEvent; EventInfo.parse(Cursor) reads it through the
     * EVENT_QUERY_IDX_ values below, which must stay equal to each column's position here.
     */
    private static final String[] EVENT_QUERY_PROJECTION = new String[] {
            CalendarContract.Events._ID,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
    };
    private static final int EVENT_QUERY_IDX_ID = 0;
    private static final int EVENT_QUERY_IDX_DTSTART = 1;
    private static final int EVENT_QUERY_IDX_DTEND = 2;
    private static final int EVENT_QUERY_IDX_TITLE = 3;
    private static final int EVENT_QUERY_IDX_DESCRIPTION = 4;
    private static final int EVENT_QUERY_IDX_EVENT_LOCATION = 5;

    /**
     * Reminder columns for queryCalendarEvent; ReminderInfo.parse(Cursor) reads MINUTES at index 0
     * and METHOD at index 1.
     */
    private static final String[] REMINDER_QUERY_PROJECTION = new String[]{
            CalendarContract.Reminders.MINUTES,
            CalendarContract.Reminders.METHOD,
    };
    private static final int REMINDER_QUERY_IDX_MIN = 0;
    private static final int REMINDER_QUERY_IDX_METHOD = 1;


    /**
     * Created lazily by getQueryHandler and then shared by every provider call in this class, so
     * all pending callbacks live in its token maps.
     */
    private static CalAsyncQueryHandler mAsyncQueryHandler;
    /**
     * Cached package name, used as the app calendar's account name and owner and as the substring
     * that queryEjoyCalendar looks for.
     */
    private static String mCalendarAccountName;
    /**
     * Id of the app calendar as a string, set by queryEjoyCalendar or createEjoyCalendar; once
     * non-empty, checkCalendarId returns it without asking the provider again for as long as the
     * process lives.
     */
    private static String mCalendarId;
    private static String mCalendarName;

    /**
     * Computes the package name on the first call and returns the cached copy afterwards; an empty
     * cached value counts as unset and is computed again.
     */
    private static  String getAccountName() {
        if (!TextUtils.isEmpty(mCalendarAccountName)) {
            return mCalendarAccountName;
        }
        mCalendarAccountName = FenveVio.getInstance().getAppCtx().getPackageName();
        return mCalendarAccountName;
    }

    // DisplayName
    private static String getCalendarName() {
        // Unlike the account name this is computed again on every call and stored;
        // createEjoyCalendar uses it for both NAME and CALENDAR_DISPLAY_NAME.
        mCalendarName = DeviceInfoUtil.getAppName(FenveVio.getInstance().getAppCtx());
        return mCalendarName;
    }

    /**
     * AsyncQueryHandler is an android Handler, so its completion methods run on the Looper of the
     * thread that makes the first call here; later callers on other threads still get their
     * callbacks on that thread.
     */
    private static CalAsyncQueryHandler getQueryHandler() {
        if (mAsyncQueryHandler != null) {
            return mAsyncQueryHandler;
        }

        ContentResolver resolver = FenveVio.getInstance().getAppCtx().getContentResolver();
        mAsyncQueryHandler = new CalAsyncQueryHandler(resolver);
        return mAsyncQueryHandler;
    }

    /**
     * Scans every calendar the provider returns, with no selection, and reports the id of the
     * first one whose account name contains the package name, also storing it in mCalendarId. An
     * empty or null cursor never reaches onSuccess, because CalAsyncQueryHandler turns it into
     * onFail with ERR_QUERY_EMPTY, which checkCalendarId then treats as "create one".
     */
    private static void queryEjoyCalendar(final AsyncCallback<String> callback)
    {

        LogUtil.d(TAG, "queryEjoyCalendar, begin");
        getQueryHandler().query(
                CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_QUERY_PROJECTION,
                null,
                null,
                null,
                new AsyncCallback<Cursor>() {
                    @Override
                    public void onSuccess(Cursor cursor) {
                        try {
                            LogUtil.w(TAG, "queryEjoyCalendar, count: " + cursor.getCount());
                            // The cursor is known to be non-empty here, so moveToFirst lands on a
                            // row and the loop visits rows in provider order until a match breaks
                            // out.
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                final String name = cursor.getString(CALENDAR_QUERY_IDX_NAME);
                                final String accountName = cursor.getString(CALENDAR_QUERY_IDX_ACCOUNT_NAME);
                                LogUtil.d(TAG, "account_name: " + accountName + ", name : " + name);
                                String calId = cursor.getString(CALENDAR_QUERY_IDX_ID);
                                String targetAccountName = getAccountName();
                                // Substring match, not equality: with a package name of app.pkg,
                                // accounts named app.pkg and app.pkg.sync both match, and the
                                // first in the cursor wins.
                                if (accountName.contains(targetAccountName)) {
                                    LogUtil.d(TAG, "find calendar id " + calId + ", with account_name:" + targetAccountName);
                                    mCalendarId = calId;
                                    break;
                                }
                            }
                            // If no row matched, mCalendarId keeps whatever it held before, so an
                            // empty value here means no app calendar exists and the caller is told
                            // ERR_CALENDAR_ID_EMPTY.
                            if (!TextUtils.isEmpty(mCalendarId)) {
                                callback.onSuccess(mCalendarId);
                            } else {
                                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_CALENDAR_ID_EMPTY, "calendar id empty");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This callback owns the cursor handed over by onQueryComplete, so it
                            // closes it on every path, including after an exception.
                            cursor.close();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        callback.onFail(errCode, errMsg);
                    }
                }
        );
    }

    /**
     * Inserts a local calendar owned by the app account and reports the new row id, caching it in
     * mCalendarId so that later writes skip the lookup.
     */
    private static void createEjoyCalendar(final AsyncCallback<String> callback) {

        LogUtil.d(TAG, "createEjoyCalendar begin");
        TimeZone tz = TimeZone.getDefault();
        String calendarName = getAccountName();
        String displayName = getCalendarName();
        // The account name doubles as OWNER_ACCOUNT and the app name as both display names;
        // VISIBLE and SYNC_EVENTS are 1 so events show in calendar apps, owner access lets this
        // app write events, and the calendar time zone is the device default at creation time.
        ContentValues calValues = new ContentValues();
        calValues.put(CalendarContract.Calendars.NAME, displayName);
        calValues.put(CalendarContract.Calendars.ACCOUNT_NAME, calendarName);
        calValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        calValues.put(CalendarContract.Calendars.VISIBLE, 1);
        calValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        calValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.getID());
        calValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendarName);
        calValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The calendar provider accepts inserts into Calendars only from a sync adapter, so the
        // URI carries CALLER_IS_SYNCADAPTER=true together with the same account name and
        // ACCOUNT_TYPE_LOCAL that are in the row values.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        getQueryHandler().insert(calendarUri, calValues, new AsyncCallback<android.net.Uri>() {
            @Override
            public void onSuccess(Uri insertUri) {
                // The provider returns a URI ending in the new row id, e.g. .../calendars/12 gives
                // 12; a value of 0 is treated as a failed insert.
                long id = Long.parseLong(insertUri.getLastPathSegment());
                if (id != 0) {
                    mCalendarId = String.valueOf(id);
                    LogUtil.d(TAG, "create calendar suc id " + mCalendarId);
                    callback.onSuccess(mCalendarId);
                } else {
                    LogUtil.w(TAG, "create calendar failed");
                    callback.onFail(EjoyConst.CalendarErrorCodes.ERR_ADD_CALENDAR_FAILED, "insert uri invalid");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.onFail(errCode, errMsg);
            }
        });
    }
    /**
     * Resolves the app calendar id in three tiers: the cached mCalendarId, then a provider lookup
     * through queryEjoyCalendar, and only when that lookup fails, a new calendar from
     * createEjoyCalendar. Any lookup failure, empty result or system error alike, leads to the
     * create step.
     */
    private static void checkCalendarId(AsyncCallback<String> callback) {
        // 先检查内存
        if (!TextUtils.isEmpty(mCalendarId)) {
            LogUtil.d(TAG, "checkCalendarId from memory:" + mCalendarId);
            callback.onSuccess(mCalendarId);
            return;
        }

        if (!TextUtils.isEmpty(mCalendarId)) {
            LogUtil.d(TAG, "checkCalendarId from local:" + mCalendarId);
            callback.onSuccess(mCalendarId);
            return;
        }

        LogUtil.d(TAG, "checkCalendarId is empty begin create");
        // Wraps the caller's callback only to log the outcome of the create step; it is built
        // before the lookup so that the lookup's onFail can hand it straight to
        // createEjoyCalendar.
        AsyncCallback<String> createCalendarCallback = new AsyncCallback<String>() {
            @Override
            public void onSuccess(String calendarId) {
                LogUtil.d(TAG, "createCalendarCallback succ:" + calendarId);
                callback.onSuccess(calendarId);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "createCalendarCallback failed:" + errCode + ", msg:" + errMsg);
                callback.onFail(errCode, errMsg);
            }
        };
        // 查询:
        queryEjoyCalendar(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String calendarId) {
                LogUtil.d(TAG, "checkCalendarId query local and find one, return it");
                callback.onSuccess(calendarId);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "checkCalendarId query local fail:" + errCode + ", msg:" + errMsg);
                // 本地没找到, 那就创建 ejoy日历
                createEjoyCalendar(createCalendarCallback);
            }
        });

    }

    /**
     * Writes newCalendarInfo into the SDK calendar and reports the event id. With oldEventInfo ==
     * null it updates an event matching the new info, or inserts one if none matches. With
     * oldEventInfo set, an event matching the new info is deleted first, unless it is the old
     * event itself. The old event then receives the new values, or, if it cannot be found, the
     * path for a null oldEventInfo runs. After the event write, the reminder is written by
     * insertEventHandler.
     */
    private static void doAddCalendarEvent(
            final EventInfo oldEventInfo,
            final CalendarInfo newCalendarInfo,
            final AsyncCallback<Long> callback) {

        // event_id
        final AsyncCallback<Pair<String, Boolean>> insertEventHandler = new AsyncCallback<Pair<String, Boolean>>() {
            @Override
            public void onSuccess(Pair<String, Boolean> result) {
                // first is the event id as text and second is true only when the event row was
                // just inserted, which decides below whether the reminder is inserted or
                // rewritten.
                String eventId = result.first;
                boolean insert = result.second;
                // A non-numeric id, for example an insert URI whose last segment is not a number,
                // leaves eventIdL at 0 and is then rejected as invalid.
                long eventIdL = 0;
                try {
                    eventIdL = Long.parseLong(eventId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (eventIdL <= 0) {
                    LogUtil.w(TAG, "doAddCalendarEvent failed, eventId invalid:" + eventIdL);
                    callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "event id invalid");
                    return;
                }
                final long eventIdValConst = eventIdL;
                // minutes and method come from newCalendarInfo.reminderInfo, which
                // CalendarInfo.parse(JSONObject) always fills, with the shared default (0 minutes,
                // alert) when the request has no reminder_info.
                ContentValues remValue = new ContentValues();
                remValue.put(CalendarContract.Reminders.EVENT_ID, eventIdValConst);
                remValue.put(CalendarContract.Reminders.MINUTES, newCalendarInfo.reminderInfo.minutes);
                remValue.put(CalendarContract.Reminders.METHOD, newCalendarInfo.reminderInfo.method);
                // A newly inserted event gets a new reminder row. An existing event has its
                // reminder rows rewritten by EVENT_ID, so every reminder of that event gets the
                // same minutes and method; an existing event without one gets a new row too.
                final AsyncCallback<android.net.Uri> reminderInserted = new AsyncCallback<android.net.Uri>() {
                    @Override
                    public void onSuccess(Uri insertUri) {
                        // This is the id of the reminder row; the caller still receives the event
                        // id, e.g. event 42 with reminder row 7 reports 42.
                        Long id = Long.parseLong(insertUri.getLastPathSegment());
                        if (id > 0) {
                            callback.onSuccess(eventIdValConst);
                        } else {
                            callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "event id invalid");
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        callback.onFail(errCode, errMsg);
                    }
                };
                if (insert) {
                    getQueryHandler().insert(CalendarContract.Reminders.CONTENT_URI, remValue, reminderInserted);
                } else {
                    String[] selectionArgs = new String[] {
                            eventId,
                    };
                    String where = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
                    // If the event has no reminder row, this update matches 0 rows and
                    // CalAsyncQueryHandler reports 7021012; the reminder is then inserted.
                    getQueryHandler().update(CalendarContract.Reminders.CONTENT_URI, remValue, where, selectionArgs, new AsyncCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer cnt) {
                            callback.onSuccess(eventIdValConst);
                        }
                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // Only the "no row updated" code falls back to an insert; any other
                            // failure is reported as ERR_EVENT_UPDATE_FAILED with the original
                            // code kept in the message.
                            if (errCode == EjoyConst.CalendarErrorCodes.ERR_EVENT_UPDATE_FAILED) {
                                getQueryHandler().insert(CalendarContract.Reminders.CONTENT_URI, remValue, reminderInserted);
                                return;
                            }
                            callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_UPDATE_FAILED, "update reminder failed, code:" + errCode + ", msg:" + errMsg);
                        }
                    });
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failures from the event lookup, update or insert steps all arrive here and are
                // passed on unchanged, so no reminder is written when the event write fails.
                LogUtil.w(TAG, "insertCalendarHandler failed, code:" + errCode + ", msg:" + errMsg);
                callback.onFail(errCode, errMsg);
            }
        };

        // calendar_id
        AsyncCallback<String> calRetCallback = new AsyncCallback<String>() {
            @Override
            public void onSuccess(String calendarId) {
                LogUtil.d(TAG, "doAddCalendarEvent succ, add event begin:" + calendarId);
                // One ContentValues holds the new event fields and is reused by every update and
                // insert path below, so each path writes the same title, description, location,
                // calendar id, start, end and time zone.
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.TITLE, newCalendarInfo.eventInfo.title);
                values.put(CalendarContract.Events.DESCRIPTION, newCalendarInfo.eventInfo.description);
                values.put(CalendarContract.Events.EVENT_LOCATION, newCalendarInfo.eventInfo.eventLocation);

                // Because the update paths reuse these values, an existing event that is rewritten
                // is also given the app calendar's id, not only newly inserted ones.
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

                values.put(CalendarContract.Events.DTSTART, newCalendarInfo.eventInfo.startTimeInMillis);
                values.put(CalendarContract.Events.DTEND, newCalendarInfo.eventInfo.endTimeInMillis);
                // The device's current default zone is stored with every write, replacing any zone
                // an updated event had.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                // Upsert keyed on the new event info: the event that the new info already matches
                // is rewritten, otherwise a row is inserted. The lookup is not limited to the app
                // calendar, so a matching event in any readable calendar is the one updated.
                Runnable startInsertNewCalendarEvent = new Runnable() {
                    @Override
                    public void run() {
                        // Any lookup failure, including ERR_EVENT_PARAM_INVALID when the new info
                        // has neither event_id nor title, is taken as "not found" and leads to an
                        // insert.
                        doQueryCalendarEventId(newCalendarInfo.eventInfo, new AsyncCallback<String>() {
                            @Override
                            public void onSuccess(String eventId) {
                                LogUtil.d(TAG, "queryCalendarEventId succ for new calendar event, eventId:" + eventId + ", now update this event");
                                String[] selectionArgs = new String[] {
                                        eventId,
                                };
                                String where = "(" + CalendarContract.Events._ID + " = ?)";
                                // Only the row with the found _ID is rewritten; if the provider
                                // updates no rows, onUpdateComplete reports failure and the
                                // request fails without trying an insert.
                                getQueryHandler().update(CalendarContract.Events.CONTENT_URI, values, where, selectionArgs, new AsyncCallback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer cnt) {
                                        Log.d(TAG, "update exists calendar event succ");
                                        insertEventHandler.onSuccess(new Pair<String, Boolean>(eventId, false));
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        Log.d(TAG, "update exists calendar failed, code:" + errCode + ", msg:" + errMsg);
                                        insertEventHandler.onFail(errCode, errMsg);
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                LogUtil.d(TAG, "NOT has event id for new calendar event, now just insert it");
                                getQueryHandler().insert(CalendarContract.Events.CONTENT_URI, values, new AsyncCallback<android.net.Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // The insert URI ends with the new event id;
                                        // insertEventHandler parses and checks it before writing
                                        // the reminder.
                                        String eventId = uri.getLastPathSegment();
                                        LogUtil.d(TAG, "insert new calendar event succ:" + eventId);
                                        insertEventHandler.onSuccess(new Pair<String, Boolean>(eventId, true));
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        LogUtil.d(TAG, "insert new calendar event failed, code:" + errCode + ", msg:" + errMsg);
                                        insertEventHandler.onFail(errCode, errMsg);
                                    }
                                });
                            }
                        });
                    }
                };

                // With an old event to replace, the new info is looked up first and removed if it
                // belongs to another event, and only then is the old event rewritten.
                if (oldEventInfo != null) {
                    // Finds the old event and rewrites it in place with the new values, so its id
                    // is kept; if the old event cannot be found it falls back to the plain upsert
                    // on the new info.
                    Runnable updateOldEvent = new Runnable() {
                        @Override
                        public void run() {
                            doQueryCalendarEventId(oldEventInfo, new AsyncCallback<String>() {
                                @Override
                                public void onSuccess(String eventId) {
                                    LogUtil.d(TAG, "queryCalendarEventId for old event succ, eventId:" + eventId + ", now update this event");
                                    String[] selectionArgs = new String[] {
                                            eventId,
                                    };
                                    String where = "(" + CalendarContract.Events._ID + " = ?)";
                                    // Example: old event 17 found; its row gets the new title and
                                    // times and insertEventHandler receives ("17", false), so the
                                    // reminder is rewritten by event id.
                                    getQueryHandler().update(CalendarContract.Events.CONTENT_URI, values, where, selectionArgs, new AsyncCallback<Integer>() {
                                        @Override
                                        public void onSuccess(Integer cnt) {
                                            Log.d(TAG, "update exists calendar event succ");
                                            insertEventHandler.onSuccess(new Pair<String, Boolean>(eventId, false));
                                        }

                                        @Override
                                        public void onFail(int errCode, String errMsg) {
                                            Log.d(TAG, "update exists calendar failed, code:" + errCode + ", msg:" + errMsg);
                                            insertEventHandler.onFail(errCode, errMsg);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    LogUtil.d(TAG, "queryCalendarEventId for old event failed, now do current calendar info add check");
                                    startInsertNewCalendarEvent.run();
                                }
                            });
                        }
                    };
                    // An event matching the new info is deleted first, unless it is the old event
                    // itself, so that, after the old event is rewritten with the same title and
                    // times, no second event matches the new info. A failed or empty delete is not
                    // fatal, and updateOldEvent runs on every branch.
                    doQueryCalendarEventId(newCalendarInfo.eventInfo, new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(final String eventId) {
                            // The old event is looked up here only to compare ids; a failed lookup
                            // passes null, which never equals a real id, so the match on the new
                            // info is deleted.
                            doQueryCalendarEventId(oldEventInfo, new AsyncCallback<String>() {
                                @Override
                                public void onSuccess(String oldEventId) {
                                    deleteUnlessOldEvent(eventId, oldEventId);
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    deleteUnlessOldEvent(eventId, null);
                                }
                            });
                        }

                        private void deleteUnlessOldEvent(String eventId, String oldEventId) {
                            // Example: the new info matches event 42; if the old info also
                            // resolves to 42 nothing is deleted, and if it resolves to 17, event
                            // 42 is deleted before event 17 is rewritten.
                            if (eventId != null && !eventId.isEmpty() && !eventId.equals(oldEventId)) {
                                LogUtil.d(TAG, "newCalendarInfo already exists (ID:" + eventId + "), deleting before update...");
                                // doDeleteCalendarEvent runs its own lookup with the same new
                                // info, so it removes the first event that query returns, which is
                                // the same eventId as long as nothing changed in between.
                                doDeleteCalendarEvent(newCalendarInfo.eventInfo, new AsyncCallback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer result) {
                                        if (result > 0) {
                                            LogUtil.d(TAG, "Successfully deleted existing newCalendarInfo event. Rows deleted: " + result);
                                        } else {
                                            LogUtil.w(TAG, "No calendar event was deleted.");
                                        }
                                        updateOldEvent.run();
                                    }
                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        LogUtil.d(TAG, "Failed to delete existing newCalendarInfo event, but will continue. Code:" + errCode + ", Msg:" + errMsg);
                                        updateOldEvent.run();
                                    }
                                });
                            } else {
                                updateOldEvent.run();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            LogUtil.d(TAG, "newCalendarInfo not found in calendar, proceeding to update old event.");
                            updateOldEvent.run();
                        }
                    });
                } else {
                    // With no old event this is the only path, as used by addCalendarEvent and by
                    // updateCalendarEvent when old_event_info is missing.
                    startInsertNewCalendarEvent.run();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "doAddCalendarEvent checkCalendarId failed:" + errCode + ", errMsg:" + errMsg);
                callback.onFail(errCode, errMsg);
            }
        };

        // Every path starts by resolving the calendar id, so on a first call this may query or
        // create the app calendar before any event is touched.
        checkCalendarId(calRetCallback);
    }

    /**
     * Deletes the first event that eventInfo selects, then its reminder rows. The callback gets
     * the number of event rows deleted, or ERR_EVENT_NOT_EXISTS when the lookup found an id but
     * the delete removed nothing.
     */
    private static void doDeleteCalendarEvent(
            final EventInfo eventInfo,
            final AsyncCallback<Integer> callback) {

        final AsyncCallback<Integer> delCallback = new AsyncCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // CalAsyncQueryHandler passes the raw delete count through, so this mapping
                // decides success: more than 0 succeeds, exactly 0 is "not exists", and a negative
                // count is a delete failure.
                if (count > 0) {
                    callback.onSuccess(count);
                } else if (count == 0) {
                    callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_NOT_EXISTS, "event not exists");
                } else {
                    callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_DELETE_FAILED, "删除日历事件失败");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.onFail(errCode, errMsg);
            }
        };

        AsyncCallback<String> queryCallback = new AsyncCallback<String>() {
            @Override
            public void onSuccess(String eventId) {
                String[] selectionArgs = new String[] {
                        eventId,
                };
                String where = "(" + CalendarContract.Events._ID + " = ?)";

                // The event delete and the reminder delete are started one after another without
                // waiting, and only the event delete's result reaches the callback.
                getQueryHandler().delete(CalendarContract.Events.CONTENT_URI, where, selectionArgs, delCallback);

                selectionArgs = new String[] {
                        eventId,
                };
                where = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
                // The result of the reminder delete is only logged; a failure here does not change
                // what the caller is told.
                getQueryHandler().delete(CalendarContract.Reminders.CONTENT_URI,
                        where,
                        selectionArgs,
                        new AsyncCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer count) {
                                LogUtil.d(TAG, "remove reminder with eventId succ:" + eventId + ", cnt:" + count);
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                LogUtil.d(TAG, "remove reminder with eventId failed:" + eventId);
                            }
                        });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.onFail(errCode, errMsg);
            }
        };

        doQueryCalendarEventId(eventInfo, queryCallback);
    }

    private static void doAddCalendarEventIntent(final CalendarInfo newCalendarInfo) {

        LogUtil.d(TAG, "doAddCalendarEventIntent begin");
        // Opens the system calendar's new-event screen filled from the request; "beginTime" and
        // "endTime" are the values of CalendarContract.EXTRA_EVENT_BEGIN_TIME and
        // EXTRA_EVENT_END_TIME, and the other keys are the Events column names. The reminder is
        // not passed, and nothing reports what the user does on that screen.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.DTSTART, newCalendarInfo.eventInfo.startTimeInMillis)
                .putExtra(CalendarContract.Events.DTEND, newCalendarInfo.eventInfo.endTimeInMillis)
                .putExtra("beginTime", newCalendarInfo.eventInfo.startTimeInMillis)
                .putExtra("endTime", newCalendarInfo.eventInfo.endTimeInMillis)
                .putExtra("title", newCalendarInfo.eventInfo.title)
                .putExtra("description", newCalendarInfo.eventInfo.description)
                .putExtra("eventLocation", newCalendarInfo.eventInfo.eventLocation);
        // getCtx is used here, not getAppCtx as elsewhere in this class, because this starts an
        // activity.
        FenveVio.getInstance().getCtx().startActivity(intent);
    }

    /**
     * Finds the current event and opens the system edit screen for it with the new values as
     * extras; when the event cannot be found or its id is not positive, it opens the insert screen
     * for the new values instead.
     */
    private static void doUpdateCalendarEventIntent(
            final EventInfo curEventInfo,
            final CalendarInfo newCalendarInfo) {

        LogUtil.d(TAG, "doUpdateCalendarEventIntent begin");
        doQueryCalendarEventId(curEventInfo, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String eventId) {
                LogUtil.d(TAG, "doUpdateCalendarEventIntent, has eventId, begin edit it:" + eventId);
                // Starts at -1 so that an id that fails to parse falls into the insert branch
                // below.
                long eid = -1;
                try {
                    eid = Long.parseLong(eventId);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
                if (eid > 0) {
                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eid);
                    Intent intent = new Intent(Intent.ACTION_EDIT)
                            .setData(uri)
                            .putExtra(CalendarContract.Events.DTSTART, newCalendarInfo.eventInfo.startTimeInMillis)
                            .putExtra(CalendarContract.Events.DTEND, newCalendarInfo.eventInfo.endTimeInMillis)
                            .putExtra("beginTime", newCalendarInfo.eventInfo.startTimeInMillis)
                            .putExtra("endTime", newCalendarInfo.eventInfo.endTimeInMillis)
                            .putExtra("title", newCalendarInfo.eventInfo.title)
                            .putExtra("description", newCalendarInfo.eventInfo.description)
                            .putExtra("eventLocation", newCalendarInfo.eventInfo.eventLocation);
                    FenveVio.getInstance().getCtx().startActivity(intent);
                } else {
                    LogUtil.w(TAG, "doUpdateCalendarEventIntent query old event failed, eventId is invalid, now insert the event:" + eid);
                    doAddCalendarEventIntent(newCalendarInfo);
                }
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "doUpdateCalendarEventIntent failed, now just do insert. code:" + errCode + ", msg:" + errMsg);
                doAddCalendarEventIntent(newCalendarInfo);
            }
        });
    }

    /**
     * Reports success once every distinct permission has been answered with a grant, and failure
     * if any was denied. A null or empty list succeeds at once without asking GrantManager.
     */
    private static void checkHasPermissions(Activity activity, String[] permisssions, AsyncCallback<Boolean> callback) {

        if (permisssions == null || permisssions.length == 0) {
            LogUtil.w(TAG, "checkHasPermissions skip, permission list is empty");
            callback.onSuccess(true);
            return;
        }

        // 这里要给应用程序自己合并一次调用权限列表
        Set<String> allPermsSet = new HashSet<String>();
        for (String perm : permisssions) {
            allPermsSet.add(perm);
        }
        // The set only counts distinct names; the array itself, duplicates included, is what goes
        // to GrantManager. For READ_CALENDAR plus WRITE_CALENDAR the answer is given on the second
        // callback.
        final int allPermissionSize = allPermsSet.size();
        // The anonymous GrantCallback cannot assign to captured local variables, so the shared
        // counter and error flag live in this mutable holder.
        CheckPermissionResult result = new CheckPermissionResult();
        GrantManager.checkPermissions(
                activity,
                permisssions,
                new GrantCallback() {
                    @Override
                    public void onGranted(String permission) {
                        result.checkFinishCount += 1;
                        // Example: WRITE denied first sets hasError and the count to 1; READ
                        // granted next brings the count to 2 and, since hasError is set, reports
                        // ERR_NOT_HAS_PERMISSON.
                        if (result.checkFinishCount == allPermissionSize) {
                            if (result.hasError) {
                                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_NOT_HAS_PERMISSON, "not has permission");
                            } else {
                                callback.onSuccess(true);
                            }
                        }
                    }

                    @Override
                    public void onDeny(String permission) {
                        LogUtil.d(TAG, "onDeny permission:" + permission);
                        result.checkFinishCount += 1;
                        // Setting the flag lets a grant that arrives after a denial still finish
                        // as a failure.
                        result.hasError = true;
                        if (result.checkFinishCount == allPermissionSize) {
                            callback.onFail(EjoyConst.CalendarErrorCodes.ERR_NOT_HAS_PERMISSON, "not has permission");
                        }
                    }

                    @Override
                    public void onDenyNeverAsk(String permission) {
                        LogUtil.d(TAG, "onDenyNeverAsk, permission:" + permission);
                        result.checkFinishCount += 1;
                        result.hasError = true;
                        if (result.checkFinishCount == allPermissionSize) {
                            callback.onFail(EjoyConst.CalendarErrorCodes.ERR_NOT_HAS_PERMISSON, "not has permission");
                        }
                    }
                }
        );
    }

    /**
     * Adds or upserts the event described by calendarInfoObj, which needs an event_info object,
     * and replies with {event_id} on success. If either calendar permission is refused, the system
     * insert screen is opened and the reply is success with null data.
     */
    public static void addCalendarEvent(Activity activity, final int cbid, JSONObject calendarInfoObj) {

        // CalendarInfo.parse returns null only for a null object, and eventInfo is null when
        // event_info is missing, so both checks are needed before anything else runs.
        final CalendarInfo calendarInfo = CalendarInfo.parse(calendarInfoObj);
        if (calendarInfo == null || calendarInfo.eventInfo == null) {
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "addCalendarEvent skip, params invalid");
            return;
        }
        LogUtil.d(TAG, "addCalendarEvent begin");
        String[] permissions = new String[] {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
        };
        checkHasPermissions(activity, permissions, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean succ) {
                doAddCalendarEvent(null, calendarInfo, new AsyncCallback<Long>() {
                    @Override
                    public void onSuccess(Long entryId) {
                        LogUtil.d(TAG, "addCalendarEvent succ");
                        if (entryId > 0) {
                            JSONObject eventJson = new JSONObject();
                            JsonUtil.putString(eventJson, LUA_KEY_EVENT_ID, String.valueOf(entryId));
                            onAsyncCallbackSucc(cbid, eventJson);
                        } else {
                            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "invalid event id");
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtil.w(TAG, "addCalendarEvent failed, code:" + errCode + ", msg:" + errMsg);
                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // The reply is sent right after the screen is started, before the user saves or
                // cancels, so it carries no event id.
                doAddCalendarEventIntent(calendarInfo);
                onAsyncCallbackSucc(cbid, null);
            }
        });
    }

    /**
     * Deletes the event selected by event_id, or by title and optional times, and replies with
     * {count}; unlike add and update, a refused permission is reported as a failure.
     */
    public static void deleteCalendarEvent(Activity activity, final int cbid, JSONObject eventInfoObj) {

        final EventInfo eventInfo = EventInfo.parse(eventInfoObj);
        if (eventInfo == null) {
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "deleteCalendarEvent skip, params invalid");
            return;
        }
        LogUtil.d(TAG, "deleteCalendarEvent begin");
        String[] permissions = new String[] {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
        };
        checkHasPermissions(activity, permissions, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean succ) {
                doDeleteCalendarEvent(eventInfo, new AsyncCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        LogUtil.d(TAG, "deleteCalendarEvent succ");
                        JSONObject eventJson = new JSONObject();
                        JsonUtil.putInt(eventJson, LUA_KEY_COUNT, count);
                        onAsyncCallbackSucc(cbid, eventJson);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtil.w(TAG, "addCalendarEvent failed, code:" + errCode + ", msg:" + errMsg);
                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                onAsyncCallbackFailed(cbid, errCode, errMsg);
            }
        });
    }

    /**
     * Expects params with new_calendar_info, which is required, and old_event_info, which is
     * optional. With permission, the old event is rewritten through doAddCalendarEvent; without
     * it, the system edit screen opens and success with null data is sent at once.
     */
    public static void updateCalendarEvent(Activity activity, final int cbid, JSONObject params) {

        if (params == null) {
            LogUtil.w(TAG, "updateCalendarEvent skip, params is null");
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "params is null");
            return;
        }

        JSONObject oldEventInfoObj = params.optJSONObject(LUA_KEY_OLD_EVENT_INFO);
        JSONObject newCalendarInfoObj = params.optJSONObject(LUA_KEY_NEW_CALENDAR_INFO);
        // EventInfo.parse(null) returns null, so a missing old_event_info makes doAddCalendarEvent
        // take its plain add-or-update path.
        final EventInfo curEventInfo = EventInfo.parse(oldEventInfoObj);
        final CalendarInfo calendarInfo = CalendarInfo.parse(newCalendarInfoObj);
        if (calendarInfo == null || calendarInfo.eventInfo == null) {
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "updateCalendarEvent skip, eventInfo or calendarInfo invalid");
            return;
        }
        LogUtil.d(TAG, "updateCalendarEvent begin");
        String[] permissions = new String[] {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
        };
        checkHasPermissions(activity, permissions, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean succ) {
                LogUtil.d(TAG, "updateCalendarEvent has permission, now doUpdateCalendarEvent");
                doAddCalendarEvent(curEventInfo, calendarInfo, new AsyncCallback<Long>() {
                    @Override
                    public void onSuccess(Long entryId) {
                        LogUtil.d(TAG, "updateCalendarEvent succ");
                        if (entryId > 0) {
                            JSONObject eventJson = new JSONObject();
                            JsonUtil.putString(eventJson, LUA_KEY_EVENT_ID, String.valueOf(entryId));
                            onAsyncCallbackSucc(cbid, eventJson);
                        } else {
                            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "invalid event id");
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtil.w(TAG, "updateCalendarEvent failed, code:" + errCode + ", msg:" + errMsg);
                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                doUpdateCalendarEventIntent(curEventInfo, calendarInfo);
                onAsyncCallbackSucc(cbid, null);
            }
        });
    }

    /**
     * Builds the WHERE clause and arguments that pick an event, in priority order: event_id, then
     * title with exact start and end, then title alone. It calls back synchronously, and without
     * id or title it fails with ERR_EVENT_PARAM_INVALID.
     */
    private static void getEventQuerySelectionInfo(EventInfo eventInfoObj, AsyncCallback<Pair<String, String[]>> callback) {
        if (!TextUtils.isEmpty(eventInfoObj.eventId)) {
            LogUtil.d(TAG, "getEventQuerySelectionInfo, hasEventId:" + eventInfoObj.eventId);
            String[] selectionArgs = new String[] {
                    eventInfoObj.eventId
            };
            String selection = "(" + CalendarContract.Events._ID + " = ?)";
            callback.onSuccess(new Pair<>(selection, selectionArgs));
        } else if (!TextUtils.isEmpty(eventInfoObj.title)) {
            LogUtil.d(TAG, "getEventQuerySelectionInfo, has title:" + eventInfoObj.title);
            String selection;
            String[] selectionArgs;
            // Both times must be positive to be used: title A with start 1000 and end 2000 gives
            // args [A, 1000, 2000], while start 1000 with end 0 falls back to matching the title
            // only.
            if (eventInfoObj.startTimeInMillis > 0 && eventInfoObj.endTimeInMillis > 0) {
                LogUtil.d(TAG, "queryCalendarEvent with title, startTime, endTime not empty");
                // deleted != 1: 排除已标记删除的记录
                selectionArgs = new String[]{
                        eventInfoObj.title,
                        Long.toString(eventInfoObj.startTimeInMillis),
                        Long.toString(eventInfoObj.endTimeInMillis)
                };
                selection = "(("
                        + CalendarContract.Events.TITLE + " = ? AND "
                        + CalendarContract.Calendars.DELETED + " != 1 ) AND ("
                        + CalendarContract.Events.DTSTART + " = ?) AND ("
                        + CalendarContract.Events.DTEND + " = ?))";
            } else {
                LogUtil.d(TAG, "queryCalendarEvent with title not empty");
                selectionArgs = new String[]{
                        eventInfoObj.title,
                };
                selection = "("
                        + CalendarContract.Events.TITLE
                        + " = ? AND "
                        + CalendarContract.Calendars.DELETED
                        + " != 1 )";
            }
            callback.onSuccess(new Pair<>(selection, selectionArgs));
        } else {
            // optString leaves missing keys as empty strings, so an object with neither key, or
            // with both empty, ends here.
            LogUtil.w(TAG, "doDeleteCalendarEvent failed, title and id is empty");
            callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "title is empty");
        }
    }
    /**
     * Resolves eventInfo to a single event id: the selection from getEventQuerySelectionInfo is
     * queried on Events and the _ID of the first returned row is reported. An empty result arrives
     * as onFail with ERR_QUERY_EMPTY from CalAsyncQueryHandler.
     */
    private static void doQueryCalendarEventId(final EventInfo eventInfoObj, final AsyncCallback<String> callback) {
        AsyncCallback<Pair<String, String[]>> selectionCallback = new AsyncCallback<Pair<String, String[]>>() {
            @Override
            public void onSuccess(Pair<String, String[]> selectionInfos) {
                String selection = selectionInfos.first;
                String[] selectionArgs = selectionInfos.second;
                getQueryHandler().query(CalendarContract.Events.CONTENT_URI,
                        EVENT_ID_QUERY_PROJECTION,
                        selection,
                        selectionArgs,
                        null,
                        new AsyncCallback<Cursor>() {
                            @Override
                            public void onSuccess(Cursor cursor) {
                                LogUtil.w(TAG, "queryCalendarEventId succ");
                                // The handler only passes non-empty cursors, so the first row
                                // exists; with several matches and no sort order, the row the
                                // provider returns first is the one used.
                                cursor.moveToFirst();
                                String eventId = cursor.getString(EVENT_ID_QUERY_INDEX_ID);
                                if (TextUtils.isEmpty(eventId)) {
                                    LogUtil.w(TAG, "query event id empty");
                                    callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "query event id empty");
                                } else {

                                    LogUtil.d(TAG, "query event id succ" + eventId);
                                    callback.onSuccess(eventId);
                                }
                                cursor.close();
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                LogUtil.w(TAG, "queryCalendarEventId failed, code:" + errCode + ", msg:" + errMsg);
                                callback.onFail(errCode, errMsg);
                            }
                        }
                );

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "queryCalendarEventId failed, code:" + errCode + ", msg:" + errMsg);
                callback.onFail(errCode, errMsg);
            }
        };
        getEventQuerySelectionInfo(eventInfoObj, selectionCallback);
    }

    /**
     * Replies with {event_id} for the first event matching the request; only read permission is
     * needed.
     */
    public static void queryCalendarEventId(Activity activity, final int cbid, JSONObject eventInfoObj) {
        LogUtil.d(TAG, "queryCalendarEventId begin");
        final EventInfo eventInfo = EventInfo.parse(eventInfoObj);
        if (eventInfo == null) {
            LogUtil.w(TAG, "queryCalendarEvent failed, event is null");
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "event param empty");
            return;
        }

        String[] permissions = new String[] {
                "android.permission.READ_CALENDAR",
        };
        checkHasPermissions(activity, permissions, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean succ) {
               LogUtil.d(TAG, "queryCalendarEventId succ");
               doQueryCalendarEventId(eventInfo, new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String eventId) {
                        LogUtil.d(TAG, "queryCalendarEventId succ:" + eventId);
                        JSONObject eventJson = new JSONObject();
                        JsonUtil.putString(eventJson, LUA_KEY_EVENT_ID, eventId);
                        onAsyncCallbackSucc(cbid, eventJson);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtil.w(TAG, "queryCalendarEventId, failed, code:" + errCode + ", msg:" + errMsg);
                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "queryCalendarEventId failed, not has permission, code:" + errCode + ", msg:" + errMsg);
                onAsyncCallbackFailed(cbid, errCode, errMsg);
            }
        });
    }

    /**
     * Replies with the first matching event and its first reminder as {event_info, reminder_info};
     * reminder_info is left out when the event has no reminder or the reminder query fails.
     */
    public static void queryCalendarEvent(Activity activity, final int cbid, JSONObject eventInfoObj) {
        final EventInfo eventInfo = EventInfo.parse(eventInfoObj);
        if (eventInfo == null) {
            LogUtil.w(TAG, "queryCalendarEvent failed, event is null");
            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_PARAM_INVALID, "event param empty");
            return;
        }

        String[] permissions = new String[] {
                "android.permission.READ_CALENDAR",
        };
        checkHasPermissions(activity, permissions, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean succ) {
                AsyncCallback<Pair<String, String[]>> selectionCallback = new AsyncCallback<Pair<String, String[]>>() {
                    @Override
                    public void onSuccess(Pair<String, String[]> selectionInfos) {
                        String selection = selectionInfos.first;
                        String[] selectionArgs = selectionInfos.second;
                        getQueryHandler().query(CalendarContract.Events.CONTENT_URI,
                                EVENT_QUERY_PROJECTION,
                                selection,
                                selectionArgs,
                                null,
                                new AsyncCallback<Cursor>() {
                                    @Override
                                    public void onSuccess(Cursor cursor) {
                                        LogUtil.w(TAG, "queryCalendarEvent succ");
                                        // The event cursor stays open past this callback because
                                        // CalendarInfo.parse reads it only after the reminder
                                        // query returns, and each branch below closes it.
                                        cursor.moveToFirst();
                                        String eventId = cursor.getString(EVENT_QUERY_IDX_ID);
                                        if (TextUtils.isEmpty(eventId)) {
                                            LogUtil.w(TAG, "query event id empty");
                                            onAsyncCallbackFailed(cbid, EjoyConst.CalendarErrorCodes.ERR_EVENT_ID_INVALID, "query event id empty");
                                            cursor.close();
                                        } else {
                                            LogUtil.d(TAG, "query event id succ" + eventId);
                                            String sel = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
                                            String[] reminderArgs = new String[]{
                                                    eventId,
                                            };
                                            // Reminders are looked up by the found event id; a
                                            // reminder-less event makes this query fail with
                                            // ERR_QUERY_EMPTY, which still yields a success reply
                                            // without reminder_info.
                                            getQueryHandler().query(CalendarContract.Reminders.CONTENT_URI,
                                                    REMINDER_QUERY_PROJECTION,
                                                    sel,
                                                    reminderArgs,
                                                    null,
                                                    new AsyncCallback<Cursor>() {
                                                        @Override
                                                        public void onSuccess(Cursor remIndersCursor) {
                                                            int count = remIndersCursor.getCount();
                                                            remIndersCursor.moveToFirst();
                                                            LogUtil.d(TAG, "query reminder count:" + count);
                                                            // Both cursors sit on their first row, so only the
                                                            // first reminder is reported even when count is
                                                            // larger.
                                                            CalendarInfo calInfo = CalendarInfo.parse(cursor, remIndersCursor);
                                                            onAsyncCallbackSucc(cbid, calInfo.toJSON());
                                                            remIndersCursor.close();
                                                            cursor.close();
                                                        }

                                                        @Override
                                                        public void onFail(int errCode, String errMsg) {
                                                            // A null reminder cursor gives a null reminderInfo,
                                                            // which CalendarInfo.toJSON omits.
                                                            CalendarInfo calInfo = CalendarInfo.parse(cursor, null);
                                                            onAsyncCallbackSucc(cbid, calInfo.toJSON());
                                                            cursor.close();
                                                        }

                                                    }
                                            );
                                        }
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        LogUtil.w(TAG, "queryCalendarEvent failed, code:" + errCode + ", msg:" + errMsg);
                                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                                    }
                                }
                        );

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LogUtil.w(TAG, "queryCalendarEvent failed, code:" + errCode + ", msg:" + errMsg);
                        onAsyncCallbackFailed(cbid, errCode, errMsg);
                    }
                };
                getEventQuerySelectionInfo(eventInfo, selectionCallback);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w(TAG, "queryCalendarEvent failed, not has permission, code:" + errCode + ", msg:" + errMsg);
                onAsyncCallbackFailed(cbid, errCode, errMsg);
            }
        });
    }

    /**
     * Sends {"succ": true, "data": data} for the request cbid; data is the result object, or null
     * for the fallbacks that open a system screen.
     */
    private static void onAsyncCallbackSucc(int cbid, Object data) {
        JSONObject responseJson = new JSONObject();
        JsonUtil.pubObject(responseJson, "succ", true);
        JsonUtil.pubObject(responseJson, "data", data);
        LuaCall.onAsyncCallResponse(cbid, responseJson, null);
    }
    /**
     * Sends {"succ": false, "code": errCode, "msg": errMsg}, so the caller can tell failure kinds
     * apart by code.
     */
    private static void onAsyncCallbackFailed(int cbid, int errCode, String errMsg) {
        JSONObject errJson = new JSONObject();
        JsonUtil.pubObject(errJson, "succ", false);
        JsonUtil.putInt(errJson, "code", errCode);
        JsonUtil.putString(errJson, "msg", errMsg);
        LuaCall.onAsyncCallResponse(cbid, errJson, null);
    }
    /**
     * Maps each asynchronous query, insert, update or delete to an AsyncCallback through an
     * integer token, one SparseArray per kind, and turns the raw provider results into success or
     * failure before the callback runs.
     */
    private static class CalAsyncQueryHandler extends AsyncQueryHandler {

        /**
         * Tokens run from 1 up to 999998 and then wrap to 0, so a token is only reused after that
         * many calls of any kind.
         */
        private int MAX_TOKEN_VALUE = 999999;
        private int mToken = 0;
        /**
         * Each map holds the callbacks of operations still in flight; an entry is removed when its
         * completion arrives or when the start call throws, so a callback is called at most once
         * through the map.
         */
        private final SparseArray<AsyncCallback<Cursor>> mQueryCallbacks = new SparseArray<>();
        private final SparseArray<AsyncCallback<Integer>> mUpdateCallbacks = new SparseArray<>();
        private final SparseArray<AsyncCallback<Uri>> mInsertCallbacks = new SparseArray<>();
        private final SparseArray<AsyncCallback<Integer>> mDeleteCallbacks = new SparseArray<>();

        /**
         * Example: with mToken at 999998, the increment gives 999999, which is not below
         * MAX_TOKEN_VALUE, so 0 is returned; the next call returns 1.
         */
        private int getToken() {
            mToken += 1;
            if (mToken >= MAX_TOKEN_VALUE) {
                mToken = 0;
            }
            return mToken;
        }

        public CalAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Probes the provider with a blocking query on the calling thread; a null cursor means no
         * calendar provider and makes the write methods fail at once with ERR_EVENT_SYSTEM_ERROR.
         */
        public boolean supportCalendar() {
            try {
                Cursor cur = FenveVio.getInstance().getAppCtx().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                        CALENDAR_QUERY_PROJECTION,
                        null,
                        null,
                        null);
                if (cur == null) {
                    LogUtil.w(TAG, "device not support calendar");
                    return false;
                }
                cur.close();
                return true;
            } catch (Throwable t) {
                Log.d(TAG, "supportCalendar failed:" + t.getMessage());
                t.printStackTrace();
                // A throwable from the probe is logged and still counts as support, so the write
                // is attempted and any error then comes from its start call.
                return true;
            }
        }

        /**
         * Queries skip the supportCalendar probe; when the start call throws, the callback gets
         * ERR_EVENT_SYSTEM_ERROR and the token is dropped so that no completion can reach it.
         */
        public void query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, AsyncCallback<Cursor> callback) {
            final int token = getToken();
            synchronized (mQueryCallbacks) {
                mQueryCallbacks.put(token, callback);
            }
            try {
                super.startQuery(token, null, uri, projection, selection, selectionArgs, orderBy);
            } catch (Throwable t) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                synchronized (mQueryCallbacks) {
                    mQueryCallbacks.remove(token);
                }
            }
        }

        /**
         * The callback is stored before the start call, so a completion cannot arrive and find no
         * entry; the result reaches it through onInsertComplete.
         */
        public final void insert(final Uri uri, final ContentValues initialValues, AsyncCallback<Uri> callback) {
            if (!supportCalendar()) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                return;
            }
            final int token = getToken();
            synchronized (mInsertCallbacks) {
                mInsertCallbacks.put(token, callback);
            }
            try {
                super.startInsert(token, null, uri, initialValues);
            } catch (Throwable t) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                synchronized (mInsertCallbacks) {
                    mInsertCallbacks.remove(token);
                }
            }
        }

        /**
         * A result of 0 rows reaches the callback as onFail with ERR_EVENT_UPDATE_FAILED, which
         * doAddCalendarEvent relies on to insert a missing reminder.
         */
        public final void update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs, AsyncCallback<Integer> callback) {
            if (!supportCalendar()) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                return;
            }
            final int token = getToken();
            synchronized (mUpdateCallbacks) {
                mUpdateCallbacks.put(token, callback);
            }
            try {
                super.startUpdate(token, null, uri, values, selection, selectionArgs);
            } catch (Throwable t) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                synchronized (mUpdateCallbacks) {
                    mUpdateCallbacks.remove(token);
                }
            }
        }

        /**
         * Unlike update, any delete count, 0 included, is passed to onSuccess, leaving
         * doDeleteCalendarEvent to decide what 0 means.
         */
        public final void delete(final Uri uri, final String selection, final String[] selectionArgs, AsyncCallback<Integer> callback)
        {
            if (!supportCalendar()) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                return;
            }
            final int token = getToken();
            synchronized (mDeleteCallbacks) {
                mDeleteCallbacks.put(token, callback);
            }
            try {
                super.startDelete(token, null, uri, selection, selectionArgs);
            } catch (Throwable t) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_SYSTEM_ERROR, "system error, not support calendar");
                synchronized (mDeleteCallbacks) {
                    mDeleteCallbacks.remove(token);
                }
            }
        }

        /**
         * Hands a non-empty cursor to the callback, which then owns and must close it; a null or
         * empty cursor is closed here and reported as ERR_QUERY_EMPTY, so "not found" and "empty"
         * are the same failure to callers.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            AsyncCallback<Cursor> callback = null;
            synchronized (mQueryCallbacks) {
                callback = mQueryCallbacks.get(token);
                if (callback == null) {
                    LogUtil.w(TAG, "onQueryComplete with no callback, just return:" + token);
                    return;
                } else {
                    mQueryCallbacks.remove(token);
                }
            }
            int size = 0;
            if (cursor != null) {
                size = cursor.getCount();
            }
            if (size == 0) {
                LogUtil.w(TAG, "queryCalendars cursor result null");
                if (cursor != null) {
                    cursor.close();
                }
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_QUERY_EMPTY, "query result empty");
                return;
            }
            callback.onSuccess(cursor);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            AsyncCallback<Uri> callback = null;
            synchronized (mInsertCallbacks) {
                callback = mInsertCallbacks.get(token);
                if (callback == null) {
                    LogUtil.w(TAG, "onInsertComplete with no callback, just return:" + token);
                    return;
                }
                mInsertCallbacks.remove(token);
            }
            // A null URI means the provider inserted nothing and becomes ERR_ADD_EVENT_FAILED; a
            // non-null one is passed on as is, and callers read the row id from its last path
            // segment.
            if (uri == null) {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_ADD_EVENT_FAILED, "insert result uri empty");
            } else {
                callback.onSuccess(uri);
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            AsyncCallback<Integer> callback = null;
            synchronized (mUpdateCallbacks) {
                callback = mUpdateCallbacks.get(token);
                if (callback == null) {
                    LogUtil.w(TAG, "onUpdateComplete with no callback, just return:" + token);
                    return;
                }
                mUpdateCallbacks.remove(token);
            }
            // Any positive row count is success; the callbacks in this class ignore the exact
            // number.
            if (result > 0) {
                callback.onSuccess(result);
            } else {
                callback.onFail(EjoyConst.CalendarErrorCodes.ERR_EVENT_UPDATE_FAILED, "update failed");
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            AsyncCallback<Integer> callback = null;
            synchronized (mDeleteCallbacks) {
                callback = mDeleteCallbacks.get(token);
                if (callback == null) {
                    LogUtil.w(TAG, "onDeleteComplete with no callback, just return:" + token);
                    return;
                }
                mDeleteCallbacks.remove(token);
            }
            // Even a 0 or negative delete count goes to onSuccess, and the caller maps it.
            callback.onSuccess(result);
        }
    }

    /**
     * Mutable state shared by the GrantCallback methods of one checkHasPermissions call: how many
     * permissions have been answered, and whether any was denied.
     */
    private static class CheckPermissionResult {
        public int checkFinishCount = 0;
        public boolean hasError = false;
    }

    /**
     * Event fields as exchanged in JSON and as read from an EVENT_QUERY_PROJECTION row; times are
     * epoch milliseconds, and 0 means not given.
     */
    private static class EventInfo {
        private static final String KEY_START_TIME_MILLS = "start_time_mills";
        private static final String KEY_END_TIME_MILLS = "end_time_mills";
        private static final String KEY_EVENT_ID = "event_id";
        private static final String KEY_TITLE = "title";
        private static final String KEY_DESCRIPTION = "description";
        private static final String KEY_EVENT_LOCATION = "event_location";

        public long startTimeInMillis; // 开始时间
        public long endTimeInMillis;   // 结束时间
        public String eventId;
        public String title;   // 事件名称
        public String description; // 备注
        public String eventLocation; // 地点

        /**
         * Missing keys become 0 for the times and empty strings for the text fields, since
         * optString defaults to an empty string; only a null object returns null.
         */
        public static EventInfo parse(JSONObject eventInfoObj) {
            if (eventInfoObj == null) {
                LogUtil.w(TAG, "EventInfo parse failed, eventInfoObj is null");
                return null;
            }
            EventInfo eventInfo = new EventInfo();
            eventInfo.startTimeInMillis = eventInfoObj.optLong(KEY_START_TIME_MILLS, 0);
            eventInfo.endTimeInMillis = eventInfoObj.optLong(KEY_END_TIME_MILLS, 0);
            eventInfo.title = eventInfoObj.optString(KEY_TITLE);
            eventInfo.description = eventInfoObj.optString(KEY_DESCRIPTION);
            eventInfo.eventLocation = eventInfoObj.optString(KEY_EVENT_LOCATION);
            eventInfo.eventId = eventInfoObj.optString(KEY_EVENT_ID);
            return eventInfo;
        }

        /**
         * Reads the cursor's current row and expects the EVENT_QUERY_PROJECTION column order; the
         * cursor is neither moved nor closed.
         */
        public static EventInfo parse(Cursor cursor) {
            if (cursor == null) {
                LogUtil.w(TAG, "EventInfo parse failed, cursor is null");
                return null;
            }
            EventInfo eventInfo = new EventInfo();
            eventInfo.eventId = cursor.getString(EVENT_QUERY_IDX_ID);
            eventInfo.startTimeInMillis = cursor.getLong(EVENT_QUERY_IDX_DTSTART);
            eventInfo.endTimeInMillis = cursor.getLong(EVENT_QUERY_IDX_DTEND);
            eventInfo.title = cursor.getString(EVENT_QUERY_IDX_TITLE);
            eventInfo.description = cursor.getString(EVENT_QUERY_IDX_DESCRIPTION);
            eventInfo.eventLocation = cursor.getString(EVENT_QUERY_IDX_EVENT_LOCATION);
            return eventInfo;
        }
        /**
         * Uses the same keys as parse(JSONObject), so a reply can be sent back as a later
         * request's event info.
         */
        public JSONObject toJSON() {
            JSONObject eventInfoObj = new JSONObject();
            JsonUtil.putString(eventInfoObj, KEY_EVENT_ID, eventId);
            JsonUtil.putLong(eventInfoObj, KEY_START_TIME_MILLS, startTimeInMillis);
            JsonUtil.putLong(eventInfoObj, KEY_END_TIME_MILLS, endTimeInMillis);
            JsonUtil.putString(eventInfoObj, KEY_TITLE, title);
            JsonUtil.putString(eventInfoObj, KEY_DESCRIPTION, description);
            JsonUtil.putString(eventInfoObj, KEY_EVENT_LOCATION, eventLocation);
            return eventInfoObj;
        }
    }

    /**
     * Reminder settings for an event; method holds the Reminders METHOD value and methodName its
     * text form in JSON.
     */
    private static class ReminderInfo {
        private static final String METHOD_ALERT = "alert";
        public int minutes = 0;
        public int method = CalendarContract.Reminders.METHOD_ALERT;
        public String methodName = METHOD_ALERT;

        /**
         * A null object gives the shared DEFAULT_REMINDER_INFO, so changing that instance's fields
         * would change every CalendarInfo parsed without reminder_info. method stays at the
         * constructor's METHOD_ALERT for every JSON input, while an unknown method_name is kept as
         * text only.
         */
        public static ReminderInfo parse(JSONObject reminderInfoObj) {
            if (reminderInfoObj == null) {
                LogUtil.w(TAG, "ReminderInfo parse failed, reminderInfoObj is null");
                return DEFAULT_REMINDER_INFO;
            }
            ReminderInfo reminderInfo = new ReminderInfo();
            reminderInfo.minutes = reminderInfoObj.optInt(LUA_KEY_REMINDER_MINUTES, 0);
            reminderInfo.methodName = reminderInfoObj.optString(LUA_KEY_REMINDER_METHOD_NAME, METHOD_ALERT);
            if (METHOD_ALERT.equals(reminderInfo.methodName)) {
                reminderInfo.method = CalendarContract.Reminders.METHOD_ALERT;
            }
            return reminderInfo;
        }

        /**
         * Reads the current row in REMINDER_QUERY_PROJECTION order; method takes the stored value,
         * but methodName is set to "alert" whatever that value is.
         */
        public static ReminderInfo parse(Cursor cursor) {
            if (cursor == null) {
                LogUtil.w(TAG, "ReminderInfo parse failed, cursor is null");
                return null;
            }
            ReminderInfo reminderInfo = new ReminderInfo();
            reminderInfo.minutes = cursor.getInt(REMINDER_QUERY_IDX_MIN);
            reminderInfo.method = cursor.getInt(REMINDER_QUERY_IDX_METHOD);
            reminderInfo.methodName = METHOD_ALERT;
            return reminderInfo;
        }

        /**
         * Built by the private constructor, so it holds 0 minutes and the alert method.
         */
        public static final ReminderInfo DEFAULT_REMINDER_INFO = new ReminderInfo();

        public JSONObject toJSON() {
            JSONObject reminderJson = new JSONObject();
            JsonUtil.putInt(reminderJson, LUA_KEY_REMINDER_MINUTES, minutes);
            JsonUtil.putInt(reminderJson, LUA_KEY_REMINDER_METHOD, method);
            JsonUtil.putString(reminderJson, LUA_KEY_REMINDER_METHOD_NAME, methodName);
            return reminderJson;
        }

        /**
         * Sets the same defaults as the field initializers, so every instance starts at 0 minutes
         * with the alert method.
         */
        private ReminderInfo() {
            minutes = 0;
            method = CalendarContract.Reminders.METHOD_ALERT;
            methodName = METHOD_ALERT;
        }
    }

    /**
     * Pairs an event with its reminder; built from the request's event_info and reminder_info, or
     * from an event row and a reminder row.
     */
    private static class CalendarInfo {
        public EventInfo eventInfo;
        public ReminderInfo reminderInfo;

        /**
         * eventInfo is null when event_info is missing, which the public methods reject;
         * reminderInfo is never null here because ReminderInfo.parse falls back to the default.
         */
        public static CalendarInfo parse(JSONObject calendarInfoObj) {
            if (calendarInfoObj == null) {
                LogUtil.w(TAG, "CalendarInfo parse failed, calendarInfoObj is null");
                return null;
            }
            CalendarInfo calendarInfo = new CalendarInfo();
            calendarInfo.eventInfo = EventInfo.parse(calendarInfoObj.optJSONObject(LUA_KEY_EVENT_INFO));
            calendarInfo.reminderInfo = ReminderInfo.parse(calendarInfoObj.optJSONObject(LUA_KEY_REMINDER_INFO));
            return calendarInfo;
        }

        /**
         * Both cursors are read at their current rows and left open; a null reminder cursor gives
         * a null reminderInfo.
         */
        public static CalendarInfo parse(Cursor eventCursor, Cursor reminderCursor) {
            if (eventCursor == null) {
                LogUtil.w(TAG, "CalendarInfo parse failed, cursor is null");
                return null;
            }
            CalendarInfo calendarINfo = new CalendarInfo();
            calendarINfo.eventInfo = EventInfo.parse(eventCursor);
            calendarINfo.reminderInfo = ReminderInfo.parse(reminderCursor);
            return calendarINfo;
        }

        /**
         * event_info is always written, null when there is no event, while reminder_info is left
         * out entirely when reminderInfo is null.
         */
        public JSONObject toJSON() {
            JSONObject infoJson = new JSONObject();
            JsonUtil.pubObject(infoJson, LUA_KEY_EVENT_INFO, eventInfo != null ? eventInfo.toJSON() : null);
            if (reminderInfo != null) {
                JsonUtil.pubObject(infoJson, LUA_KEY_REMINDER_INFO, reminderInfo.toJSON());
            }
            return infoJson;
        }
    }
}
