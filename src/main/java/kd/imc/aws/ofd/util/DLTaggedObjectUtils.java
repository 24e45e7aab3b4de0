/*
 * Reads the inner object of a BouncyCastle tagged ASN.1 object by reflection, trying a public
 * method named getObject or getBaseObject, so it works with whichever name the loaded class has.
 * Any lookup or call failure yields null.
 */
package kd.imc.aws.ofd.util;

import java.lang.reflect.Method;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * 封装DLTaggedObject获取数据
 */
public class DLTaggedObjectUtils {

    public static ASN1Primitive getObject(ASN1TaggedObject obj) {

        Class<? extends ASN1TaggedObject> clazz = obj.getClass();
        Method classMethod = getMethod(clazz);
        if (classMethod != null) {
            try {
                // A wrong return type, a method that needs arguments, or an exception raised by
                // the call all land in the catch and give null.
                return (ASN1Primitive)classMethod.invoke(obj);
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    private static Method getMethod(Class<? extends ASN1TaggedObject> clazz) {
        // getMethods returns public methods, inherited ones included, in no fixed order, so if
        // several match, the first one found is used.
        Method[] methods = clazz.getMethods();
        for (Method met : methods) {
            if ("getObject".equals(met.getName())
                || "getBaseObject".equals(met.getName())) {
                return met;
            }
        }
        return null;
    }

}
