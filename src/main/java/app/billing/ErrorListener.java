/*
 * Receives a billing response code and debug message; consumePurchase forwards restore errors
 * through it.
 */
package app.billing;

public interface ErrorListener 
{
    void onError(int responseCode, String debugMessage);
}
