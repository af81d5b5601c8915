/*
 * Keeps only the payload taken from the PurchaseRequest given at construction.
 */
package app.billing;

public class PurchaseDetails 
{
    private final String payload;

    public PurchaseDetails(PurchaseRequest request) 
    {
        this.payload = request.payload;
    }
}
