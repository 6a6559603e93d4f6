/*
 * Factory contract that builds the model, view and presenter for one screen.
 */
package com.teltalio.customer.basemvp;

public interface BaseMvp<M extends Model, V extends View, P extends BasePresenter> {
    // 创建M
    public M createModel();

    // 创建V
    public V createView();

    // 创建P
    public P createPresenter();
}
