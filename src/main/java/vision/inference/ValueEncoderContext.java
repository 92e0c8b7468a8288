/*
 * Single-use value writer for one field. reset sets the field name and escape flag and clears the
 * written flag. One writeString or writeBoolean call then forwards to the ObjectEncoderImpl, and
 * any further call throws EncodeException until the next reset.
 */
package vision.inference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import serialization.EncodeException;
import serialization.FieldName;
import serialization.ValueWriter;

final class ValueEncoderContext implements ValueWriter {
    private boolean dontEscape = false;
    private FieldName field;
    private final ObjectEncoderImpl objectEncoder;
    private boolean valueWritten = false;

    ValueEncoderContext(ObjectEncoderImpl objectEncoderImpl) {
        this.objectEncoder = objectEncoderImpl;
    }

    @Override
    @NonNull
    public final ValueWriter writeString(@Nullable String value) throws IOException {
        // valueWritten is set before delegating, so a write that throws still blocks a second
        // value until reset.
        if (!this.valueWritten) {
            this.valueWritten = true;
            this.objectEncoder.writeStringField(this.field, value, this.dontEscape);
            return this;
        }
        throw new EncodeException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    @NonNull
    public final ValueWriter writeBoolean(boolean value) throws IOException {
        if (!this.valueWritten) {
            this.valueWritten = true;
            // Booleans are written as int fields, with true as 1 and false as 0.
            this.objectEncoder.writeIntField(this.field, value ? 1 : 0, this.dontEscape);
            return this;
        }
        throw new EncodeException("Cannot encode a second value in the ValueEncoderContext");
    }

    final void reset(FieldName fieldName, boolean dontEscape) {
        this.valueWritten = false;
        this.field = fieldName;
        this.dontEscape = dontEscape;
    }
}
