/*
 * Sends Payloads over transports for one fixed destination. The constructor initializes
 * TransportHost, opens a TransportSource and wraps it in a proto provider, plus a JSON provider
 * only if the destination lists json. send chooses a provider by the config's format and hands it
 * the event from buildPayload.
 */
package vision.inference;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.media.Provider;
import runtime.TransportHost;
import transport.EncodingType;
import transport.EventSink;
import transport.TransportEvent;
import transport.TransportSource;

public final class DataTransportSender implements PayloadSender {
    private final SenderConfig config;
    @Nullable
    private Provider jsonTransport;
    private final Provider protoTransport;

    public DataTransportSender(Context context, SenderConfig senderConfig) {
        this.config = senderConfig;
        com.google.android.datatransport.cct.a_2 destination = com.google.android.datatransport.cct.a_2.e_3;
        TransportHost.initialize(context);
        TransportSource transport = TransportHost.getInstance().newSource(destination);
        // Without json support, jsonTransport stays null, so send drops format-0 payloads without
        // error.
        if (destination.e().contains(EncodingType.of("json"))) {
            this.jsonTransport = new Provider(new JsonTransport(transport));
        }
        this.protoTransport = new Provider(new ProtoTransport(transport));
    }

    @VisibleForTesting
    static TransportEvent<byte[]> buildPayload(SenderConfig senderConfig, Payload payload) {
        int format = senderConfig.getFormat();
        // A nonzero payload type gives a non-default event and zero gives a default one, both
        // holding toBytes at the config's format; for example, type 2 with format 1 yields a
        // non-default event of format-1 bytes.
        if (payload.getType() != 0) {
            return TransportEvent.ofNonDefault(payload.toBytes(format));
        }
        return TransportEvent.ofDefault(payload.toBytes(format));
    }

    @Override
    public final void send(Payload payload) {
        SenderConfig senderConfig = this.config;
        // Format 0 goes through the JSON transport, which only exists when the destination supports JSON.
        if (senderConfig.getFormat() == 0) {
            Provider provider = this.jsonTransport;
            if (provider != null) {
                ((EventSink) provider.get()).send(buildPayload(senderConfig, payload));
                return;
            }
            return;
        }
        ((EventSink) this.protoTransport.get()).send(buildPayload(senderConfig, payload));
    }
}
