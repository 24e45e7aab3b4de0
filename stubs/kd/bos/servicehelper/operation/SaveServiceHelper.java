// Stand-in for the host platform's kd.bos.servicehelper.operation.SaveServiceHelper: saves into an in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            Map<Object, DynamicObject> table = BusinessDataServiceHelper.table(objects[i].getEntityName());
            Object id = objects[i].get("id");
            DynamicObject previous = table.put(id, objects[i].copy());
            TXHandle handle = TX.current();
            if (handle != null) {
                handle.addUndo(() -> {
                    if (previous == null) {
                        table.remove(id);
                    } else {
                        table.put(id, previous);
                    }
                });
            }
            ids[i] = id;
        }
        return ids;
    }
}
