/*
 * Presenter contract with one start hook that a view calls to begin work.
 */
package com.LorbeVex;

public interface BasePresenter {

    void start();

}
