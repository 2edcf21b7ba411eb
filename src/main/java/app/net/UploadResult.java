package app.net;

import org.json.JSONObject;

public final class UploadResult {
    public final int code;
    public final JSONObject json;
    public final byte[] body;


    public UploadResult(int code, JSONObject json, byte[] body) {
        this.code = code;
        this.json = json;
        this.body = body;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * 响应体。
     *
     * @return 响应体。
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * 结果的JSONObject。
     *
     * @return 结果。
     */
    public final JSONObject getJson() {
        return this.json;
    }
}
