/*
 * Abstract base whose equals, hashCode and toString are final, so subclasses cannot override them.
 */
package app.model;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import objects.EqualityHelper;

import java.util.Arrays;
import java.util.EnumMap;

import fields.ModelField;
import strings.ToStringBuilder;
import strings.ToStringFactory;

public abstract class ModelBase {
    static {
        new EnumMap(ModelField.class);
        new EnumMap(ModelField.class);
    }

    public ModelBase() {
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        // Any argument that is not a ModelBase, null included, is unequal; for two ModelBase
        // objects the result depends only on EqualityHelper comparing nulls, not on either
        // object's state.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ModelBase)) {
            return false;
        } else {
            ModelBase base = (ModelBase) obj;
            if (EqualityHelper.equal(null, null) && EqualityHelper.equal(null, null) && EqualityHelper.equal(null, null)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array of three nulls, so every instance returns the same value, 29791.
        return Arrays.hashCode(new Object[]{null, null, null});
    }

    @Override
    @RecentlyNonNull
    public final String toString() {
        // Only the three labels are added; no field values reach the builder.
        ToStringBuilder builder = ToStringFactory.newBuilder();
        builder.add("modelName");
        builder.add("baseModel");
        builder.add("modelType");
        return builder.toString();
    }
}
