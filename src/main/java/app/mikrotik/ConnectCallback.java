/*
 * Receives the outcome of a connection attempt: success, or error text.
 */
package app.mikrotik;

public interface ConnectCallback {
    void onSuccess();

    void onError(String errorMessage);
}
