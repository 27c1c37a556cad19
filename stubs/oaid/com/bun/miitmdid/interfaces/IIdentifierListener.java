/*
 * Stand-in for the MSA OAID SDK (no registry serves it): the listener that receives the ids.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
	void OnSupport(boolean isSupport, IdSupplier supplier);
}
