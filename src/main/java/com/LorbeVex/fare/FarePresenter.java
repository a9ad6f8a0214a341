/*
 * Presenter contract for the fare list, adding nothing to BasePresenter.
 */
package com.LorbeVex.fare;

import com.LorbeVex.BasePresenter;

public interface FarePresenter extends BasePresenter {
}
