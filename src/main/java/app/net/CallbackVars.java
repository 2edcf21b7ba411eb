package app.net;

import java.util.HashMap;

import com.gamesec.StringDecoder;

public final class CallbackVars extends HashMap {
    public CallbackVars(String serverIp, String serverUrl) {
        put(StringDecoder.decode(""), serverIp);
        put(StringDecoder.decode(""), serverUrl);
        put(StringDecoder.decode(""), OssUploader.fileName);
    }
}
