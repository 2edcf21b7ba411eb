/*
 * Base for results of encrypted calls. parseResponse reads an outer JSON envelope whose status
 * must be 1, Base64-decodes its payload and decrypts it with the request's spec, and gunzips it
 * for GZ_RA. It then reads a JSON object whose state block replaces the default state and whose
 * data block goes to parseData on success or handleEmptyData otherwise. Most failures log and
 * return, leaving the default code 2, so callers read the outcome through getCode, getMessage and
 * isSuccess.
 */
package cn.melbenex.sdk.request;

import android.util.Base64;

import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;
import cn.melbenex.sdk.utils.GzipUtils;
import cn.melbenex.sdk.utils.JsonUtils;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.gson.Gson;
import com.fenvevio.gson.JsonObject;
import com.fenvevio.gson.annotations.Expose;
import com.fenvevio.gson.annotations.SerializedName;

import java.io.IOException;

public abstract class EncryptedResponse implements RemoteResult {

    private static final NGLog LOG = NGLog.createNGLog(EncryptedResponse.class.getName());

    protected ResponseState state;

    private static final String defaultErrorMessage = "网络请求发生异常";

    private static final BodyEncryptor decryptor = new BodyEncryptor();

    public EncryptedResponse() {
        state = new ResponseState();
    }

    /**
     * Its defaults, code 2 and a generic network-error message, stand for a reply that was never
     * parsed.
     */
    private class ResponseState {
        @Expose
        @SerializedName("code")
        private int code = 2;

        @Expose
        @SerializedName("msg")
        private String message = defaultErrorMessage;
    }

    /**
     * c holds the status and d the Base64 ciphertext. The defaults, -1 and empty, fail isOk.
     */
    private class Envelope {
        @Expose
        @SerializedName("c")
        private int status = -1;

        @Expose
        @SerializedName("d")
        private String payload = "";

        public boolean isOk() {
            return status == 1;
        }
    }

    protected abstract boolean parseData(JsonObject obj);

    @Override
    public void parseResponse(byte[] content, EncryptSpec encryptSpec) {
        // Null or empty content means nothing was received and is reported as code -1.
        if (content == null || content.length == 0) {
            state.code = -1;
            state.message = "网络连接发生错误";
            return;
        }

        if (encryptSpec == null) {
            LOG.w("encryptSpec is null");
            return;
        }

        String contentStr = new String(content);
        Gson gson = JsonUtils.getGson();
        Envelope result;
        try {
            result = gson.fromJson(contentStr, Envelope.class);
        } catch (Exception e) {
            LOG.w(e);
            return;
        }
        if (result == null || !result.isOk()) {
            LOG.w("request body encrypted with wrong key.");
            return;
        }

        byte[] cipherText;
        try {
            cipherText = Base64.decode(result.payload, Base64.DEFAULT);
        } catch (Exception e) {
            LOG.w(e);
            return;
        }
        byte[] plainText = decryptor.decrypt(cipherText, encryptSpec);

        if (plainText == null || plainText.length == 0) {
            LOG.w("decrypt body failed.");
            return;
        }

        // A failed gunzip sets code 1, which is neither the default nor success.
        if (encryptSpec.getPayloadMode() == PayloadMode.GZ_RA) {
            try {
                plainText = GzipUtils.decompress(plainText);
            } catch (IOException e) {
                LOG.w(e);
                state.code = 1;
                return;
            }
        }

        String plainTextStr = new String(plainText);
        JsonObject json = JsonUtils.toJsonObject(plainTextStr);
        if (json == null) {
            LOG.w("Invalid Response body." + plainTextStr);
            return;
        }

        try {
            // The state is installed only when the state tag exists. A missing data block returns
            // after that, so code and message still come from the server.
            ResponseState state = gson.fromJson(json.getAsJsonObject("state"), ResponseState.class);
            if (state == null) {
                LOG.w("Response body without state tag.");
                return;
            }
            this.state = state;
            JsonObject data = json.getAsJsonObject("data");
            if (data == null) {
                return;
            }

            // Tested on the state just installed from this reply.
            if (isSuccess()) {
                parseData(data);
            } else {
                handleEmptyData(data);
            }
        } catch (Exception ex) {
            LOG.w(ex);
        }
    }

    @Override
    public boolean isSuccess() {
        // Example: a server state code of 2000000 gives true. Any other code, including 2, -1 and
        // 1 set by this class, gives false.
        return state.code == 2000000;
    }

    protected boolean handleEmptyData(JsonObject data) {
        return true;
    }

    @Override
    public int getCode() {
        return state.code;
    }

    @Override
    public String getMessage() {
        return state.message;
    }

    @Override
    public String getDescription() {
        return "(" + state.code + ")" + state.message;
    }
}
