/*
 * Converts a dom4j element tree into nested fastjson objects by recursing through dom4j2Json. Each
 * element's attributes become string entries. Each child element is written into its parent's
 * object under its own name. A name that repeats among siblings is collected into an array in
 * document order.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * xml工具类
 */
public class XmlUtil {

    /**
     * dom4j元素按名称放入json：属性为键值，子元素嵌套，同名元素为数组，ROOT元素为其子元素按顺序组成的数组
     */
    public static void dom4j2Json(Element element, JSONObject json) {
        Object value;
        if ("ROOT".equals(element.getName())) {
            JSONArray array = new JSONArray();
            for (Element child : element.elements()) {
                JSONObject childJson = new JSONObject();
                dom4j2Json(child, childJson);
                // Each child is converted into a throwaway object and only its value is kept, so
                // ROOT's array holds children in order whatever their names; e.g.
                // <ROOT><A/><B/></ROOT> gives [{},{}].
                array.add(childJson.get(child.getName()));
            }
            value = array;
        } else {
            JSONObject elementJson = new JSONObject();
            for (Attribute attribute : element.attributes()) {
                elementJson.put(attribute.getName(), attribute.getValue());
            }
            for (Element child : element.elements()) {
                dom4j2Json(child, elementJson);
            }
            value = elementJson;
        }
        // The value is stored under the element's own name in the caller's object, so siblings
        // with the same name meet here.
        Object old = json.get(element.getName());
        if (old == null) {
            json.put(element.getName(), value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).add(value);
        } else {
            // On the second element with a given name, the stored value and the new one are
            // wrapped as [old, new]. A third or later element finds that array and is appended to
            // it.
            JSONArray array = new JSONArray();
            array.add(old);
            array.add(value);
            json.put(element.getName(), array);
        }
    }
}
