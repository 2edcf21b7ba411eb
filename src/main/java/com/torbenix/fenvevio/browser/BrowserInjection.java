package com.torbenix.fenvevio.browser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserInjection implements Parcelable {
    /**
     * The "host_common_data" object; null when the startup JSON has none.
     */
    private JSONObject commonData;
    private static final String KEY_STARTUP_DATA = "startupData";

    private JSONObject jsonObject = new JSONObject();

    public BrowserInjection(String startupData) {
        if (TextUtils.isEmpty(startupData)) {
            // Null or empty input produces an object with no site entries.
            startupData = "{}";
        }
        try {
            jsonObject = new JSONObject(startupData);
            commonData = jsonObject.optJSONObject("host_common_data");


            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                final JSONObject inject = jsonObject.optJSONObject(key);
                // Values that are not JSON objects, such as strings or numbers, are not site
                // entries and are skipped.
                if (inject == null) {
                    continue;
                }

                final JSONObject startupData1 = inject.optJSONObject(KEY_STARTUP_DATA);
                if (startupData1 == null || commonData == null) {
                    continue;
                }

                Iterator<String> commonKeys = commonData.keys();
                while (commonKeys.hasNext()) {
                    String commonKey = commonKeys.next();
                    // Common keys overwrite site keys of the same name: site {"lang":"en"} plus
                    // common {"lang":"fr"} gives "fr".
                    startupData1.put(commonKey, commonData.get(commonKey));
                }

            }
        } catch (JSONException e) {
            // On a parse failure jsonObject keeps its empty initial value and commonData stays
            // null.
            e.printStackTrace();
        }
    }

    private BrowserInjection(Parcel in) {
        this(in.readString());
    }

    /**
     * 注入一段数据，用于js获取
     *
     * @param url
     */
    public void appendDefaultStartupData(String url) {
        try {
            JSONObject inject = getItemByUrl(url);
            if (inject == null) {
                inject = new JSONObject();
                // A malformed URL throws here; the catch below swallows it and nothing is added.
                URL address = new URL(url);
                String host = address.getHost();
                if(url.startsWith("file://")){
                    host = address.getPath();
                }

                jsonObject.put(host, inject);
            }

            // 注入 startupData
            JSONObject startupData = inject.optJSONObject(KEY_STARTUP_DATA);
            if (startupData == null) {
                startupData = new JSONObject();
                inject.put(KEY_STARTUP_DATA, startupData);
            }
            if (commonData != null) {
                Iterator<String> commonKeys = commonData.keys();
                while (commonKeys.hasNext()) {
                    String commonKey = commonKeys.next();
                    // As in the constructor, common values overwrite site values with the same
                    // key.
                    startupData.put(commonKey, commonData.get(commonKey));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注入一段数据，用于js获取
     *
     * @param host
     */
    public void appendInjection(String host, JSONObject inject) {
        try {
            // Replaces any entry already stored under this host.
            jsonObject.put(host, inject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据url获取对应的注入数据
     *
     * @param url
     * @return
     */
    public JSONObject getData(String url, String dataKey) {
        // With no matching site the result is an empty object; with a site that lacks dataKey,
        // optJSONObject returns null.
        JSONObject inject = getItemByUrl(url);
        if (inject == null) {
            return new JSONObject();
        }
        return inject.optJSONObject(dataKey);
    }

    public JSONObject getItemByUrl(String fullUrl) {
        URL address = null;
        String url;
        try {
            address = new URL(fullUrl);
            url = address.getHost();
            if(fullUrl.startsWith("file://")){
                url = address.getPath();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        // Picks the longest key that is a suffix of the host ending at a label or path boundary.
        // For host "a.b.com", keys "b.com" and "com" both match and "b.com" wins. Key "b.com"
        // does not match "xb.com".
        // An empty key never wins because its length must exceed 0.
        Iterator<String> keys = jsonObject.keys();
        String keyUrl = "";
        JSONObject value = null;
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (matchKey(key, keyUrl, url)) {
                    // getJSONObject throws if a matching key holds a non-object value. The catch
                    // then ends the scan and returns the best match found so far.
                    value = jsonObject.getJSONObject(key);
                    keyUrl = key;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    private boolean matchKey(String key, String currentKey, String url) {
        return matchHost(url, key) && matchLongest(currentKey, key);
    }

    // 位数多的优先
    private boolean matchLongest(String currentKey, String key) {
        return key.length() > currentKey.length();
    }

    // Url以key结尾，且key前面是边界（'.' 或 '/'）或整体相等
    private boolean matchHost(String url, String key) {
        if (!url.endsWith(key)) {
            return false;
        }
        int start = url.length() - key.length();
        // A key starting with '.' or '/' needs no boundary check: ".com" matches "a.com" as a
        // plain suffix.
        if (start == 0 || key.startsWith(".") || key.startsWith("/")) {
            return true;
        }
        char before = url.charAt(start - 1);
        return before == '.' || before == '/';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only jsonObject is written; commonData is rebuilt from its "host_common_data" field on
        // read.
        dest.writeString(jsonObject.toString());
    }

    public static final Creator<BrowserInjection> CREATOR = new Creator<BrowserInjection>() {
        @Override
        public BrowserInjection createFromParcel(Parcel source) {
            return new BrowserInjection(source);
        }

        @Override
        public BrowserInjection[] newArray(int size) {
            return new BrowserInjection[size];
        }
    };
}
