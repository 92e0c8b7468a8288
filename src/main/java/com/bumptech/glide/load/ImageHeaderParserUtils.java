package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pool.BytePool;

import stream.BufferedStreamWrapper;

/**
 * Asks the parsers in list order and returns the first definite answer. An empty list gives -1 or
 * UNKNOWN.
 */
public final class ImageHeaderParserUtils {

    /**
     * Each parser gets a fresh stream on the rewound descriptor, because an earlier parser may
     * have consumed it.
     */
    @RequiresApi(api = 21)
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @NonNull ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull BytePool byteArrayPool) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);

            BufferedStreamWrapper bufferedStream = null;
            try {
                bufferedStream =
                        new BufferedStreamWrapper(
                                new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);

                int orientation = parser.getOrientation(bufferedStream, byteArrayPool);

                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // Close failures are ignored so they cannot replace the parser's result or
                // exception.
                if (bufferedStream != null) {
                    try {
                        bufferedStream.close();
                    } catch (IOException e) {
                        // Ignored.
                    }
                }
                // Rewinds after every attempt, including a successful return, so the next parser
                // or the caller starts at offset 0.
                parcelFileDescriptorRewinder.rewindAndGet();
            }
        }

        return -1;
    }

    /**
     * Returns the orientation from the first {@link ImageHeaderParser} that can determine it, or
     * -1 if all orientations are unknown.
     *
     * @param is An {@link InputStream} that will be wrapped in a {@link BufferedStreamWrapper}
     * backed by the given pool if mark is not supported on it.
     */
    public static int getOrientationFromStream(@NonNull BytePool byteArrayPool,
                                               @Nullable InputStream is, @NonNull List parsers) throws IOException {
        // A null stream returns -1 without asking any parser.
        if (is == null) {
            return -1;
        }

        // Every parser must read from the start, which needs mark/reset; streams without mark
        // support get wrapped.
        if (!is.markSupported()) {
            is = new BufferedStreamWrapper(is, byteArrayPool);
        }

        // Mark limit of 5 MB
        is.mark(5242880);

        // Resetting in finally returns to the mark even if a parser throws. If a parser reads past
        // 5242880 bytes (5 × 1024 × 1024), the mark may no longer hold and reset can throw
        // IOException.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
            int result;
            try {
                result = parser.getOrientation(is, byteArrayPool);
            } finally {
                is.reset();
            }

            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Returns the type from the first {@link ImageHeaderParser} that can determine it, or {@link
     * ImageHeaderParser.ImageType#UNKNOWN} if all types are unknown.
     */
    @RequiresApi(api = 21)
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers,
                                                           @NonNull ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull BytePool byteArrayPool) throws IOException {
        // Same pattern as getOrientation: a fresh stream per parser on the rewound descriptor,
        // returning UNKNOWN if none can tell.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);

            BufferedStreamWrapper bufferedStream = null;
            try {
                bufferedStream =
                        new BufferedStreamWrapper(
                                new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);

                ImageHeaderParser.ImageType type = parser.getType(bufferedStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                if (bufferedStream != null) {
                    try {
                        bufferedStream.close();
                    } catch (IOException e) {
                        // Ignored.
                    }
                }
                // Leaves the descriptor at offset 0 after every attempt, including a successful
                // return.
                parcelFileDescriptorRewinder.rewindAndGet();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Returns the type from the first {@link ImageHeaderParser} that can determine it, or {@link
     * ImageHeaderParser.ImageType#UNKNOWN} if all types are unknown.
     *
     * @param is An {@link InputStream} that will be wrapped in a {@link BufferedStreamWrapper}
     * backed by the given pool if mark is not supported on it.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeFromStream(@NonNull BytePool byteArrayPool,
                                                                     @Nullable InputStream is, @NonNull List parsers) throws IOException {
        // A null stream returns UNKNOWN without asking any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Wrapped when needed so every parser can reset to the start.
        if (!is.markSupported()) {
            is = new BufferedStreamWrapper(is, byteArrayPool);
        }

        // Mark limit of 5 MB
        is.mark(5242880);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                // Resetting in finally restores the start for the next parser even if getType
                // throws.
                is.reset();
            }

            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
