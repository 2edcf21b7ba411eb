/*
 * Exposes game-side SDK features as plain Java calls. Each public method passes its own arguments,
 * in the same order, to handler.invoke along with a fixed pair of string names, and returns
 * nothing. Results come back only through the callback objects passed in. The nested abstract
 * callbacks extend SdkCallback<JSONArray>: each unpacks a positional result array with org.json
 * opt getters into typed onResult or onFailure calls, and logs exceptions instead of throwing
 * them. AccountListener and PushListener are HashMaps whose constructors pre-fill one keyed
 * adapter per event, so a subclass only implements plain methods while the map itself is what init
 * and pushInit send.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handler is not declared in this class, so every invoke call below uses a field from Service or
 * one of its superclasses, set up from the ISDK given to the constructor.
 */
public class Game extends Service {

	public Game(ISDK sdk) {
		super(sdk);
	}

	/**
	 * 初始化。
	 * @param config 配置
	 * @param account_listener 账号回调
	 * @param callback 回调
	 */
	public void init(JSONObject config, AccountListener account_listener, InitCallback callback) {
		// account_listener goes out as a HashMap holding eight adapters whose isRetained returns
		// true, while callback is an InitCallback whose isRetained returns false.
		handler.invoke("native.core.init", "init", config, account_listener, callback);
	}

	/**
	 * 初始化推送。
	 * @param push_listener 推送回调
	 */
	public void pushInit(PushListener push_listener) {
		// Shares init's first name string and differs only in the entry name. The listener map is
		// the only argument.
		handler.invoke("native.core.init", "push_init", push_listener);
	}

	/**
	 * 上报经济系统打点。
	 * @param event 打点类型
	 * @param params 参数
	 * @param params_cached 需要缓存的参数
	 */
	public void jfCommitEvent(String event, JSONObject params, JSONObject params_cached) {
		// params and params_cached are forwarded as two separate objects; nothing here merges them
		// or checks for overlapping keys.
		handler.invoke("vendors.jf", "commit_event", event, params, params_cached);
	}

	/**
	 * 打点上报通用事件。
	 *
	 * event为预定义的事件类型：
	 * 游戏通用例子：
	 * start_launch 进入游戏 必填参数：udid, uid
	 * create_user 创建角色 必填参数：udid, uid, name, server_id
	 * login 登陆 必填参数：udid, uid, server_id
	 * create_order 创单 必填参数：udid, uid, goods_id, goods_name, count, amount, total_amount, payment_id, order_id
	 * pay_start 开始支付 必填参数：udid, uid, order_id
	 * pay_finish 完成支付 必填参数：udid, uid, order_id,  receipt
	 * pay_error 支付失败 必填参数：udid, uid, order_id,  receipt, error_code, error_reason
	 *
	 * 服务端事件
	 * server_error 网络连接错误 必填参数：server_name, error_type, code, desc
	 * package_error 服务端返回错误 必填参数：code, desc, request_body
	 * @param event 事件类型
	 * @param data 预定义的参数 udid/uid/...
	 */
	public void commitEvent(String event, JSONObject data) {
		// This overload hands four values to handler.invoke and the one below hands five, so the
		// receiving entry sees an extra_data argument only from the three-parameter form.
		handler.invoke("native.modules.logbus", "commit_event", event, data);
	}

	/**
	 * 打点上报通用事件。
	 * @param event 事件类型
	 * @param data 预定义的参数 udid/uid/...
	 * @param extra_data 预定义之外的参数
	 */
	public void commitEvent(String event, JSONObject data, JSONObject extra_data) {
		handler.invoke("native.modules.logbus", "commit_event", event, data, extra_data);
	}

	/**
	 * 添加崩溃信息
	 * @param key 键
	 * @param info 信息
	 */
	public void crashsdkAddCachedInfo(String key, String info) {
		// Both crash-info methods use the same first name string and differ only in the entry
		// name; key and info are forwarded without any null or empty check.
		handler.invoke("vendors.crashsdk", "add_cached_info", key, info);
	}

