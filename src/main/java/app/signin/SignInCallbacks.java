/*
 * Declares no methods; holders of it are cast to SignInHandler to deliver sign-in results.
 */
package app.signin;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface SignInCallbacks {
}
