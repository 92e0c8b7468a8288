/*
 * Reports a sign-in failure to the coordinator's callbacks with a ConnectionResult built from code
 * 4; SignInCoordinator posts it to its handler when no scopes are requested.
 */
package app.signin;

import com.google.android.gms.common.ConnectionResult;

final class ConnectFailedRunnable implements Runnable {
    final SignInCoordinator owner;

    ConnectFailedRunnable(SignInCoordinator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SignInCoordinator coordinator = owner;
        SignInCallbacks callbacks = coordinator.callbacks;
        ConnectionResult result = new ConnectionResult(4);
        ((SignInHandler) callbacks).onSignInFailed(result);
    }
}
