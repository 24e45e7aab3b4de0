// Stand-in for the host platform's kd.bos.orm.query.QFilter: an equality condition on one field.
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final Object value;

    public QFilter(String property, String compareType, Object value) {
        // Only = is accepted here; the platform's QFilter also takes other compare types, such as
        // >.
        if (!"=".equals(compareType)) {
            throw new UnsupportedOperationException("stand-in QFilter supports only '=': " + compareType);
        }
        this.property = property;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject object) {
        return Objects.equals(object.get(property), value);
    }
}
