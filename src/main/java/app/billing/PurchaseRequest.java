package app.billing;

import androidx.annotation.NonNull;

/**
 * Custom user data in purchase
 */
public class PurchaseRequest 
{
    public String productId;

    // Custom payload:
    @Deprecated
    public String payload;
    
    // App content data for the purchase popup:
    public Object popup;

    // Request status:
    public int status = 0;
    
    // Processing error message can contain details:
    public String errorMessage;

    /**
     * Leaves out status and prints payload even though it is deprecated.
     */
    @NonNull
    @Override
    public String toString() 
    {
        return "{"
                + "productId=" + productId
                + ", payload=" + payload
                + ", popup=" + popup
                + ", errorMessage=" + errorMessage
                + "}";
    }
}
