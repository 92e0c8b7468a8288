/*
 * Lazily memoizing Provider that wraps a ScopedProvider and calls it at most once, using
 * double-checked locking. The first get calls the delegate under a lock, caches the result and
 * drops the delegate. Later calls read the volatile field without locking. If the delegate
 * re-enters get on the same thread and a different object gets cached, an IllegalStateException
 * reports a circular dependency.
 */
package provider;

import javax.inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
    /**
     * Sentinel that marks "not yet computed", so a delegate result can be any object.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider<T> delegate;

    private DoubleCheckProvider(ScopedProvider scopedProvider) {
        this.delegate = scopedProvider;
    }

    public static Provider wrap(ScopedProvider scopedProvider) {
        return (Object) scopedProvider instanceof DoubleCheckProvider ? scopedProvider : new DoubleCheckProvider(scopedProvider);
    }

    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    Object current = this.instance;
                    // Reentrant locking lets a recursive get through; an identical result is
                    // accepted, while a different one throws.
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    this.instance = result;
                    // The delegate is released once the value is cached, since it is never called
                    // again.
                    this.delegate = null;
                }
            }
        }
        return (T) result;
    }
}
