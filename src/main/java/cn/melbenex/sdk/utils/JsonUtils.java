package cn.melbenex.sdk.utils;

import com.fenvevio.gson.Gson;
import com.fenvevio.gson.GsonBuilder;
import com.fenvevio.gson.JsonElement;
import com.fenvevio.gson.JsonObject;
import com.fenvevio.gson.JsonParser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
    /** Reads and writes only the fields marked with Expose. */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson getGson() {
        return GSON;
    }

    public static JsonObject toJsonObject(JSONObject json) {
        return json == null ? null : toJsonObject(json.toString());
    }

    public static JsonObject toJsonObject(Map<String, Object> map) {
        return map == null ? null : toJsonObject(new JSONObject(map));
    }

    /** The object in the text, or null when it is not a JSON object. */
    public static JsonObject toJsonObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON object, array, number or boolean that the text holds, or null for other text. */
    public static Object parseValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof JSONObject || parsed instanceof JSONArray || parsed instanceof Boolean || parsed instanceof Number) {
                return parsed;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
