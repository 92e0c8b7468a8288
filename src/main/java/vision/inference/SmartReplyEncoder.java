/*
 * Singleton ObjectWriter for SmartReply that registers a five-name chain with ProtoEncoders.finish
 * at class load; encode casts its arguments to SmartReply and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class SmartReplyEncoder implements ObjectWriter<SmartReply> {
    static final SmartReplyEncoder INSTANCE = new SmartReplyEncoder();

    static {
        // Inside out, the names are inferenceCommonLogEvent, smartReplies, resultStatus,
        // suggestionsCount and blacklistErrorCode, with finish taking 5.
        ProtoEncoders.finish(5,
                FieldChain.append(4,
                FieldChain.append(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("inferenceCommonLogEvent"), "smartReplies"),
                        "resultStatus"),
                "suggestionsCount"), "blacklistErrorCode"));
    }

    private SmartReplyEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        SmartReply smartReply = (SmartReply) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
