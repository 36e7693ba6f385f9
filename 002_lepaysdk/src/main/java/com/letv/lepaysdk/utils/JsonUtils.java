/*
 * Reads typed values from JSON text with org.json. The first getData follows a path of keys
 * through nested objects and reads an Integer, String or Boolean, or a reflectively filled object,
 * at the last key. The second getData fills each declared field of a new instance from the
 * top-level member of the same name. Both return null when the text does not parse.
 */
package com.letv.lepaysdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class JsonUtils {

    public static final String TAG = "JsonUtils";

    public static <T> T getData(String json, Class<T> cls, String... keys) {
        // Empty json or null keys give fixed defaults: -1 for Integer, "" for String, false for
        // Boolean, and null for any other class. An empty keys array is not caught here:
        // keys[keys.length - 1] then throws inside the try, and the result is null.
        if (TextUtils.isEmpty(json) || keys == null) {
            LogUtils.e(TAG,"json param is empty!");
            if(cls== Integer.class){
                return (T) Integer.valueOf("-1");
            }else if(cls== String.class){
                return (T)String.valueOf("");
            }else if(cls==Boolean.class){
                return (T)Boolean.valueOf(false);
            }else{
                return null;
            }
        }
        try {

            JSONObject rootJson = new JSONObject(json);
            T data = null;
            String lastKeyName = keys[keys.length - 1];
            JSONObject dataJson = rootJson;
            if (keys.length > 1) {
                // Each key but the last selects a nested object. For keys ("data", "user", "id"),
                // the loop reaches data.user and id is read from it. A missing level returns the
                // same defaults as empty input.
                for (int i = 0; i < keys.length - 1; i++) {
                    dataJson = dataJson.optJSONObject(keys[i]);
                    if (dataJson == null) {
                        //empty data
                        return getData(null, cls, keys);
                    }
                }
            }

            if (cls == Integer.class) {
                data = (T) Integer.valueOf(dataJson.optInt(lastKeyName));
            } else if (cls == String.class) {
                data = (T) String.valueOf(dataJson.optString(lastKeyName));
            } else if (cls == Boolean.class) {
                data = (T) Boolean.valueOf(dataJson.optBoolean(lastKeyName));
            }else {
                // Other classes need a no-argument constructor. Any declared field with no
                // matching member makes get throw, and the whole result becomes null.
                dataJson = dataJson.optJSONObject(lastKeyName);
                data = cls.newInstance();
                Field[] fields = cls.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    field.set(data,dataJson.get(field.getName()));
                }
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getData(String json, Class<T> classOfT) {
        try {
            JSONObject dataJson = new JSONObject(json);
            T data = classOfT.newInstance();
            Field[] fields = classOfT.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object val = null;
                // Here a failure only skips that field, which keeps its default value, so a partly
                // filled object is still returned.
                try {
                    val = dataJson.get(field.getName());
                    field.set(data, val);
                }catch (Exception e){
                    e.printStackTrace();
                    continue;
                }

            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
