/*
 * Carries one success flag for a review reply, printed by toString in the form {success=value}.
 */
package com.hv.galsarel.data.api.responses;

public class SendReviewResponse {
    public boolean success;

    @Override
    public String toString() {
        return "{" +
                "success=" + success +
                '}';
    }
}