	/**
	 *  添加报头信息
	 * @param key 键
	 * @param info 信息
	 */
	public void crashsdkAddHeaderInfo(String key, String info) {
		handler.invoke("vendors.crashsdk", "add_header_info", key, info);
	}

	/**
	 * 上报自定义信息
	 *
	 * @param level 报错类型 可填写：NATIVE, LUA, JAVA
	 * @param module 报错的module
	 * @param err 内容的message
	 * @param content 内容的message
	 * @param extra 预定义之外的参数
	 */
	public void crashsdkCreateCustomLog(String level, String module, String err, String content, JSONObject extra) {
		// level is forwarded as a free string; nothing here checks it against the three values the
		// doc lists.
		handler.invoke("vendors.crashsdk", "create_custom_log", level, module, err, content, extra);
	}

	/**
	 * 弹窗展示跳转网页填写实名信息
	 */
	public void openAgeMarkPage(OpenAgeMarkPageCallback callback) {
		// The callback is the only argument; its outcome is decided by index 0 alone in
		// OpenAgeMarkPageCallback.
		handler.invoke("age_mark.age_mark", "open_age_mark_page", callback);
	}

	/**
	 * 获取实名信息
	 */
	public void getAgeMark(JSONObject odoption, GetAgeMarkCallback callback) {
		// odoption comes before the callback here, while the announcement methods put it last, so
		// argument position differs between these families.
		handler.invoke("age_mark.age_mark", "get_age_mark", odoption, callback);
	}

	/**
	 * 获取公告
	 * @param game_id 游戏ID
	 * @param tickets 公告id
	 * @param lang 语言 zh_CN 中文（简体） EN 英文（美国） zh_TW 中文（繁体） KO 韩文
	 * @param callback 回调  onResult: boolean是否成功  date:json {"content":string 内容, "title": string 标题,  "time":string 发布日期}
	 */
	public void getAnnouncement(String game_id, String[] tickets, String lang, AnnouncementCallback callback, JSONObject odoption) {
		// The four announcement methods send the same argument order (game_id, tickets, lang,
		// callback, odoption) to one target and differ only in entry name and callback type;
		// tickets stays a Java String array rather than a JSONArray.
		handler.invoke("fenvevio_launcher", "ticket_detail", game_id, tickets, lang, callback, odoption);
	}

	/**
	 * 获取带角标的公告信息
	 * @param game_id 游戏ID
	 * @param tickets 公告id
	 * @param lang 语言 zh_CN 中文（简体） EN 英文（美国） zh_TW 中文（繁体） KO 韩文
	 * @param callback 回调  onResult: boolean是否成功  date:json {"content":string 内容, "title": string 标题,  "time":string 发布日期},且每个标签展示一个角标
	 */
	public void getAnnouncementWithBadge(String game_id, String[] tickets, String lang, AnnouncementBadgeCallback callback, JSONObject odoption) {
		// AnnouncementBadgeCallback parses its result exactly like AnnouncementCallback, but the
		// distinct type keeps the two callbacks from being passed to the wrong method.
		handler.invoke("fenvevio_launcher", "ticket_detail_with_badge", game_id, tickets, lang, callback, odoption);
	}

	/**
	 * 仅获取公告
	 * @param game_id 游戏ID
	 * @param tickets 公告id
	 * @param lang 语言 zh_CN 中文（简体） EN 英文（美国） zh_TW 中文（繁体） KO 韩文
	 * @param callback 回调 onResult: boolean是否成功  title:公告标题 content:公告内容
	 */
	public void getTicket(String game_id, String[] tickets, String lang, AnnouncementTicketCallback callback, JSONObject odoption) {
		// The result is decoded by AnnouncementTicketCallback into three values, with no time
		// field, unlike the two methods above.
		handler.invoke("fenvevio_launcher", "ticket", game_id, tickets, lang, callback, odoption);
	}

