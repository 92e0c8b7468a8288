/*
 * Identifies a client connection by its API, options and tag, so equal keys find the same
 * connection, as ApiCallReporter does through getConnection. The hash is computed once from the
 * same three fields that equals compares, which keeps the two consistent.
 */
package app.signin;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import app.api.Api;
import app.common.EqualityHelper;

import java.util.Arrays;

public final class ApiKey<O extends Api.Options> {
    private final Api<O> api;
    @Nullable
    private final O options;
    @Nullable
    private final String tag;
    private final int hash;

    private ApiKey(Api<O> api, @Nullable O options, @Nullable String tag) {
        this.api = api;
        this.options = options;
        this.tag = tag;

        // The fields are final, so the hash is fixed at construction; Arrays.hashCode accepts null
        // options and a null tag.
        this.hash = Arrays.hashCode(new Object[]{api, options, tag});
    }

    @RecentlyNonNull
    public static <O extends Api.Options> ApiKey<O> of(@RecentlyNonNull Api<O> api, @Nullable O options, @Nullable String tag) {
        return new ApiKey<O>(api, options, tag);
    }

    @RecentlyNonNull
    public final String getApiName() {
        return api.getName();
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiKey)) {
            return false;
        }
        ApiKey<?> apiKey = (ApiKey<?>) o;
        // All three fields must match, the same three that feed the hash.
        if (EqualityHelper.equal(this.api, apiKey.api)) {
            if (EqualityHelper.equal(this.options, apiKey.options)) {
                if (EqualityHelper.equal(this.tag, apiKey.tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

}
