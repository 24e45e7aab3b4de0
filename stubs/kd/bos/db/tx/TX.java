// Stand-in for the host platform's kd.bos.db.tx.TX: nested transaction handles per thread.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle();
        HANDLES.get().push(handle);
        return handle;
    }

    /** The innermost open handle, or null outside a transaction. */
    public static TXHandle current() {
        return HANDLES.get().peek();
    }

    static void end(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
