package ly.img.android.sdk.utils;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of callbacks that may be iterated while callbacks are added or removed.
 */
public class CallSet<T> implements Iterable<T> {
    private final Set<T> callbacks = new CopyOnWriteArraySet<T>();

    public void addCallback(T callback) {
        callbacks.add(callback);
    }

    public void removeCallback(T callback) {
        callbacks.remove(callback);
    }

    @Override
    public Iterator<T> iterator() {
        return callbacks.iterator();
    }
}
