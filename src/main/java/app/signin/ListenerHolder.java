package app.signin;

import androidx.annotation.Nullable;

public final class ListenerHolder<L> {
    // No listener is ever held, so comparing or hashing fails with a NullPointerException.
    @Override
    public final boolean equals(@Nullable Object o) {
        // Identity is checked first, so a holder still equals itself without throwing.
        if (this == o) {
            return true;
        }
        if (o instanceof ListenerHolder) {
            throw new NullPointerException();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        System.identityHashCode(null);
        throw new NullPointerException();
    }

}
