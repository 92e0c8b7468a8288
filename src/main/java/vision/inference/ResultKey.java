/*
 * Final class declaring only equals and hashCode overrides, with no fields.
 */
package vision.inference;

import androidx.annotation.Nullable;

public final class ResultKey {
    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
