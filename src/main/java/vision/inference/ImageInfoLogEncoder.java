/*
 * Singleton ObjectWriter for ImageInfoLog whose static block passes a three-name chain to
 * ProtoEncoders.finish; encode casts its arguments to ImageInfoLog and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class ImageInfoLogEncoder implements ObjectWriter<ImageInfoLog> {
    static final ImageInfoLogEncoder INSTANCE = new ImageInfoLogEncoder();

    static {
        // Names are added inferenceCommonLogEvent first, then options, then imageInfo, since each
        // append wraps the earlier chain.
        ProtoEncoders.finish(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("inferenceCommonLogEvent"), "options"),
                        "imageInfo"));
    }

    private ImageInfoLogEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ImageInfoLog imageInfoLog = (ImageInfoLog) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
