/*
 * Callback through which a manage operation's outcome is reported as an integer.
 */
package com.torvivel.interfaces;

public interface ManageResponse {
public void manageResponse(int result);
}
