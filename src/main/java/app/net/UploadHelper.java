package app.net;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.gamesec.StringDecoder;

public abstract class UploadHelper {
    public static volatile HttpClient2 client;

    static {
        StringDecoder.decode("");
        client = null;
    }

    public static JSONObject mapToJson(Map headers) {
        JSONObject ret = new JSONObject();
        if (headers != null) {
            for (Object o : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                try {
                    String key = ((String) entry.getKey()).toLowerCase();
                    Object val = ((List) entry.getValue()).get(0);
                    ret.put(key, val);
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * 提交请求。如果请求参数中带有文件路径，则响应写入该文件，回调为{@link FileResponseHandler}；
     * 否则使用{@link CallbackHandler}，结果通过DataCollector发送。
     *
     * @param requestId 请求的标识。
     * @param request   JSONObject形式的请求内容。
     * @param body      请求体。
     */
    public static void submitUpload(int requestId, JSONObject request, byte[] body, int connectTimeout, int readTimeout) {
        if (client == null) {
            synchronized (HttpClient2.class) {
                if (client == null) {
                    client = new HttpClient2();
                }
            }
        }
        HttpClient2 client2 = client;
        String url = request.optString(StringDecoder.decode(""));
        JSONObject headers = request.optJSONObject(StringDecoder.decode(""));
        String filePath = headers.optString(StringDecoder.decode(""));
        if (filePath.equals("")) {
            client2.requestAsync(
                    HttpMethod.POST, url, headers, body,
                    new CallbackHandler(requestId),
                    connectTimeout, readTimeout
            );
        } else {
            File file = new File(filePath);
            try {
                // 检查文件是否可以创建
                file.createNewFile();
                file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(StringDecoder.decode(""), 0);
                    jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put(StringDecoder.decode(""), file.getPath());
                    jsonObject1.put(StringDecoder.decode(""), -1);
                } catch (JSONException ignored) {
                }
                file = null;
            }
            if (file != null) {
                client2.requestAsync(
                        HttpMethod.POST, url, headers, body,
                        new FileResponseHandler(file),
                        connectTimeout, readTimeout
                );
            }
        }
    }
}
