/*
 * Base for operations that report, for a given connection, the Features they need (possibly null)
 * and whether that connection supports them; the id is passed on to BaseOperation.
 */
package app.signin;

import androidx.annotation.Nullable;

import com.google.android.gms.common.Feature;

public abstract class ApiOperation extends BaseOperation {
    public ApiOperation(int operationId) {
        super(operationId);
    }

    @Nullable
    public abstract Feature[] getFeatures(ClientConnection<?> clientConnection);

    public abstract boolean isSupported(ClientConnection<?> clientConnection);
}
