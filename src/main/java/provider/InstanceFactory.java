package provider;

public final class InstanceFactory<T> implements ScopedProvider<T> {
    private final T instance;

    private InstanceFactory(T t) {
        this.instance = t;
    }

    /**
     * Null is rejected up front, so get always returns the same non-null instance.
     */
    public static InstanceFactory of(Object obj) {
        if (obj == null) {
            throw new NullPointerException("instance cannot be null");
        }
        return new InstanceFactory(obj);
    }

    @Override
    public final T get() {
        return this.instance;
    }
}
