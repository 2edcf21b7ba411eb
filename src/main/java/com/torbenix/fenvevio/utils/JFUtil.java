/*
 * Forwards analytics events by reflection to an XDataEngine singleton, when that class can be
 * loaded, and picks one of its commit methods by priority level. The public overloads read an
 * optional priority string from the extras under KEY_PRIORITY_ENUM, defaulting to low. They then
 * call the private four-argument commitEvent, which looks up the engine methods, adds the action
 * to the extras and invokes the matching method. If loading the class or one of its base methods
 * fails, every later commit in the process is turned off.
 */
package com.torbenix.fenvevio.utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class JFUtil {

	private static final String TAG = "JFUtil";
	private static final String JF_COMMIT_EVENT_DEFAULT_NAME = "sdk.lua.stat";
	public static final String KEY_PRIORITY_ENUM = "priorityEnum";
	private static final int PRIORITY_ENUM_LOW = 1;
	private static final int PRIORITY_ENUM_HIGH = 2;
	private static final int PRIORITY_ENUM_UPLOAD_NOW = 3;

	public static final String VALUE_PRIORITY_ENUM_LOW = "1";
	public static final String VALUE_PRIORITY_ENUM_HIGH = "2";
	public static final String VALUE_PRIORITY_ENUM_UPLOAD_NOW = "3";

	/**
	 * These are looked up again on every commit and kept in static fields; the invoke step reads
	 * them from there.
	 */
	private static Method commitEventMethod = null;
	private static Method commitEventPriorityCustomMethod = null;
	private static Method commitEventToServerMethod = null;
	private static Object XDataEngineObj = null;
	/**
	 * Cleared for good once the engine class, getInstance, commitEvent or commitEventToServer
	 * cannot be resolved; every later commit then returns at once.
	 */
	private static boolean commitEventValidFlag = true;

	@Deprecated
	public static void uploadEvent(String eventName, String action, Map<String, String> extras) {
		commitEvent(eventName, action, extras, PRIORITY_ENUM_UPLOAD_NOW);
	}

	/**
	 * Priority parsing works like this: a missing key means low, "3" means upload now and "2"
	 * means high. Any other number, or text that is not an integer such as "x", means low; for "x"
	 * the parse exception is swallowed and the value stays 1.
	 */
	public static void commitEvent(String eventName, String action, Map<String, String> extras) {
		if (extras.get(KEY_PRIORITY_ENUM) == null) {		//default priority level is low
			commitEvent(eventName, action, extras, PRIORITY_ENUM_LOW);
		} else {
			Integer priority = 1;
			try {
				priority = Integer.valueOf(extras.get(KEY_PRIORITY_ENUM));
			} catch(Throwable th) {
			}
			if (priority == PRIORITY_ENUM_UPLOAD_NOW) {
				commitEvent(eventName, action, extras, PRIORITY_ENUM_UPLOAD_NOW);
			} else if (priority == PRIORITY_ENUM_HIGH) {
				commitEvent(eventName, action, extras, PRIORITY_ENUM_HIGH);
			} else {
				commitEvent(eventName, action, extras, PRIORITY_ENUM_LOW);
			}
		}
	}

	@Deprecated
	public static void uploadEvent(String action, Map<String, String> extras) {
		commitEvent(JF_COMMIT_EVENT_DEFAULT_NAME, action, extras, PRIORITY_ENUM_UPLOAD_NOW);
	}

	/**
	 * Same priority handling as the three-argument form, but with the default event name.
	 */
	public static void commitEvent(String action, Map<String, String> extras) {
		if (extras.get(KEY_PRIORITY_ENUM) == null) {		//default priority level is low
			commitEvent(JF_COMMIT_EVENT_DEFAULT_NAME, action, extras, PRIORITY_ENUM_LOW);
		} else {
			Integer priority = 1;
			try {
				priority = Integer.valueOf(extras.get(KEY_PRIORITY_ENUM));
			} catch(Throwable th) {
			}
			if (priority == PRIORITY_ENUM_UPLOAD_NOW) {
				commitEvent(JF_COMMIT_EVENT_DEFAULT_NAME, action, extras, PRIORITY_ENUM_UPLOAD_NOW);
			} else if (priority == PRIORITY_ENUM_HIGH) {
				commitEvent(JF_COMMIT_EVENT_DEFAULT_NAME, action, extras, PRIORITY_ENUM_HIGH);
			} else {
				commitEvent(JF_COMMIT_EVENT_DEFAULT_NAME, action, extras, PRIORITY_ENUM_LOW);
			}
		}
	}

	private static void commitEvent(String eventName, String action, Map<String, String> extras, int priority) {
		if(!commitEventValidFlag) {
			return;
		}

		Class<?> xDataEngineClass = null;
		try {
		    xDataEngineClass = Class.forName("com.torbenix.unisdk.jf.XDataEngine");
		    if(null != xDataEngineClass) {
			    Method getXDEIntanceMethod = xDataEngineClass.getMethod("getInstance");
			    commitEventMethod = xDataEngineClass.getMethod("commitEvent", String.class, Map.class);
			    commitEventToServerMethod = xDataEngineClass.getMethod("commitEventToServer", String.class, Map.class);
			    XDataEngineObj = getXDEIntanceMethod.invoke(null);
		    }
		} catch(Throwable ex) {
		    LogUtil.e(TAG, "commitEvent Exception=" + ex.getMessage());
		    commitEventValidFlag = false;
		}

		try {
		    if(null != xDataEngineClass) {
			// Looked up on its own, so an engine without the int-priority commitEvent still works.
			// Only high priority uses it, and falls back to the two-argument commitEvent when it
			// is absent.
			commitEventPriorityCustomMethod = xDataEngineClass.getMethod("commitEvent", String.class, Map.class, int.class);
		    }
		} catch(Throwable ex) {
		    LogUtil.e(TAG, "commitEventPriorityCustomMethod Exception=" + ex.getMessage());
		}

		try {
			if(null != XDataEngineObj) {
				// A null map is replaced by a new one. Otherwise the caller's own map gains an
				// "action" entry, which overwrites any earlier value.
				if(extras == null) {
					extras = new HashMap<String, String>();
				}
				extras.put("action", action);
				// Upload-now goes to commitEventToServer, and high passes 2 to the priority-aware
				// method. Low, and any other value, uses plain commitEvent.
				if (priority == PRIORITY_ENUM_UPLOAD_NOW) {
					commitEventToServerMethod.invoke(XDataEngineObj, eventName, extras);
				} else if(priority == PRIORITY_ENUM_HIGH) {
					if(null != commitEventPriorityCustomMethod) {
						commitEventPriorityCustomMethod.invoke(XDataEngineObj, eventName, extras, priority);
					} else {
						commitEventMethod.invoke(XDataEngineObj, eventName, extras);
					}
				} else {
					commitEventMethod.invoke(XDataEngineObj, eventName, extras);
				}
			}
		} catch(Throwable ex) {
			// Errors during invocation are only logged; unlike lookup failures, they do not turn
			// off later commits.
			LogUtil.e(TAG, "commitEvent Exception=" + ex.getMessage());
		}
	}
}
