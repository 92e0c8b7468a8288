/*
 * Handles one sign-in response on the coordinator's handler thread and reports the result to its
 * SignInHandler. The response's outer ConnectionResult is checked with T() first, then the
 * ConnectionResult inside the response's M() part. Only when both pass are the accessor and the
 * coordinator's scopes delivered as success. A failure at either level is forwarded as that
 * level's result, and the client is disconnected after any of the three outcomes.
 */
package app.signin;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import app.common.Preconditions;
import app.util.StringHelper;

import java.util.Set;

final class SignInResponseRunnable implements Runnable {
    final SignInCoordinator owner;
    final zak response;

    SignInResponseRunnable(SignInCoordinator owner, zak response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        SignInCoordinator coordinator = owner;
        zak signInResponse = response;

        ConnectionResult signInResult = signInResponse.L();
        if (signInResult.T()) {
            zav accountResponse = signInResponse.M();
            Preconditions.checkNotNull(accountResponse);
            ConnectionResult accountResult = accountResponse.M();
            if (accountResult.T()) {

                SignInCallbacks callbacks = coordinator.callbacks;
                SignInHandler handler = (SignInHandler) callbacks;

                com.google.android.gms.common.internal.e accountAccessor = accountResponse.L();
                Set<Scope> scopes;
                scopes = coordinator.scopes;
                handler.onSignInSucceeded(accountAccessor, scopes);
            } else {
                String valueOf = String.valueOf(accountResult);
                int length = valueOf.length();
                // The capacity of 48 is the length of the fixed prefix, plus the length of the
                // result's text.
                String message = StringHelper.concat(new StringBuilder(length + 48), "Sign-in succeeded with resolve account failure: ", valueOf);

                // A new Exception is passed so that the log carries a stack trace of where this
                // inconsistent response was handled.
                Log.wtf("SignInCoordinator", message, new Exception());
                SignInHandler handler = (SignInHandler) coordinator.callbacks;
                handler.onSignInFailed(accountResult);
            }
        } else {
            SignInCallbacks callbacks = coordinator.callbacks;
            SignInHandler handler = (SignInHandler) callbacks;
            handler.onSignInFailed(signInResult);
        }
        coordinator.client.disconnect();
    }
}
