/*
 * Callback through which a login outcome is reported as an integer.
 */
package com.torvivel.interfaces;

public interface LoginResponse {
    public void loginResponse(int result);
}
