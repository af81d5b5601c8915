/*
 * Carries one success flag for a report reply; toString prints it as {success=true} or
 * {success=false}.
 */
package com.hv.galsarel.data.api.responses;

public class SendReportResponse {
    public boolean success;

    @Override
    public String toString() {
        return "{" +
                "success=" + success +
                '}';
    }
}