	/**
	 * 显示公告弹窗
	 * @param game_id 游戏ID
	 * @param tickets 公告id
	 * @param lang 语言 zh_CN 中文（简体） EN 英文（美国） zh_TW 中文（繁体） KO 韩文
	 * @param callback 回调 onResult: boolean是否成功
	 */
	public void showAnnouncement(String game_id, String[] tickets, String lang, ShowAnnouncementCallback callback, JSONObject odoption) {
		// The reply is decoded by ShowAnnouncementCallback, which, unlike the callbacks above,
		// splits success and failure on the flag at index 0.
		handler.invoke("fenvevio_launcher", "show_ticket_detail", game_id, tickets, lang, callback, odoption);
	}

	/**
	 * 显示自定义服务弹窗
	 * @param callback 回调 onResult: boolean是否成功
	 */
	public void showCustomService(JSONObject odoption, ShowCustomServiceCallback callback) {
		// odoption precedes the callback, the reverse of the announcement methods; keep this order
		// when editing because the values are positional.
		handler.invoke("custom.fenvevio_custom_service", "show_custom_service", odoption, callback);
	}

	/**
	 * 显示默认实名认证链接填写弹窗弹窗
	 * @param odoption 参数title，msg 弹窗title和message的字符串 例如：
	*  {
	 *        "title": "健康游戏忠告",
	 *        "msg":"抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。"
	 *  }
	 * @param callback 回调 onResult: boolean是否成功
	 */
	public void showRealnamePopup(JSONObject odoption, ShowRealnamePopupCallback callback) {
		// Same argument shape as showCustomService: options first, then a callback whose onResult
		// only fires on a true flag.
		handler.invoke("realname.fenvevio_popup_handler", "show_popup_with_config", odoption, callback);
	}

	/**
	 * 展示问卷调查弹窗
	 * @param ticket id
	 * @param callback 回调 onResult: boolean是否成功
	 * @param uid id
	 */
	public void showSurvey(String ticket, ShowSurveyCallback callback, String uid) {
		// uid is sent after the callback, mirroring this method's own parameter order rather than
		// putting the callback last.
		handler.invoke("survey.fenvevio_survey", "show_survey", ticket, callback, uid);
	}

	/**
	 * 获取问卷调查列表。
	 * @param callback 回调 onResult: boolean是否成功, 问卷列表
	 */
	public void getSurveyList(SurveyListCallback callback) {
		handler.invoke("survey.fenvevio_survey", "get_survey_list", callback);
	}

	/**
	 * 获取服务器列表。
	 * @param tickets 公告id
	 * @param callback 回调 onResult: boolean是否成功, 服务器列表
	 */
	public void getServerList(String[] tickets, ServicelistCallback callback) {
		// Unlike the other ticket calls, only the id array and the callback are sent, with no
		// game_id, lang or odoption.
		handler.invoke("fenvevio_launcher", "server_list_ticket_detail_v2", tickets, callback);
	}

	/**
	 * 获取我的开服服务器信息
	 * @param odoption option{appkey:string,channel:string} json
	 * @param callback callback
	 *                 onResult true/false: boolean
	 *                 result: detail = {"detail": [  {"uid": "12211","nickname": "aaaa","servername": "surser","serverid": "1101"}, ...]}
	 */
	public void getMyServerInfo(JSONObject odoption, GetMyServerInfoCallback callback) {
		// Both server-info methods share one target; their callbacks deliver a JSONObject from
		// index 1, or null if that slot is not an object.
		handler.invoke("fenvevio_launcher_ext", "get_my_server_info", odoption, callback);
	}

