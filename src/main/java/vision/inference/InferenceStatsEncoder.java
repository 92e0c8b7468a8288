/*
 * Singleton ObjectWriter for InferenceStats; loading the class registers a three-name chain
 * through ProtoEncoders.finish, and encode casts its arguments to InferenceStats and
 * WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class InferenceStatsEncoder implements ObjectWriter<InferenceStats> {
    static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();

    static {
        // Chain order from the innermost call out: logEventKey, eventCount,
        // inferenceDurationStats.
        ProtoEncoders.finish(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("logEventKey"), "eventCount"),
                        "inferenceDurationStats"));
    }

    private InferenceStatsEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        InferenceStats inferenceStats = (InferenceStats) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
