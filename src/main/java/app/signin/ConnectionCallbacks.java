/*
 * Callbacks for a connection becoming available or being suspended, with the suspension cause as
 * an int.
 */
package app.signin;

public interface ConnectionCallbacks {
    void onConnected();
    void onConnectionSuspended(int cause);
}
