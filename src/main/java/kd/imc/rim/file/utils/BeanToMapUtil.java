/*
 * Flattens a JavaBean into a map for template filling. convertBean reads every property through
 * introspection and stores scalar values under the property name, with null replaced by "". The
 * rows of an array property are spread into a single nested map under the key "mapMx".
 */
package kd.imc.rim.file.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaBean转Map
 */
public class BeanToMapUtil {

    /**
     * 属性名为键放入map，空值为""；数组属性（模板明细）放在键mapMx下，键为"属性名_行号"
     */
    public static void convertBean(Object bean, Map<String, Object> map)
            throws IntrospectionException, IllegalAccessException, InvocationTargetException {
        for (PropertyDescriptor descriptor : properties(bean)) {
            Object value = descriptor.getReadMethod().invoke(bean);
            // Only arrays take this path; a List property is stored whole as a scalar value.
            if (value instanceof Object[]) {
                Object[] rows = (Object[]) value;
                Map<String, Object> mapMx = new HashMap<>();
                for (int i = 0; i < rows.length; i++) {
                    for (PropertyDescriptor rowDescriptor : properties(rows[i])) {
                        Object rowValue = rowDescriptor.getReadMethod().invoke(rows[i]);
                        // The row index is appended to each row property name; e.g. row 0 of an
                        // item with a name property gives key name_0 and row 1 gives name_1.
                        mapMx.put(rowDescriptor.getName() + "_" + i, rowValue == null ? "" : rowValue);
                    }
                }
                // The key is fixed, so every array property writes its own map to the same mapMx
                // entry and the last one written remains.
                map.put("mapMx", mapMx);
            } else {
                map.put(descriptor.getName(), value == null ? "" : value);
            }
        }
    }

    private static PropertyDescriptor[] properties(Object bean) throws IntrospectionException {
        // Stopping at Object.class leaves out getClass, so no "class" entry appears in the map.
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), Object.class);
        return beanInfo.getPropertyDescriptors();
    }
}
