/*
 * Empty marker type that bounds the model parameter of presenters.
 */
package com.teltalio.customer.basemvp;

public interface Model{
	
}
