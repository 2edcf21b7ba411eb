/*
 * Builds the SDKParams passed to sdkInit. Setters store fixed keys, and each enable method ORs a
 * bit into mFeatures and writes the combined mask under features. Listener variants also store the
 * listener under a name in one shared module_listeners JSONObject. Every value setFeatures writes
 * includes the default bits 0x1 and 0x2, and build returns the builder's own map, so later calls
 * still change it.
 */
package com.torbenix.fenvevio.export;

import com.torbenix.fenvevio.export.services.AccountChatHandlers;
import com.torbenix.fenvevio.export.services.ChatHandlers;
import com.torbenix.fenvevio.export.services.ChatV2Handlers;
import com.torbenix.fenvevio.export.services.ChatVoice;
import com.torbenix.fenvevio.export.services.FriendHandlers;
import com.torbenix.fenvevio.export.services.Game;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InitParamsBuilder {
    private SDKParams mParams;
    /**
     * Bits asked for by enable calls; the default bits are never stored here, only OR-ed in when
     * features is written.
     */
    private int mFeatures = 0;

    private final int mDefaultFeatures = 3;

    public InitParamsBuilder() {
        mParams = new SDKParams();

        setFeatures(mDefaultFeatures);

        JSONObject module_listener = new JSONObject();
        // Created once here; every enable method that takes a listener or configs fetches this
        // same object and adds to it.
        mParams.put("module_listeners", module_listener);
    }

    public InitParamsBuilder setProductId(String pid) {
        // The product id is stored under server_env.
        mParams.put("server_env", pid);
        return this;
    }

    public InitParamsBuilder openLog() {
        mParams.put("open_log", true);
        return this;
    }

    public InitParamsBuilder markOverseas() {
        mParams.put("overseas", true);
        return this;
    }

    public InitParamsBuilder setLang(String langKey) {
        mParams.put("lang", langKey);
        return this;
    }

    public InitParamsBuilder openAppVersionUpdateCheck() {
        mParams.put("open_app_version_update_check", true);
        return this;
    }

    public InitParamsBuilder enableAnnouncement() {
        // 0x2 is already in the default mask, so the written features value does not change.
        setFeatures(mFeatures |= 0x2);
        return this;
    }

    public InitParamsBuilder enableAnnouncementV2(HashMap configs) {
        // Example: enableFriend then enableAnnouncementV2 gives mFeatures 0x404, written as 0x407.
        setFeatures(mFeatures |= 0x400);
        if (null != configs) {
            JSONObject listener_object = (JSONObject)mParams.get("module_listeners");
            try {
                // A later call with the same key replaces the earlier listener or configs in the
                // shared object.
                listener_object.put("anns_v2", configs);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableFriend() {
        setFeatures(mFeatures |= 0x4);
        return this;
    }

    public InitParamsBuilder enableFriend(FriendHandlers.FriendListener listener) {
        setFeatures(mFeatures |= 0x4);
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("friend", listener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableChat() {
        setFeatures(mFeatures |= 0x8);
        return this;
    }

    public InitParamsBuilder enableChat(ChatHandlers.ChatListener listener) {
        setFeatures(mFeatures |= 0x8);
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("chat", listener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableChat(ChatHandlers.ChatListener listener, AccountChatHandlers.AccChatListener accListener) {
        setFeatures(mFeatures |= 0x8);
        // accListener is stored only when listener is non-null.
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("chat", listener);
                listener_object.put("acc_chat", accListener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableChatV2(ChatV2Handlers.ChatV2Listener listener) {
        setFeatures(mFeatures |= 0x800);
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("chat_v2", listener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableVoice(ChatVoice.VoiceListener listener) {
        setFeatures(mFeatures |= 0x200);
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("voice", listener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enableBlock() {
        setFeatures(mFeatures |= 0x10);
        return this;
    }

    public InitParamsBuilder enableBadge() {
        setFeatures(mFeatures |= 0x100);
        return this;
    }

    public InitParamsBuilder enablePush(Game.PushListener listener) {
        setFeatures(mFeatures |= 0x20);
        if (null != listener) {
            JSONObject listener_object = (JSONObject) mParams.get("module_listeners");
            try {
                listener_object.put("push", listener);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public InitParamsBuilder enablePush() {
        return enablePush(null);
    }

    public InitParamsBuilder enableAge() {
        setFeatures(mFeatures |= 0x40);
        return this;
    }

    /**
     * 收藏
     */
    public InitParamsBuilder enableFavor() {
        setFeatures(mFeatures |= 0x80);
        return this;
    }

    public SDKParams build() {
        return mParams;
    }

    private InitParamsBuilder setFeatures(int value){
        // Example: after enableFriend and enableChat, mFeatures is 0xC and features becomes 0xC |
        // 3 = 0xF.
        mParams.put("features", value | mDefaultFeatures);
        return this;
    }
}
