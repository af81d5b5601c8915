/*
 * Callback for the row count or status code of an async update.
 */
package com.hv.galsarel.proto.data;

public interface UpdateListener {
    void onUpdate(int updated);
}
