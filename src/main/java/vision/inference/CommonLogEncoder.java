/*
 * Singleton ObjectWriter for CommonLog whose static block registers a three-name field chain with
 * ProtoEncoders.finish; encode casts its two arguments to CommonLog and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class CommonLogEncoder implements ObjectWriter<CommonLog> {
    static final CommonLogEncoder INSTANCE = new CommonLogEncoder();

    static {
        // Each append wraps the chain before it, so the names join in the order
        // inferenceCommonLogEvent, options, imageInfo.
        ProtoEncoders.finish(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("inferenceCommonLogEvent"), "options"),
                        "imageInfo"));
    }

    private CommonLogEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        CommonLog commonLog = (CommonLog) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
