package cn.melbenex.sdk.core;

import android.util.Base64;

import cn.melbenex.sdk.crypto.BodyEncryptor;
import cn.melbenex.sdk.crypto.EncryptSpec;
import cn.melbenex.sdk.crypto.PayloadMode;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** The XData server for tests: decrypts each uploaded batch, keeps its events and answers success with the request's key. */
public class XDataEventServer extends Dispatcher {
    /** Each event as JSON text, and its name, in the order they came. */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    public final List<String> names = new CopyOnWriteArrayList<String>();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            EncryptSpec spec = new EncryptSpec(Base64.decode(body.getString("k"), Base64.NO_WRAP), PayloadMode.RA);
            BodyEncryptor encryptor = new BodyEncryptor();
            byte[] plain = encryptor.decrypt(Base64.decode(body.getString("d"), Base64.NO_WRAP), spec);
            JSONArray batch = new JSONObject(new String(plain, StandardCharsets.UTF_8)).getJSONArray("events");
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i).toString());
                names.add(batch.getJSONObject(i).getString("event"));
            }
            byte[] reply = encryptor.encrypt("{\"state\":{\"code\":2000000},\"data\":{}}".getBytes(StandardCharsets.UTF_8), spec);
            return new MockResponse().setBody("{\"c\":1,\"d\":\"" + Base64.encodeToString(reply, Base64.NO_WRAP) + "\"}");
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
