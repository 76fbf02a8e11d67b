/*
 * Turns JSON text into Gson results: either a typed list of one element class, optionally limited
 * to @Expose fields, or the root JsonObject.
 */
package com.elvono.internet.utls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class XGsonUtil {

    /**
     * json 数组转成 ArrayList。isExpose 为 true 时只取带 @Expose 注解的字段
     */
    public static <T> List<T> getListFromJson(boolean isExpose, String json, Class<T> cls) {
        Gson gson;
        if (isExpose) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        } else {
            gson = new Gson();
        }
        // TypeToken.getParameterized builds the type ArrayList<cls> at run time, so each element
        // becomes a cls instance rather than a generic map.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public static JsonObject getJsonObject(String json) {
        // The root must be an object: getAsJsonObject throws IllegalStateException for an array or
        // primitive root.
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
