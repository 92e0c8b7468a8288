package config;

/** Whether the image compressor logs its steps; off. */
public final class LogConfig2 {
    private LogConfig2() {
    }

    public static boolean showLog() {
        return false;
    }
}
