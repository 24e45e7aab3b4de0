/*
 * Emptiness checks delegated to commons-lang3 ObjectUtils; isNotEmpty is the exact negation.
 */
package kd.imc.rim.file.utils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 空值判断
 */
public class Handle {

    /**
     * null、空字符串、空集合、空Map、空数组为空
     */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
