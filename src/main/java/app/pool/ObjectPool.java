/*
 * Closeable pool contract: acquire hands out an instance and release returns one.
 */
package app.pool;

import java.io.Closeable;

public interface ObjectPool<T> extends Closeable {
    public T acquire();
    public void release(T t);
}
