/*
 * Singleton provider created on the first instance() call through a holder class; each get() call
 * constructs and returns a fresh Source.
 */
package app.clock;

import provider.ScopedProvider;

public final class SourceProvider implements ScopedProvider {
    public static SourceProvider instance() {
        return SourceProvider.SourceHolder.INSTANCE;
    }

    @Override
    public final Object get() {
        return new Source();
    }

    private static final class SourceHolder {
        private static final SourceProvider INSTANCE = new SourceProvider();
    }
}
