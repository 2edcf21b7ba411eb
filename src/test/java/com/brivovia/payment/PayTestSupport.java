package com.brivovia.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test side of the pay SDK: a payment gateway on 127.0.0.1 that answers each service with the
 * reply a test sets, a listener that keeps what the SDK answered, and the init bundle.
 */
public class PayTestSupport {

    public static final String AUTH_OK = "{\"status\":\"ok\",\"secure_mode\":\"HMAC_SHA256\",\"sign\":\"x\",\"rsp_data\":"
            + "{\"pay_type_info\":[{\"id\":1,\"type_list\":[\"CREDIT_CARD\",\"GOOGLEWALLET\"]}],\"show_type\":\"1\",\"show_sort\":\"CREDIT_CARD,GOOGLEWALLET\"}}";

    /** The local gateway: POST form, "service" picks the reply. */
    public static class Gateway implements HttpHandler {
        public final Map<String, String> replies = new HashMap<String, String>();
        public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
        private final HttpServer server;

        public Gateway() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            server.start();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        public void stop() {
            server.stop(0);
        }

        public synchronized List<String> services() {
            List<String> list = new ArrayList<String>();
            for (Map<String, String> r : requests) {
                list.add(r.get("service"));
            }
            return list;
        }

        @Override
        public void handle(HttpExchange ex) {
            try {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : bos.toString("UTF-8").split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                String reply;
                synchronized (this) {
                    requests.add(form);
                    reply = replies.get(form.get("service"));
                }
                byte[] body = (reply == null ? "{\"status\":\"fail\",\"error_code\":\"404\",\"error_msg\":\"no reply\"}" : reply).getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Keeps every answer of the SDK. */
    public static class Listener implements SDKCallbackListener {
        public final List<Response> successes = new ArrayList<Response>();
        public final List<SDKError> errors = new ArrayList<SDKError>();

        @Override
        public void onSuccessful(int status, Response response) {
            // As the game does (officialpay PayHandler): an order notice is taken with "00".
            if (response.getType() == 101) {
                response.setMessage("00");
            }
            successes.add(response);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            errors.add(error);
        }

        public int count() {
            return successes.size() + errors.size();
        }
    }

    public static Bundle initBundle(String apiUrl) {
        Bundle b = new Bundle();
        b.putString("app_id", "1001");
        b.putString("userid", "u1");
        b.putString("country_id", "KR");
        b.putString("language", "en");
        b.putString("url_api", apiUrl);
        b.putString("url_log", apiUrl);
        b.putString("sign_secret_key", "secret");
        b.putString("sign_secret_key_version", "1");
        b.putString("publish_platform", "GooglePlay");
        b.putString("notify_url", "http://127.0.0.1/notify");
        return b;
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static Activity game() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }
}
