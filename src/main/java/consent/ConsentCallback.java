/*
 * Receives the result of a consent-information update, success or error.
 */
package consent;

public interface ConsentCallback {
    void onSuccess();
    void onError();
}
