package provider;

import java.util.function.Supplier;

/**
 * The memoizing provider wrapper: the delegate is invoked once and its result is cached.
 */
public final class ScopedProvider<T> implements Supplier<T> {
    /**
     * Sentinel meaning the delegate has not run yet. It is compared by identity, so a null result
     * from the delegate is still cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Object instance;
    public volatile Supplier<T> delegate;

    /**
     * Wraps the provider in a {@link ScopedProvider} unless it already is one.
     */
    @SuppressWarnings("unchecked")
    public static Supplier of(Provider provider) {
        // A provider that is already scoped is returned as is, so wrapping twice adds no second
        // cache.
        if (!((Object) provider instanceof ScopedProvider)) {
            ScopedProvider scopedProvider = new ScopedProvider();
            scopedProvider.instance = UNINITIALIZED;
            scopedProvider.delegate = provider;
            return scopedProvider;
        }
        return provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T get() {
        Object currentInstance = instance;
        if (currentInstance == UNINITIALIZED) {
            // Double-checked locking; the delegate is released once the instance is cached.
            synchronized (this) {
                currentInstance = instance;
                if (currentInstance == UNINITIALIZED) {
                    // The lock is reentrant, so a delegate that calls back into get() on this
                    // thread can store an instance before this call returns.
                    T newInstance = delegate.get();
                    Object potentialInstance = instance;
                    // A recursive call that stored the same object is accepted; a different object
                    // means two instances would exist, so this throws.
                    if (potentialInstance != UNINITIALIZED && potentialInstance != newInstance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " +
                                potentialInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
                    }
                    currentInstance = newInstance;
                    instance = currentInstance;
                    // The delegate is dropped once the instance is stored; later calls never reach
                    // it because instance is no longer UNINITIALIZED.
                    delegate = null;
                }
            }
        }
        return (T) currentInstance;
    }
}
