/*
 * Lazily created singleton provider, held in a nested holder class, whose get() builds and returns
 * a new WallClock on every call.
 */
package app.clock;

import provider.ScopedProvider;

public final class ClockProvider implements ScopedProvider {
    public static ClockProvider instance() {
        return ClockProvider.ClockHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        return new WallClock();
    }

    private static final class ClockHolder {
        private static final ClockProvider INSTANCE = new ClockProvider();
    }
}
