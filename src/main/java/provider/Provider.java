package provider;

import java.util.function.Supplier;

/**
 * Supplier of instances that {@link ScopedProvider} can wrap.
 */
public interface Provider<T> extends Supplier<T> { }
