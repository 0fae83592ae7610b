// Stand-in for the MSA OAID SDK (miitmdid), which no registry serves: the device is not supported, so no id is given.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();
    String getOAID();
    String getVAID();
    String getAAID();
    void shutDown();
}
