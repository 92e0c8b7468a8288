/*
 * Records the outcome of one API call when its Task completes and hands it to the ApiClient for
 * reporting. create takes the start time, but only while the client has reporting enabled;
 * otherwise it returns null and the caller attaches no listener. onComplete checks that flag again
 * and looks up the live connection for the stored ApiKey. It goes on only when that connection's
 * client is a com.google.android.gms.common.internal.b, then maps the task's state to a status and
 * result and passes a MethodInvocation to reportMethodInvocation.
 */
package app.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.MethodInvocation;

import app.api.StatusException;
import app.common.ReportingConfig;
import app.tasks.CompletionListener;
import app.tasks.Task;

final class ApiCallReporter<T> implements CompletionListener<T> {
    private final ApiClient apiClient;
    private final int apiVersion;
    private final ApiKey<?> apiKey;
    private final long startTime;

    ApiCallReporter(ApiClient apiClient, int apiVersion, ApiKey apiKey, long startTime) {
        this.apiClient = apiClient;
        this.apiVersion = apiVersion;
        this.apiKey = apiKey;
        this.startTime = startTime;
    }

    /**
     * Callers must null-check the result before registering it as a listener.
     */
    @Nullable
    static <T> ApiCallReporter<T> create(ApiClient apiClient, int apiVersion, ApiKey<?> apiKey) {

        if (!apiClient.isReportingEnabled()) {
            return null;
        }

        ReportingConfig.getInstance();
        return new ApiCallReporter<>(apiClient, apiVersion, apiKey, System.currentTimeMillis());
    }

    @WorkerThread
    @Override
    public final void onComplete(@NonNull Task task) {
        ApiClient client = this.apiClient;
        // Reporting may be switched off between create and completion, and nothing is reported
        // then.
        if (!client.isReportingEnabled()) {
            return;
        }
        ReportingConfig.getInstance();
        ClientConnection<?> connection = client.getConnection(apiKey);
        if (connection == null) {
            return;
        }
        Object connectedClient = connection.getClient();
        if (!(connectedClient instanceof com.google.android.gms.common.internal.b)) {
            return;
        }
        com.google.android.gms.common.internal.b baseGmsClient = (com.google.android.gms.common.internal.b) connectedClient;
        // A start time of zero or less puts zero in both timestamps rather than reporting a span.
        boolean hasStartTime = startTime > 0;
        int id = apiVersion;
        int statusCode = 0;
        int errorCode = 0;
        int errorResult = -1;
        int methodName = baseGmsClient.u();
        int errorCode_ = -1;
        // Success gives status 0 and result 0, and a cancel gives 100 with result -1. A
        // StatusException gives status.M() as the status and connectionResult.L() as the result,
        // or -1 when there is no ConnectionResult. Any other exception gives 101 with result -1.
        if (task.isSuccessful()) {
            statusCode = 0;
            errorResult = 0;
        } else {
            // 100: canceled, 101: failed without a status
            if (task.isCanceled()) {
                statusCode = 100;
            } else {
                Exception exception = task.getException();
                if (exception instanceof StatusException) {
                    StatusException statusException = (StatusException) exception;
                    Status status = statusException.getStatus();
                    errorCode = status.M();
                    ConnectionResult connectionResult = status.L();
                    if (connectionResult != null) {
                        errorCode_ = connectionResult.L();
                    }
                    errorResult = errorCode_;
                    statusCode = errorCode;
                } else {
                    statusCode = 101;
                }
            }
        }
        // Example: created at 1000 ms and completed at 1450 ms, the report spans 1000 to 1450.
        long beginTime;
        long endTime;
        if (hasStartTime) {
            endTime = System.currentTimeMillis();
            beginTime = this.startTime;
        } else {
            beginTime = 0L;
            endTime = 0L;
        }
        MethodInvocation methodInvocation = new MethodInvocation(id, statusCode, errorResult, beginTime, endTime, null, null, methodName);
        client.reportMethodInvocation(methodInvocation, 0, 5000, 100);
    }
}
