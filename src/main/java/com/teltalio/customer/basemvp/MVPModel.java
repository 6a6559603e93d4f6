/*
 * Model that loads data by tag and reports to a BeanListener.
 */
package com.teltalio.customer.basemvp;

import com.teltalio.bean.BeanListener;

public interface MVPModel extends Model{
	
	
	public Object getData(String TAG);
	
	public void setRequestListener(BeanListener beanListener);

}
