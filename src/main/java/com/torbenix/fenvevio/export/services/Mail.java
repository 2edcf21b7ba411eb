/*
 * Mail forwards each mail operation to the lua mail module through handler.invoke, using a fixed
 * lua function name and passing the caller's arguments in order. None of these methods return
 * anything. Results come back through the nested SdkCallback subclasses that the caller passes in.
 * Each callback decodes a JSONArray: element 0 is a status flag, followed by either a result
 * object or an error code and message, and it routes to onResult or onFailure. Operations that
 * change or fetch mails take a one-shot callback and a batch callback, which differ only in
 * isRetained. Handler, used for push handlers, has no status flag.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供邮件相关接口，可以调用邮件相关功能，
 * 在 lua 层对应本地引用 “mail.fenvevio_mail”
 */
public class Mail extends Service {
    /**
     * Every call below is forwarded through handler to the lua module "mail.fenvevio_mail", naming
     * the lua function as a string.
     */
    public Mail(ISDK handler) { super(handler); }

    /**
     * Takes no arguments and no callback, so the caller gets no signal here about whether anything
     * was cleared.
     */
    public void cleanCache() {
        handler.invoke("mail.fenvevio_mail","clean_cache");
    }

    /**
     * Both callbacks are handed over together. Which of them lua calls, and how often, is decided
     * on the lua side. Their decoding is identical, and they differ only in isRetained.
     */
    public void deleteMails(JSONObject mails,DeleteMailsCallback callback,DeleteMailsBatchCallback batchCallback) {
        handler.invoke("mail.fenvevio_mail","delete_mails",mails,callback,batchCallback);
    }

    /**
     * Takes a single mail object, unlike deleteMails, and uses the same one-shot plus batch
     * callback pair.
     */
    public void fetchAttachment(JSONObject mail,FetchAttachmentCallback callback,FetchAttachmentBatchCallback batchCallback) {
        handler.invoke("mail.fenvevio_mail","fetch_attachment",mail,callback,batchCallback);
    }

    /**
     * Only a one-shot callback is passed here. tagCount goes to lua as the given JSONObject.
     */
    public void getMailTagList(JSONObject tagCount,GetMailTagListCallback callback) {
        handler.invoke("mail.fenvevio_mail","get_mail_tag_list",tagCount,callback);
    }

    /**
     * Arguments go in the order batchSize, callback, tag. The callback sits in the middle, so the
     * lua function receives tag third.
     */
    public void getMails(int batchSize,GetMailsCallback callback,String tag) {
        handler.invoke("mail.fenvevio_mail","get_mails",batchSize,callback,tag);
    }

    /**
     * Same argument shape as getMails but names the lua function get_mails_from_server, so any
     * difference between the two lies on the lua side.
     */
    public void getMailsFromServer(int batchSize,GetMailsFromServerCallback callback,String tag) {
        handler.invoke("mail.fenvevio_mail","get_mails_from_server",batchSize,callback,tag);
    }

    /**
     * This class keeps no state, so nothing here checks whether init has run before the other
     * calls are forwarded.
     */
    public void init() {
        handler.invoke("mail.fenvevio_mail","init");
    }

    /**
     * Sends only the function name and has no callback, so it cannot report what was interrupted.
     */
    public void interrupt() {
        handler.invoke("mail.fenvevio_mail","interrupt");
    }

    /**
     * onFinish is the one-shot OperateAllCallback and onProgress is the retained
     * OperateAllBatchCallback, matching the callback and batchCallback pair of the other
     * operations.
     */
    public void operateAll(JSONObject params,OperateAllCallback onFinish,OperateAllBatchCallback onProgress) {
        handler.invoke("mail.fenvevio_mail","operate_all",params,onFinish,onProgress);
    }

    /**
     * args is forwarded unchanged, with no callback and no checks in Java.
     */
    public void setMailPullConfig(JSONObject args) {
        handler.invoke("mail.fenvevio_mail","set_mail_pull_config",args);
    }

    /**
     * Passes one Handler, whose decoding reads only element 0 and has no status flag, unlike every
     * other callback in this class.
     */
    public void setMailPushHandlers(Handler handlers) {
        handler.invoke("mail.fenvevio_mail","set_mail_push_handlers",handlers);
    }

    /**
     * Same forwarding pattern as deleteMails, with the lua function set_mails_read.
     */
    public void setMailsRead(JSONObject mail,SetMailsReadCallback callback,SetMailsReadBatchCallback batchCallback) {
        handler.invoke("mail.fenvevio_mail","set_mails_read",mail,callback,batchCallback);
    }

    /**
     * Same forwarding pattern as deleteMails, with the lua function update_mail_tag.
     */
    public void updateMailTag(JSONObject mail,UpdateMailTagCallback callback,UpdateMailTagBatchCallback batchCallback) {
        handler.invoke("mail.fenvevio_mail","update_mail_tag",mail,callback,batchCallback);
    }