	/**
	 * 获取已开服服务器列表
	 * @param odoption option{appkey:string,channel:string} json
	 * @param callback callback
	 *                 onResult: true/false: boolean result
	 *                 result: {"detail":[{"status":"状态码","servername":"服务器名字","severid":"服务器id"},...]}
	 */
	public void getServerInfoList(JSONObject odoption, GetServerInfoListCallback callback) {
		// Same option shape as getMyServerInfo, with a separate entry name and callback type.
		handler.invoke("fenvevio_launcher_ext", "get_server_info_list", odoption, callback);
	}

	/**
	 * 账号体系相关的回调集合
	 */
	public abstract static class AccountListener extends HashMap<String, Object> {
		/**
		 * 角色登录成功
		 */
		public abstract void authListener(boolean is_succ, String msg, byte[] data, String event);

		/**
		 * 角色登录失败
		 */
		public abstract void authFailListener(boolean is_succ, int code, String msg, JSONObject data);

		/**
		 * 排队登录通知
		 * @param msg_key
		 * @param msg_val
		 */
		public abstract void queueListener(String msg_key, int msg_val);

		/**
		 * 支付通知
		 * @param msg
		 * @param msg_val 详情
		 */
		public abstract void payListener(boolean is_succ,String msg, JSONObject msg_val);
		/**
		 * Receives what PayListener reads for a failure: orders from index 1, code from 2, message
		 * from 3 and details from 4, or false, null, 0, null, null after onFail.
		 */
		public abstract void payFailListener(boolean is_succ,String orders,int code, String msg, JSONObject msg_val);

		/**
		 * 退出游戏
		 * @param is_force_exit 是否强制退出
		 */
		public abstract void exitListener(boolean is_force_exit);

		/**
		 * 绑定通知
		 * @param msg_val 绑定信息
		 */
		public abstract void bindListener(String msg_val);

		/**
		 * 登出
		 */
		public abstract void logoutListener();

		/**
		 * 获取通知
		 * @param msg_key
		 * @param msg_val 存json
		 */
		public abstract void acquireListener(boolean is_success, String msg_key, JSONObject msg_val);
		/**
		 * Receives the flag, a code re-read from index 1 as an int and a key from index 2, or
		 * false, 0 and null when onFail fires.
		 */
		public abstract void acquireFailListener(boolean is_success, int code, String msg_key);

		/**
		 * 获取游戏版本更新弹窗提示	具体内容在msg_val中
		 * @param msg_val
		 */
		public abstract void appVersionUpdateAlertListener(JSONObject msg_val);

		/**
		 * 初始化监听
		 */
		public AccountListener() {
			// Each adapter is an anonymous subclass bound to this AccountListener, so an event
			// arriving later calls the overriding method of the concrete subclass. Entries are
			// keyed by fixed snake_case strings; a later put with the same key replaces the
			// adapter.
			put("acquire_listener", new AcquireListener() {
				@Override
				public void onResult(boolean is_succ, String msg_key, JSONObject msg_val) {
					// AcquireListener calls onResult only when index 0 is true, so is_succ is
					// always true on this path.
					acquireListener(is_succ, msg_key, msg_val);
				}
				@Override
				public void onFailure(boolean is_success,int code, String msg_key) {
					acquireFailListener(is_success,code,msg_key);
				}
			});

			put("auth_listener", new AuthListener() {
				@Override
				public void onResult(boolean is_succ, String msg, byte[] data, String event) {
					// data is null when index 2 is missing, since opt returns null and casting
					// null to byte[] succeeds.
					authListener(is_succ, msg, data, event);
				}
				@Override
				public void onFailure(boolean is_success,int code, String msg, JSONObject data) {
					// Unlike most adapters here, this is also reached after an exception in
					// AuthListener.onSuccess, so is_success may be true.
					authFailListener(is_success, code, msg, data);
				}
			});

			put("queue_listener", new QueueListener() {
				@Override
				public void onResult(String msg_key, int msg_val) {
					// msg_val is 0 when index 1 is missing or not numeric.
					queueListener(msg_key, msg_val);
				}
			});

			put("pay_listener", new PayListener() {
				@Override
				public void onResult(boolean is_succ,String msg_key, JSONObject msg_val) {
					// Reached only for a true flag, so is_succ is always true here.
					payListener(is_succ,msg_key, msg_val);
				}
				@Override
				public void onFailure(boolean is_succ,String orders,int code,String msg, JSONObject msg_val) {
					// Failure arrays carry an extra orders string, making them one field longer
					// than success arrays.
					payFailListener(is_succ,orders,code,msg,msg_val);
				}
			});

			put("logout_listener", new LogoutListener() {
				@Override
				public void onResult() {
					// Fires for any success delivery, since LogoutListener ignores the array
					// contents.
					logoutListener();
				}
			});

			put("exit_listener", new ExitListener() {
				@Override
				public void onResult(boolean is_force_exit) {
					// is_force_exit is false when index 0 is absent.
					exitListener(is_force_exit);
				}
			});

			put("bind_listener", new BindListener() {
				@Override
				public void onResult(String msg_val) {
					bindListener(msg_val);
				}
			});

			put("app_version_update_alert_listener", new AppVersionUpdateAlertListener() {
				@Override
				public void onResult(JSONObject msg_val) {
					appVersionUpdateAlertListener(msg_val);
				}
			});
		}
	}

