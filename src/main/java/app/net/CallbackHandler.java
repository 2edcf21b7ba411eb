package app.net;

import com.gamesec.DataCollector;
import com.gamesec.StringDecoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackHandler extends ResponseCallback
{
    public final int code;

    public CallbackHandler(int code) {
        this.code = code;
    }


    @Override
    public final void onFailure(int code, Map headers, byte[] body) {
        try {
            HttpClient2 sharedClient = UploadHelper.client;
            StringDecoder.decode("");
            JSONObject resultJson = new JSONObject();
            resultJson.put(StringDecoder.decode(""), code);
            resultJson.put(StringDecoder.decode(""), UploadHelper.mapToJson(headers));
            resultJson.toString();
            UploadResult uploadResult = new UploadResult(this.code, resultJson, body);
            DataCollector.sendMsgHandler(200, uploadResult);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final void onSuccess(int code, Map headers, byte[] body) {
        try {
            HttpClient2 sharedClient = UploadHelper.client;
            StringDecoder.decode("");
            JSONObject resultJson = new JSONObject();
            resultJson.put(StringDecoder.decode(""), code);
            resultJson.put(StringDecoder.decode(""), UploadHelper.mapToJson(headers));
            UploadResult callbackResult = new UploadResult(this.code, resultJson, body);
            DataCollector.sendMsgHandler(200, callbackResult);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final void onError(Throwable e) {
        try {
            HttpClient2 sharedClient = UploadHelper.client;
            StringDecoder.decode("");
            JSONObject resultJson = new JSONObject();
            int errCode = -1100;
            if (e instanceof SSLException) errCode = -1001;
            else if (e instanceof SocketTimeoutException) errCode = -1002;
            else if (e instanceof InterruptedIOException) errCode = -1003;
            else if (e instanceof UnknownHostException) errCode = -1004;
            else if (e instanceof SocketException) errCode = -1005;
            else if (e instanceof IOException) errCode = -1006;
            resultJson.put(StringDecoder.decode(""), errCode);
            StringDecoder.decode("");
            resultJson.toString();
            UploadResult callbackResult = new UploadResult(this.code, resultJson, null);
            DataCollector.sendMsgHandler(200, callbackResult);
        } catch (JSONException ignored) {
        }
    }
}
