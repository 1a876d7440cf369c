/*
 * Receives log lines and the final OAID string from OAIDHelper.
 */
package com.prisania.chineseacademy;

public interface GetOAIDCallback {
    void LogCallback(final String log);
    void OnGetResult(final String oaid);
}
