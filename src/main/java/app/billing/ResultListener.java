package app.billing;

/**
 * Callback for a verification result.
 */
public interface ResultListener 
{
    /**
     * result carries no nullness mark, so check it before use.
     */
    void onResult(VerificationResult result);
}
