package com.teltalio.customer.basemvp;

/**
 * Presenter contract: attach a model and a view, read the view, and destroy.
 */
public interface Presenter<M extends Model,V extends View>{
	public void registerModel(M model);
	public void registerView(V view);
	public V getView();
	public void destroy();
}
