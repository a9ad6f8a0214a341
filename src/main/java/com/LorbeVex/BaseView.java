/*
 * View contract through which a presenter of type T registers itself with its view.
 */
package com.LorbeVex;

public interface BaseView<T>    {

    void setPresenter(T presenter);

}
