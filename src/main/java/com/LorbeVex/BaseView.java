package com.LorbeVex;

public interface BaseView<T>    {

    void attachPresenter(T presenter);

}
