// Stand-in for the MSA OAID SDK (miitmdid), which no registry serves: the device is not supported, so no id is given.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
