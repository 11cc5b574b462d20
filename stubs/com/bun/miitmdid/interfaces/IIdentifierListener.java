// Stand-in for the MSA device id SDK (identifier listener); not the vendor's code.
package com.bun.miitmdid.interfaces;

/** Told whether the device supports the id service, with the supplier of its ids. */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