	/**
	 * Decodes [boolean, String, JSONObject]. A true flag reaches onResult; any other array is
	 * re-read in a failure layout. An exception is only logged and returns, so in that case
	 * neither onResult nor onFailure runs.
	 */
	public abstract static class AcquireListener extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				// opt getters never throw for a missing slot: an empty array yields false, "" and
				// null, which leads to onFailure(false, 0, "").
				boolean is_succ = args.optBoolean(0);
				String msg_key = args.optString(1);
				JSONObject msg_val = args.optJSONObject(2);
				if(is_succ) {
					onResult(is_succ, msg_key, msg_val);
					return;
				}
			} catch (Exception e) {
				// This runs when reading args or the subclass's onResult throws; it is only
				// logged.
				Log.w("Game", "AcquireListener#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			// Index 1 is read as an int here although it was read as a String above; for [false,
			// 1002, "expired"] this calls onFailure(false, 1002, "expired"), and a non-numeric
			// index 1 gives code 0.
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			// errno and errmsg are not forwarded; subclasses only see false, 0 and null.
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			// True for every adapter that AccountListener or PushListener registers; the one-shot
			// request callbacks in this class return false.
			return true;
		}

		public abstract void onResult(boolean is_succ,String msg_key, JSONObject msg_val);
		/**
		 * The default does nothing, so overriding onFailure is optional and failures are silently
		 * dropped otherwise.
		 */
		public void onFailure(boolean is_succ,int code,String errmsg){};
	}

	/**
	 * Success layout is [true, String msg, byte[] data, String event]; failure layout is [false,
	 * int code, String msg, JSONObject data].
	 */
	public abstract static class AuthListener extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				String msg = args.optString(1);
				// opt returns the raw element; a String or JSONArray at index 2 makes this cast
				// throw ClassCastException, which lands in the catch below.
				byte[] data = (byte[]) args.opt(2);
				String event = args.optString(3);
				if(is_succ) {
					onResult(is_succ, msg, data, event);
					return;
				}
			} catch (Exception e) {
				// This catch has no return, so any exception, including one thrown from onResult,
				// continues to the onFailure call below.
				Log.w("Game", "AuthListener#onSuccess exception found, msg: " + e.getMessage());
			}
			// For [false, 401, "denied", {"k":1}] this calls onFailure(false, 401, "denied", that
			// object); a missing index 3 gives null data.
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2),args.optJSONObject(3));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			// The transport error number and message are replaced by 0 and nulls.
			onFailure(false,0,null,null);
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(boolean is_succ, String msg, byte[] data, String event);
		public void onFailure(boolean is_succ,int code,String errmsg, JSONObject data){};
	}

	/**
	 * Passes index 0 to onResult whether it is true or false, so both outcomes arrive there;
	 * onFailure runs only through onFail. An empty array gives onResult(false).
	 */
	public abstract static class InitCallback extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optBoolean(0));
			} catch (Exception e) {
				Log.w("Game", "InitCallback#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			// Not retained, unlike the listener adapters that travel with it in init.
			return false;
		}

		public abstract void onResult(boolean is_succ);
		public void onFailure() {};
	}

	/**
	 * Decodes [String, int]; ["k", 12] calls onResult("k", 12), and an empty array gives
	 * onResult("", 0).
	 */
	public abstract static class QueueListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optInt(1));
			} catch (Exception e) {
				Log.w("Game", "QueueListener#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String msg_key, int msg_val);
		public void onFailure() {};
	}

	/**
	 * Success is [true, String, JSONObject]; failure is [false, String orders, int code, String
	 * msg, JSONObject]. For [false, "o1", 3, "cancel", {}] this calls onFailure(false, "o1", 3,
	 * "cancel", that object).
	 */
	public abstract static class PayListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				String msg = args.optString(1);
				JSONObject msg_val = args.optJSONObject(2);
				if(is_succ) {
					onResult(is_succ, msg, msg_val);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "PayListener#onSuccess exception found, msg: " + e.getMessage());
				// Returning here means an exception from parsing or onResult never turns into an
				// onFailure call.
				return;
			}
			onFailure(args.optBoolean(0), args.optString(1), args.optInt(2),args.optString(3),args.optJSONObject(4));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			// orders, msg and msg_val are null and code is 0 on this path.
			onFailure(false,null,0,null,null);
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(boolean is_succ,String msg_key, JSONObject msg_val);
		public void onFailure(boolean is_succ,String orders,int code,String msg, JSONObject msg_val) {};
	}

	/**
	 * Delivers index 0 as is_force_exit; there is no success flag and no failure branch in
	 * onSuccess.
	 */
	public abstract static class ExitListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optBoolean(0));
			} catch (Exception e) {
				Log.w("Game", "ExitListener#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(boolean is_force_exit);
		public void onFailure() {};
	}

	/**
	 * Delivers index 0 as a String; a missing slot becomes "".
	 */
	public abstract static class BindListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0));
			} catch (Exception e) {
				Log.w("Game", "BindListener#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String msg_val);
		public void onFailure() {};
	}

	/**
	 * The array is never read, so any delivery, even an empty one, triggers onResult.
	 */
	public abstract static class LogoutListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult();
			} catch (Exception e) {
				Log.w("Game", "LogoutListener#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult();
		public void onFailure() {};
	}

	/**
	 * onResult receives null when index 0 is missing or is not a JSONObject.
	 */
	public abstract static class AppVersionUpdateAlertListener extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optJSONObject(0));
			} catch (Exception e) {
				Log.w("Game", "AppVersionUpdateAlertListener#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(JSONObject msg_val);
		public void onFailure() {};
	}

	/**
	 * No branch on the flag: onResult gets index 0 as is, with content, title and time from
	 * indexes 1 to 3, each "" when absent.
	 */
	public abstract static class AnnouncementCallback extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optBoolean(0), args.optString(1), args.optString(2), args.optString(3));
			} catch (Exception e) {
				Log.w("Game", "AnnouncementCallback#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String content, String title, String time);
		public void onFailure() {}
	}

	/**
	 * Parsing is identical to AnnouncementCallback.
	 */
	public abstract static class AnnouncementBadgeCallback extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optBoolean(0), args.optString(1), args.optString(2), args.optString(3));
			} catch (Exception e) {
				Log.w("Game", "AnnouncementBadgeCallback#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String content, String title, String time);
		public void onFailure() {}
	}

	/**
	 * Three-value variant of the announcement callbacks: flag, content, title.
	 */
	public abstract static class AnnouncementTicketCallback extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optBoolean(0), args.optString(1), args.optString(2));
			} catch (Exception e) {
				Log.w("Game", "AnnouncementTicketCallback#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String content, String title);
		public void onFailure() {}
	}

	/**
	 * Decodes [String id, String data, JSONObject extra] with no success flag, so every delivery
	 * reaches onResult; all seven push adapters below share this parse.
	 */
	public abstract static class OnLocalNotification extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnLocalNotification#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnLocalNotificationInApp extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnLocalNotificationInApp#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnLocalNotificationOpen extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnLocalNotificationOpen#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnServerMessage extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnServerMessage#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnServerNotification extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnServerNotification#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnServerNotificationInApp extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnServerNotificationInApp#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * Same layout as OnLocalNotification.
	 */
	public abstract static class OnServerNotificationOpen extends SdkCallback<JSONArray> {

		@Override
		public final void onSuccess(JSONArray args) {
			try {
				onResult(args.optString(0), args.optString(1), args.optJSONObject(2));
				return;
			} catch (Exception e) {
				Log.w("Game", "OnServerNotificationOpen#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return true;
		}

		public abstract void onResult(String id, String data, JSONObject extra);
		public void onFailure() {}
	}

	/**
	 * pushInit sends this map; each of the seven abstract methods gets one adapter registered
	 * under a snake_case key in the constructor.
	 */
	public abstract static class PushListener extends HashMap<String, Object> {
		public abstract void onLocalNotification(String id, String data, JSONObject extra);
		public abstract void onLocalNotificationInApp(String id, String data, JSONObject extra);
		public abstract void onLocalNotificationOpen(String id, String data, JSONObject extra);
		public abstract void onServerMessage(String id, String data, JSONObject extra);
		public abstract void onServerNotification(String id, String data, JSONObject extra);
		public abstract void onServerNotificationInApp(String id, String data, JSONObject extra);
		public abstract void onServerNotificationOpen(String id, String data, JSONObject extra);

		public PushListener() {
			// The order of puts has no effect because the entries live in a HashMap; only the keys
			// distinguish them.
			put("on_server_notification", new OnServerNotification() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onServerNotification(id, data, extra);
				}
			});

			put("on_server_notification_open", new OnServerNotificationOpen() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onServerNotificationOpen(id, data, extra);
				}
			});

			put("on_server_notification_in_app", new OnServerNotificationInApp() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onServerNotificationInApp(id, data, extra);
				}
			});


			put("on_local_notification", new OnLocalNotification() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onLocalNotification(id, data, extra);
				}
			});

			put("on_local_notification_open", new OnLocalNotificationOpen() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onLocalNotificationOpen(id, data, extra);
				}
			});

			put("on_local_notification_in_app", new OnLocalNotificationInApp() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onLocalNotificationInApp(id, data, extra);
				}
			});

			put("on_server_message", new OnServerMessage() {
				@Override
				public void onResult(String id, String data, JSONObject extra) {
					onServerMessage(id, data, extra);
				}
			});
		}
	}

	/**
	 * Success layout is [true, String, String, int]; index 3 is read with optInt, so a missing
	 * time becomes 0.
	 */
	public abstract static class ShowAnnouncementCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				String msg_key = args.optString(1);
				String msg_val = args.optString(2);
				int time = args.optInt(3);
				if(is_succ) {
					// The second value goes into the title parameter and the third into content.
					onResult(is_succ, msg_key, msg_val, time);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "ShowAnnouncementCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			// On failure the same indexes are read again as [false, int code, String msg].
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			// Transport failures arrive as false, 0 and null, losing errno and errmsg.
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String title, String content, int time);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * Only index 0 is inspected on success; any false or missing flag is re-read as [false, int
	 * code, String msg].
	 */
	public abstract static class ShowCustomServiceCallback extends SdkCallback<JSONArray> {
			@Override
			public final void onSuccess(JSONArray args) {
				try {
					boolean is_succ = args.optBoolean(0);
					if(is_succ) {
						onResult(is_succ);
						return;
					}
				} catch (Exception e) {
					Log.w("Game", "ShowCustomServiceCallback#onSuccess exception found, msg: " + e.getMessage());
					return;
				}
				onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
			}

			@Override
			public final void onFail(int errno, String errmsg) {
				onFailure(false,0,null);
			}

			@Override
			public final boolean isRetained() {
				return false;
			}

			public abstract void onResult(boolean is_succ);
			public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * Same decoding as ShowCustomServiceCallback: only the flag matters on success.
	 */
	public abstract static class ShowRealnamePopupCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				if(is_succ) {
					onResult(is_succ);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "ShowRealnamePopupCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * onResult runs for either flag value, and onFailure runs only through onFail. The list
	 * arrives as a String, "" when index 1 is absent.
	 */
	public abstract static class ServicelistCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				String service_list = args.optString(1);
				onResult(is_succ, service_list);
			} catch (Exception e) {
				Log.w("Game", "ServicelistCallback#onSuccess exception found, msg: " + e.getMessage());
			}
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure();
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String service_list);
		public void onFailure() {};
	}

	/**
	 * A true flag delivers index 1 as a String result; otherwise that slot is re-read as an int
	 * code.
	 */
	public abstract static class ShowSurveyCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				String result = args.optString(1);
				if(is_succ) {
					onResult(is_succ, result);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "ShowSurveyCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, String result);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * data is null when index 1 is not a JSONArray, even for a true flag.
	 */
	public abstract static class SurveyListCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				JSONArray data = args.optJSONArray(1);
				if(is_succ) {
					onResult(is_succ, data);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "SurveyListCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, JSONArray data);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}


	/**
	 * result is null when index 1 is not a JSONObject, even for a true flag.
	 */
	public abstract static class GetServerInfoListCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				JSONObject result = args.optJSONObject(1);
				if(is_succ) {
					onResult(is_succ, result);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "GetServerInfoListCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, JSONObject result);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	public abstract static class GetMyServerInfoCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				// The success layout is [true, JSONObject]. Anything else is re-read as
				// [false, int code, String msg].
				boolean is_succ = args.optBoolean(0);
				JSONObject result = args.optJSONObject(1);
				if(is_succ) {
					onResult(is_succ, result);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "GetMyServerInfoCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, JSONObject result);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * Only index 0 is read on success, as in ShowRealnamePopupCallback.
	 */
	public abstract static class OpenAgeMarkPageCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				if(is_succ) {
					onResult(is_succ);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "OpenAgeMarkPageCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * Same layout as GetServerInfoListCallback: [true, JSONObject] or [false, int, String].
	 */
	public abstract static class GetAgeMarkCallback extends SdkCallback<JSONArray> {
		@Override
		public final void onSuccess(JSONArray args) {
			try {
				boolean is_succ = args.optBoolean(0);
				JSONObject result = args.optJSONObject(1);
				if(is_succ) {
					onResult(is_succ, result);
					return;
				}
			} catch (Exception e) {
				Log.w("Game", "GetAgeMarkCallback#onSuccess exception found, msg: " + e.getMessage());
				return;
			}
			onFailure(args.optBoolean(0),args.optInt(1),args.optString(2));
		}

		@Override
		public final void onFail(int errno, String errmsg) {
			onFailure(false,0,null);
		}

		@Override
		public final boolean isRetained() {
			return false;
		}

		public abstract void onResult(boolean is_succ, JSONObject result);
		public void onFailure(boolean is_succ, int errno, String errmsg){}
	}

	/**
	 * Takes no callback, so nothing comes back through this call.
	 */
	public void cancelQueue() {
		handler.invoke("fenvevio_gangplank", "cancel_queue");
	}
}
