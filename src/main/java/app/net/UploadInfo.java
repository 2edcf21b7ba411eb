package app.net;

import org.json.JSONObject;

import com.gamesec.StringDecoder;

public final class UploadInfo {
    public final String key;
    public final String url;

    public UploadInfo(JSONObject jsonObject) {
        url = jsonObject.optString(StringDecoder.decode(""));
        key = jsonObject.optString(StringDecoder.decode(""));
        jsonObject.optString(StringDecoder.decode(""));
        jsonObject.optString(StringDecoder.decode(""));
        jsonObject.optString(StringDecoder.decode(""));
    }
}
