// Stand-in for the host platform's kd.bos.servicehelper.QueryServiceHelper over the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The first saved object matching every filter, with only the selected fields, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        for (DynamicObject saved : new ArrayList<>(BusinessDataServiceHelper.table(entityName).values())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(saved))) {
                DynamicObject result = new DynamicObject(entityName, Collections.emptyMap());
                for (String field : selectFields.split(",")) {
                    result.set(field.trim(), saved.get(field.trim()));
                }
                return result;
            }
        }
        return null;
    }
}
