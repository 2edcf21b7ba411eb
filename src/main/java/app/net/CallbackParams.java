package app.net;

import java.util.HashMap;

import com.gamesec.StringDecoder;

public final class CallbackParams extends HashMap {
    public CallbackParams(String taskType) {
        put(StringDecoder.decode(""), taskType);
        put(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
