/*
 * Singleton ObjectWriter for LogEventStats with a private constructor; its static block hands
 * ProtoEncoders.finish a three-name chain, and encode casts to LogEventStats and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class LogEventStatsEncoder implements ObjectWriter<LogEventStats> {
    static final LogEventStatsEncoder INSTANCE = new LogEventStatsEncoder();

    static {
        // logEventKey is appended first, then eventCount, then inferenceDurationStats.
        ProtoEncoders.finish(3,
                FieldChain.append(2, FieldChain.append(1, FieldName.of("logEventKey"), "eventCount"),
                        "inferenceDurationStats"));
    }

    private LogEventStatsEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        LogEventStats logEventStats = (LogEventStats) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
