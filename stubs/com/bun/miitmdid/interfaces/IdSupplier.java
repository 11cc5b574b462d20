// Stand-in for the MSA device id SDK (id supplier); not the vendor's code.
package com.bun.miitmdid.interfaces;

/** Gives the device's ids. */
public interface IdSupplier {

    /** The open anonymous device id, or null/"" when there is none. */
    String getOAID();
}
