/*
 * Runs one sign-in attempt at a time. signIn disconnects any previous client, builds a new
 * SignInClient from the shared ClientSettings, and either connects it or posts a failure when no
 * scopes are set. The coordinator is its own connection and failure listener: onConnected starts
 * sign-in and onConnectionFailed forwards the failure. Responses arrive on a binder thread and are
 * reposted to the handler as SignInResponseRunnable, which reads callbacks, scopes and client from
 * here.
 */
package app.signin;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.BinderThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.zak;

import app.api.Api;
import app.api.ClientSession;
import app.common.ClientSettings;
import app.os.AppHandler;
import app.signin.client.SignInClient;
import app.signin.client.SignInClientFactory;
import app.signin.client.SignInOptions;
import app.signin.internal.SignInResponseReceiver;

import java.util.Set;

public final class SignInCoordinator extends SignInResponseReceiver implements ClientSession.Callbacks, ClientSession.FailureListener {
    private static final Api.ClientBuilder<? extends SignInClient, SignInOptions> defaultClientFactory = SignInClientFactory.BUILDER;
    /**
     * Package-visible because the posted runnables read them; both stay null until signIn runs.
     */
    SignInClient client;
    SignInCallbacks callbacks;
    private final ClientSettings settings;
    private final Context context;
    private final Api.ClientBuilder<? extends SignInClient, SignInOptions> clientFactory;
    private final Handler handler;
    final Set<Scope> scopes;

    @WorkerThread
    public SignInCoordinator(Context context, AppHandler handler, @NonNull ClientSettings settings) {
        this.context = context;
        this.handler = handler;
        this.settings = settings;
        this.scopes = settings.getScopes();
        this.clientFactory = defaultClientFactory;
    }

    @Override
    @WorkerThread
    public final void onConnectionSuspended(int cause) {
        client.disconnect();
    }

    @Override
    @WorkerThread
    public final void onConnected() {
        // Passes this coordinator, a SignInResponseReceiver, to the client.
        client.startSignIn(this);
    }

    /**
     * callbacks must hold a SignInHandler, or the cast fails.
     */
    @Override
    @WorkerThread
    public final void onConnectionFailed(@NonNull ConnectionResult result) {
        ((SignInHandler) this.callbacks).onSignInFailed(result);
    }

    @BinderThread
    public final void onSignInResponse(zak response) {
        // Reposted so the response is handled on the handler's thread, not the binder thread that
        // delivered it.
        Handler handler = this.handler;
        SignInResponseRunnable runnable = new SignInResponseRunnable(this, response);
        handler.post(runnable);
    }

    @WorkerThread
    public final void signIn(SignInCallbacks signInCallbacks) {
        // The earlier client is disconnected first so that only one attempt is active.
        Api.Client previousClient = this.client;
        if (previousClient != null) {
            previousClient.disconnect();
        }
        ClientSettings clientSettings = this.settings;
        // The session id is this coordinator's identity hash, set on the shared settings before
        // the client is built from them.
        Integer sessionId = System.identityHashCode(this);
        clientSettings.setSessionId(sessionId);
        this.client = (SignInClient) this.clientFactory.buildClient(this.context, this.handler.getLooper(), this.settings, this.settings.getSignInOptions(), this, this);
        this.callbacks = signInCallbacks;
        // A null or empty scope set skips connecting entirely.
        if (this.scopes != null && !this.scopes.isEmpty()) {
            SignInClient newClient = this.client;
            newClient.connect();
        } else {
            // without scopes the failure is reported asynchronously
            ConnectFailedRunnable failure = new ConnectFailedRunnable(this);
            this.handler.post(failure);
        }
    }

    /**
     * Does nothing when signIn has never run.
     */
    public final void disconnect() {
        Api.Client currentClient = this.client;
        if (currentClient != null) {
            currentClient.disconnect();
        }
    }

}
