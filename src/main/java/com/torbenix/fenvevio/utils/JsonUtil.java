/*
 * Null-tolerant helpers around org.json. The put and get calls ignore a null object or an empty
 * key and swallow JSONException, the string parsers fall back to empty containers, and JSON trees
 * are converted recursively into plain maps and lists. It also has two iterators: one walks an
 * in-memory JSONArray, and one streams objects from a file that holds a top-level JSON array. The
 * streaming one hands each object to a caller-supplied parser and deletes the file once the array
 * has been read to the end.
 */
package com.torbenix.fenvevio.utils;

import android.text.TextUtils;
import android.util.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil{
    public static void putString(JSONObject json, String key, String value){
        pubObject(json, key, value);
    }
    
    /**
     * Returns defValue when json is null, the key is empty or the key is absent. Android's
     * org.json coerces non-string values, so a stored 5 comes back as "5".
     */
    public static String getString(JSONObject json, String key, String defValue){
        String ret = defValue;
        if (json != null && !TextUtils.isEmpty(key)){
            try {
                ret = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return ret;
    }
    
    public static void putInt(JSONObject json, String key, int value){
        pubObject(json, key, value);
    }
    
    public static void putLong(JSONObject json, String key, long value){
        pubObject(json, key, value);
    }
    
    public static void putJSONObject(JSONObject json, String key, JSONObject value){
        pubObject(json, key, value);
    }
    
    
    /**
     * Null, empty or malformed input all give an empty array, because a failed parse leaves the
     * first value in place.
     */
    public static JSONArray toJSONArray(String val) {
    	JSONArray arr = new JSONArray();
    	if (TextUtils.isEmpty(val)) {
    		return arr;
    	}
	    try {
		    arr = new JSONArray(val);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
    	return arr;
    }

    /**
     * As with toJSONArray, null, empty or malformed text gives an empty object.
     */
    public static JSONObject toJSONObject(String val) {
    	JSONObject obj = new JSONObject();
    	if (TextUtils.isEmpty(val)) {
    		return obj;
    	}
    	try {
    		obj = new JSONObject(val);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return obj;
    }

    /**
     * A JSONException, for example from a non-finite double, is printed and the object is left
     * unchanged.
     */
    public static void pubObject(JSONObject json, String key, Object value){
        if (json != null && !TextUtils.isEmpty(key)){
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    
    
    /**
     * Nested objects and arrays become maps and lists at every depth; JSONObject.NULL and other
     * leaf values are kept as they are. JSONException is not caught here.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException{
    	Map<String, Object> m = new HashMap<String, Object>();
    	
    	for (Iterator<String> keys = json.keys(); keys.hasNext();){
    		String key = keys.next();
    		Object obj = json.get(key);
    		
    		if (obj instanceof JSONArray){
    			obj = toList((JSONArray)obj);
    		}else if (obj instanceof JSONObject){
    			obj = toMap((JSONObject)obj);
    		}
    		
    		m.put(key, obj);
    	}
    	
    	return m;
    }
    
    public static List<Object> toList(JSONArray json) throws JSONException{
    	List<Object> l = new ArrayList<Object>();
    	
    	for (int i = 0; i < json.length(); ++i){
    		Object obj = json.get(i);
    		
    		if (obj instanceof JSONArray){
    			obj = toList((JSONArray)obj);
    		}else if (obj instanceof JSONObject){
    			obj = toMap((JSONObject)obj);
    		}
    		
    		l.add(obj);
    	}
    	
    	return l;
    }

	/**
	 * Reads only the fields declared on the object's own class, not inherited ones, and of those
	 * only public, non-final fields of primitive or String type. For example, public int a = 1,
	 * private String b and public final String c give {"a":1}. Static fields that pass the test
	 * are included too, and fields that fail to read are skipped.
	 */
	public static JSONObject beanToJsonObject(Object t) {
		JSONObject jo = new JSONObject();
		Class clazz = t.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for(Field field : fields){
			try {
				Class type = field.getType();
				int modifier = field.getModifiers();

				if(Modifier.isPublic(modifier) && !Modifier.isFinal(modifier) && (type.isPrimitive() || String.class == type)){
					jo.put(field.getName(), field.get(t));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return jo;
    }

	public static class JsonArrReaderIterator implements Iterator<JSONObject> {
		private int index = 0;
		private OnParseJsonArrReaderItem mParseListener;
		private JsonReader mJsonReader;
		private FileReader mFileReader;
		private String mFilePath;
		/**
		 * True whenever no open reader exists, so hasNext reports false after a failed open or
		 * after a close.
		 */
		private boolean readerClosed = true;
		public JsonArrReaderIterator(String filePath, OnParseJsonArrReaderItem listener){
			try{
				mParseListener = listener;
				mFilePath = filePath;
				mFileReader = new FileReader(filePath);
				readerClosed = false;
				mJsonReader = new JsonReader(mFileReader);
				mJsonReader.setLenient(true);
				mJsonReader.beginArray();
			}catch(Throwable e){
				// Any failure while opening the file or reading the opening bracket leaves the
				// iterator empty instead of throwing.
				IOUtils.closeQuietly(mFileReader);
				readerClosed = true;
				LogUtil.e("JsonArrReaderIterator create failed:"+e.getMessage());
			}
		}

		private void closeFileReader(){
			if(readerClosed){
				return;
			}
			// Closing the JsonReader also closes the FileReader it wraps.
			IOUtils.closeQuietly(mJsonReader);
			readerClosed = true;
		}

		@Override
        public boolean hasNext() {
			if(readerClosed){
				return false;
			}
			try{
				boolean res = mJsonReader.hasNext();
				// At the closing bracket the array is ended, the reader is closed and the source
				// file is deleted. After a full read, the file is gone.
				if(!res){
					mJsonReader.endArray();
					LogUtil.d("JsonArrReaderIterator", "hasNext reach end");
					closeFileReader();
					FileUtil.removeFile(new File(mFilePath));
				}
				return res;
			}catch(IOException e){
				LogUtil.e("JsonArrReaderIterator hasNext failed:" + e.getMessage());
				e.printStackTrace();
				closeFileReader();
				return false;
			}
        }

        /**
         * Each element must be an object. The listener reads its names and values and must consume
         * all of them; if it does not, endObject fails, the reader is closed and null is returned.
         * Past the end, null is also returned instead of an exception.
         */
        public JSONObject next() {
			if(!hasNext()){
				return null;
			}
			try {
				mJsonReader.beginObject();
				JSONObject jo = mParseListener.onParseJsonArrItem(mJsonReader);
				mJsonReader.endObject();
				return jo;
			}catch(Throwable e){
				LogUtil.e("JsonReaderIterator next failed");
				closeFileReader();
				return null;
			}
        }
	}

	public static class JsonArrayIterator<T> implements Iterator<T> {
		private int index = 0;
		private final JSONArray array;

		public JsonArrayIterator(JSONArray array) {
			this.array = array;
		}

		@Override
		public boolean hasNext() {
			int size = array != null ? array.length() : 0;
			return index < size;
		}

		public T next() {
			if(!hasNext()) {
				return null;
			}

			// The cast is unchecked, so a wrong T only fails where the caller uses the value.
			T val = (T) array.opt(index++);

			return val;
		}
	}

	public interface OnParseJsonArrReaderItem{
		JSONObject onParseJsonArrItem(JsonReader json);
	}
}
