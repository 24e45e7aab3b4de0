/*
 * Reads and writes named fields by reflection through commons-lang3 FieldUtils with forced access,
 * so private fields and fields declared in superclasses are reached. The name-based overloads look
 * up the Field and then call the Field-based ones. An IllegalAccessException is rethrown as
 * IllegalStateException with a localized message.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 反射工具类：按字段名读写对象字段（含父类字段）
 */
public class ReflectUtil {

    /**
     * 查找字段，不存在返回null
     */
    public static Field getField(Class<?> beanClass, String name) {
        // The true argument forces access, so non-public fields are searched as well as public
        // ones, up through the superclasses.
        return FieldUtils.getField(beanClass, name, true);
    }

    public static Field getField(Object obj, String name) {
        // Uses the runtime class of obj, so fields of a subclass instance are found even when the
        // static type is a supertype.
        return getField(obj.getClass(), name);
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        return getFieldValue(obj, getField(obj, fieldName));
    }

    public static Object getFieldValue(Object obj, Field field) {
        try {
            // Forced access reads private fields without the caller changing accessibility itself.
            return FieldUtils.readField(field, obj, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                    ResManager.loadKDString("读取字段信息出现异常。", "ReflectUtil_100", "imc-rim-file", new Object[0]), e);
        }
    }

    public static void setFieldValue(Object obj, String fieldName, Object value) {
        setFieldValue(obj, getField(obj, fieldName), value);
    }

    public static void setFieldValue(Object obj, Field field, Object value) {
        try {
            // Forced access here too, so private fields can be written.
            FieldUtils.writeField(field, obj, value, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                    ResManager.loadKDString("读取字段信息出现异常。", "ReflectUtil_100", "imc-rim-file", new Object[0]), e);
        }
    }
}
