/*
 * Thin fastjson helpers: typed list conversion, object-to-JSONObject conversion, and a deep copy
 * made by serializing to a string and parsing back into the object's runtime class.
 */
package kd.imc.rim.file.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON工具类
 */
public class JsonUtils {

    /**
     * JSON数组转为指定类型的列表
     */
    public static <T> List<T> toList(JSONArray array, Class<T> clazz) {
        return array.toJavaList(clazz);
    }

    /**
     * 对象转为JSONObject
     */
    public static JSONObject parseObj(Object obj) {
        // The cast throws ClassCastException when toJSON yields something else, such as a
        // JSONArray for a list.
        return (JSONObject) JSON.toJSON(obj);
    }

    /**
     * 深拷贝，返回同类型的新对象
     */
    public static Object clone(Object obj) {
        // Only what survives a fastjson round trip is copied; obj must not be null, since its
        // class is read.
        return JSON.parseObject(JSON.toJSONString(obj), obj.getClass());
    }
}
