/*
 * Singleton ObjectWriter for ModelInfo that registers nine field names with ProtoEncoders.finish
 * when the class loads; encode casts its arguments to ModelInfo and WriterContext.
 */
package vision.inference;

import app.flutter.channel.FieldChain;
import app.flutter.channel.ProtoEncoders;

import java.io.IOException;

import serialization.FieldName;
import serialization.ObjectWriter;
import serialization.WriterContext;

final class ModelInfoEncoder implements ObjectWriter<ModelInfo> {
    static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();

    static {
        // Read the nesting inside out: name, version, source, uri, hash, modelType, size,
        // hasLabelMap, isManifestModel, with each append adding one name and finish closing with
        // 9.
        ProtoEncoders.finish(9,
                FieldChain.append(8,
                FieldChain.append(7,
                FieldChain.append(6,
                FieldChain.append(5,
                FieldChain.append(4,
                FieldChain.append(3, FieldChain.append(2, FieldChain.append(1, FieldName.of("name"), "version"),
                        "source"), "uri"), "hash"),
                "modelType"), "size"), "hasLabelMap"), "isManifestModel"));
    }

    private ModelInfoEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ModelInfo modelInfo = (ModelInfo) obj;
        WriterContext context = (WriterContext) obj2;
        throw null;
    }
}