    /**
     * Decodes the lua reply for updateMailTag. A reply whose element 0 is true goes to onResult
     * with element 1 as an object. Any other reply goes to onFailure with elements 0, 1 and 2 as
     * status, code and message. The Java-side onFail maps to onFailure(false, 0, null).
     */
    public static abstract class UpdateMailTagCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            // The try covers onResult too, so an exception thrown by a subclass's onResult is
            // logged and the method returns without calling onFailure. A null data also ends here,
            // as a NullPointerException.
            try {
                // optBoolean gives false for an absent or non-boolean element, so an empty array
                // takes the failure path.
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                // For example, [true, {"id":1}] calls onResult(true, {"id":1}), while [false, 5,
                // "busy"] skips this branch and reaches onFailure(false, 5, "busy").
                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","UpdateMailTagCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            // On this path element 1 is read as an int code rather than the object read above.
            // Absent elements give 0 and "", so [false] yields onFailure(false, 0, "").
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        /**
         * The default does nothing, so subclasses that ignore errors need not override it. Its
         * arguments are status, code and message in that order.
         */
        public void onFailure(boolean arg0, int arg1, String arg2) {}

        /**
         * Called only when element 0 is true. arg1 is null if element 1 is not a JSON object.
         */
        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Decodes exactly like UpdateMailTagCallback. The only difference is that isRetained returns
     * true.
     */
    public static abstract class UpdateMailTagBatchCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","UpdateMailTagBatchCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return true; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Result of setMailsRead, decoded the same way as UpdateMailTagCallback, including the
     * null-message convention of onFail.
     */
    public static abstract class SetMailsReadCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","SetMailsReadCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Batch counterpart of SetMailsReadCallback, identical except that isRetained returns true.
     */
    public static abstract class SetMailsReadBatchCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","SetMailsReadBatchCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return true; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Final result of operateAll. Decoding matches UpdateMailTagCallback.
     */
    public static abstract class OperateAllCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","OperateAllCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Passed to operateAll as onProgress. It decodes like OperateAllCallback but returns true from
     * isRetained.
     */
    public static abstract class OperateAllBatchCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","OperateAllBatchCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return true; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Push handler with a different reply layout: element 0 is the payload object and there is no
     * status flag. onResult runs on every onSuccess, even with null when element 0 is absent or
     * not an object.
     */
    public static abstract class Handler extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                // optJSONObject returns null rather than throwing when element 0 is not an object,
                // so a non-object payload reaches onResult as null.
                JSONObject result = data.optJSONObject(0);

                onResult(result);
            } catch (Exception e) {
                // An exception from onResult, or a null data, is only logged. No success-side path
                // of this class calls onFailure.
                Log.w("Mail","Handler#onSuccess exception found, msg: " + e.getMessage());
            }
        }

        /**
         * The error code and message are discarded, because this onFailure takes no arguments.
         */
        @Override
        public final void onFail(int errorCode, String message) { onFailure(); }

        @Override
        public final boolean isRetained() { return true; }

        public void onFailure() {}

        public abstract void onResult(JSONObject arg0);
    }

    /**
     * Result of getMailsFromServer. Its decoding and defaults match GetMailsCallback.
     */
    public static abstract class GetMailsFromServerCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","GetMailsFromServerCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Result of getMails, decoded with the usual status, result, or code and message layout.
     */
    public static abstract class GetMailsCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","GetMailsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Result of getMailTagList. This operation has no batch counterpart, so this is its only
     * callback type.
     */
    public static abstract class GetMailTagListCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","GetMailTagListCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * One-shot result of fetchAttachment. Its failure fields are read from elements 1 and 2 as
     * with the other callbacks.
     */
    public static abstract class FetchAttachmentCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","FetchAttachmentCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Batch counterpart of FetchAttachmentCallback, identical except that isRetained returns true.
     */
    public static abstract class FetchAttachmentBatchCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","FetchAttachmentBatchCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return true; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * One-shot result of deleteMails, with the same decoding as UpdateMailTagCallback.
     */
    public static abstract class DeleteMailsCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","DeleteMailsCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        @Override
        public final boolean isRetained() { return false; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }

    /**
     * Batch counterpart of DeleteMailsCallback, passed to deleteMails as batchCallback.
     */
    public static abstract class DeleteMailsBatchCallback extends SdkCallback<JSONArray> {
        @Override
        public final void onSuccess(JSONArray data) {
            try {
                boolean status = data.optBoolean(0);
                JSONObject result = data.optJSONObject(1);

                if (status) {
                    onResult(status,result);
                    return ;
                }
            } catch (Exception e) {
                Log.w("Mail","DeleteMailsBatchCallback#onSuccess exception found, msg: " + e.getMessage());
                return;
            }
            onFailure(data.optBoolean(0),data.optInt(1),data.optString(2));
        }

        @Override
        public final void onFail(int errorCode, String message) { onFailure(false,0,null); }

        /**
         * Returning true here is the only thing that separates this class from
         * DeleteMailsCallback.
         */
        @Override
        public final boolean isRetained() { return true; }

        public void onFailure(boolean arg0, int arg1, String arg2) {}

        public abstract void onResult(boolean arg0, JSONObject arg1);
    }
}
