/*
 * Stand-in for the MSA OAID SDK (no registry serves it): the supplier of the device's OAID.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
	String getOAID();
}
