/*
 * Maps a file to its last-modified time, which is 0 when it cannot be read.
 */
package app.imagepicker.cache;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction<File> {
    @Override
    public final long applyAsLong(File file) {
        return file.lastModified();
    }
}
