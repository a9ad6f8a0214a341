/*
 * Shows the add-card layout with a back button that finishes the hosting activity.
 * AddCardPresenterImpl injects itself through setPresenter, and onResume calls start on it each
 * time the fragment resumes. AddCardActivity sets the presenter before it attaches the fragment.
 */
package com.LorbeVex.addCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.LorbeVex.R;

public class AddCardFragment extends Fragment
        implements AddCardPresenter, View.OnClickListener {

    private AddCardView presenter;
    private ImageView backButton;

    public static AddCardFragment newInstance() {
        return new AddCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_add_card, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                getActivity().finish();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter stays null if setPresenter was never called, and start is skipped in that case.
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void setPresenter(AddCardView view) {
        this.presenter = view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        backButton = view.findViewById(R.id.iv_back);
        // The fragment is its own click listener, and onClick switches on the view id.
        backButton.setOnClickListener(this);
    }
}
