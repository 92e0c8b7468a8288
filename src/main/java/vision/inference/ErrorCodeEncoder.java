/*
 * Singleton ObjectWriter for ResultKey that registers four field names with ProtoEncoders.finish
 * at class load; encode casts its arguments to ResultKey and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class ErrorCodeEncoder implements ObjectWriter<ResultKey> {
    static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        // The nesting reads inside out: errorCode is appended first, then isColdCall, imageInfo
        // and options, and finish gets 4.
        ProtoEncoders.finish(4,
                FieldChain.append(3,
                        FieldChain.append(2, FieldChain.append(1, FieldName.of("errorCode"), "isColdCall"),
                                "imageInfo"),
                        "options"));
    }

    private ErrorCodeEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ResultKey resultKey = (ResultKey) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
