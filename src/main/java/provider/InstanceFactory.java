/*
 * ScopedProvider that returns one fixed, non-null instance from every get call; of throws
 * NullPointerException for null.
 */
package provider;

public final class InstanceFactory<T> implements ScopedProvider<T> {
    private final T instance;

    private InstanceFactory(T t) {
        this.instance = t;
    }

    public static InstanceFactory of(Object instance) {
        if (instance == null) {
            throw new NullPointerException("instance cannot be null");
        }
        return new InstanceFactory(instance);
    }

    @Override
    public final T get() {
        return this.instance;
    }
}
