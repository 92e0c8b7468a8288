/*
 * Answers Clock with System.currentTimeMillis, milliseconds since the Unix epoch.
 */
package app.clock;

/**
 * Wall-clock time, so the value can jump when the device clock is changed.
 */
public final class WallClock implements Clock {
    @Override
    public final long currentMillis() {
        return System.currentTimeMillis();
    }
}
