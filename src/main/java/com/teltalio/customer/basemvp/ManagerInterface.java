/*
 * Callback through which BaseMVPManger pushes a tag and a payload.
 */
package com.teltalio.customer.basemvp;

public interface ManagerInterface {
	public void noticeView(String TAG,Object o);
}
