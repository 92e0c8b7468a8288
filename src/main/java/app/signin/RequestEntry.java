/*
 * Holds, in final fields, an operation together with an int code and an ApiWrapper listener.
 */
package app.signin;

import app.api.ApiWrapper;

public final class RequestEntry {
    public final BaseOperation operation;
    public final int code;
    public final ApiWrapper<?> listener;

    public RequestEntry (PendingOperation op, int c, ApiWrapper<?> l) {
        operation = op;
        code = c;
        listener = l;
    }
}
