/*
 * Singleton ObjectWriter for DetectorMode; class loading runs ProtoEncoders.finish over a chain of
 * three field names, and encode casts its arguments to DetectorMode and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class DetectorModeEncoder implements ObjectWriter<DetectorMode> {
    static final DetectorModeEncoder INSTANCE = new DetectorModeEncoder();

    static {
        // Innermost call first: detectorMode, then streamModeSmoothingRatio, then
        // rawSizeMaskEnabled, with finish taking 3.
        ProtoEncoders.finish(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("detectorMode"), "streamModeSmoothingRatio"),
                        "rawSizeMaskEnabled"));
    }

    private DetectorModeEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        DetectorMode detectorMode = (DetectorMode) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
