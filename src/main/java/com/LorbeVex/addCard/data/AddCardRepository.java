package com.LorbeVex.addCard.data;

import android.content.Context;

import com.LorbeVex.AppController;

public class AddCardRepository {

    /**
     * The constructor only calls getPreferenceStore and keeps no fields.
     */
    public AddCardRepository(Context context) {
        AppController.getInstance().getPreferenceStore();
    }
}
