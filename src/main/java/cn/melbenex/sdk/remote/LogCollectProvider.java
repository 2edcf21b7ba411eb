package cn.melbenex.sdk.remote;

import cn.melbenex.sdk.core.SdkConfig;
import cn.melbenex.sdk.event.EventData;
import cn.melbenex.sdk.request.DefaultRequestProvider;
import cn.melbenex.sdk.request.EncryptedResponse;

import com.fenvevio.gson.JsonObject;
import com.fenvevio.gson.annotations.Expose;
import com.fenvevio.gson.annotations.SerializedName;

import java.util.List;

/** Request of "log.collect.agasdklog": its payload is the event batch being uploaded. */
public class LogCollectProvider extends DefaultRequestProvider {

    static class Payload {
        @Expose
        @SerializedName("events")
        List<EventData> events;
    }

    @Override
    protected Object getSelf() {
        Payload payload = new Payload();
        payload.events = SdkConfig.getInstance().getUploadBatch();
        return payload;
    }

    /** Reply to a batch; success is the state code alone. */
    public static class Result extends EncryptedResponse {
        @Override
        protected boolean parseData(JsonObject obj) {
            return true;
        }
    }
}
