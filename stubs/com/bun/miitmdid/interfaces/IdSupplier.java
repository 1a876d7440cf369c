/*
 * Plain stand-in for the MSA identifier SDK's IdSupplier: the ids a device gives.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
