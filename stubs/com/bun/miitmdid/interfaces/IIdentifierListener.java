/*
 * Plain stand-in for the MSA identifier SDK's IIdentifierListener: receives the device's ids.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
