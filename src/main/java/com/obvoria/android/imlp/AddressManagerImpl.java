/*
 * Declares three callbacks, each acting on one address item given by an int: delete, set as
 * default, edit.
 */
package com.obvoria.android.imlp;

public interface AddressManagerImpl {
	public void addressDelete(int item);

	public void setAddressDefault(int item);
	
	public void addressEdit(int item);
}
