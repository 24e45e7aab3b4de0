// Stand-in for the host platform's kd.bos.db.tx.TXHandle: on close a rolled-back handle undoes the saves made inside it.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TXHandle implements AutoCloseable {

    private final Deque<Runnable> undoActions = new ArrayDeque<>();

    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    public void addUndo(Runnable undo) {
        undoActions.push(undo);
    }

    @Override
    public void close() {
        TX.end(this);
        if (rollback) {
            undoActions.forEach(Runnable::run);
        }
    }
}
