/*
 * A fixed switch for image-compressor logging: showLog always answers false.
 */
package config;

/** Whether the image compressor logs its steps; off. */
public final class ImageLogConfig {
    private ImageLogConfig() {
    }

    public static boolean showLog() {
        return false;
    }
}
