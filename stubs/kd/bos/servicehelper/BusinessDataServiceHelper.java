// Stand-in for the host platform's kd.bos.servicehelper.BusinessDataServiceHelper over an in-memory store per entity.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** The saved objects of one entity by id, in save order. */
    public static Map<Object, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static DynamicObject newDynamicObject(String entityName) {
        DynamicObject object = new DynamicObject(entityName, Collections.emptyMap());
        object.set("id", NEXT_ID.getAndIncrement());
        return object;
    }

    public static DynamicObject loadSingle(Object id, String entityName) {
        DynamicObject saved = table(entityName).get(id);
        return saved == null ? null : saved.copy();
    }
}
