/*
 * Fragment that lists car models with their fares, driven by a presenter supplied from outside
 * through setPresenter. On each resume it checks connectivity and then either asks the presenter
 * to fetch fares or opens the network error screen. The presenter answers by calling showLoading
 * and showModels. The calculation type travels in the fragment arguments and is passed on to the
 * list adapter.
 */
package com.LorbeVex.fare;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.adapter.FareAdapter;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.UiUtils;

import java.util.ArrayList;

public class FareFragment extends Fragment implements FareView, View.OnClickListener {

    private FarePresenter presenter;
    private Dialog progressDialog;
    private ListView carList;
    private ImageView backButton;
    int calcType;
    FareAdapter adapter;

    /**
     * The type is kept in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static FareFragment newInstance(int fareCalcType) {
        Bundle args = new Bundle();
        FareFragment fragment = new FareFragment();
        args.putInt("fr_cal_ty", fareCalcType);
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void showLoading(boolean state) {
        // Presenter callbacks can arrive after the fragment has been detached, when getContext()
        // would be null.
        if (!isAdded())
            return;
        if (state) {
            // One dialog is created lazily and reused for every later show.
            if (progressDialog == null)
                progressDialog = UiUtils.createProgressDialog(getContext());
            progressDialog.show();
        } else {
            // Dismissing only happens if a dialog was ever created.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void showModels(ArrayList<GetCoreResponse.ModelDetails> models) {
        // Each call builds a fresh adapter, which replaces any list shown by an earlier fetch.
        adapter = new FareAdapter(this,models,calcType);
        carList.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_fare, container, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back){
            getActivity().onBackPressed();
        }
    }

    public void showNetworkError() {
        NetWorkErrorActivity.launch(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each run of onResume restarts the fare fetch while connected. Otherwise the network error
        // screen opens and the presenter is not started.
        if (AppController.isNetworkConnected(getActivity())) {
            if (presenter != null)
                presenter.start();
        } else {
            showNetworkError();
        }
    }

    @Override
    public void setPresenter(FarePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        carList = (ListView) view.findViewById(R.id.lv_carlist);
        // Read here, before onResume starts a fetch, so calcType is set by the time showModels
        // runs.
        calcType = getArguments().getInt("fr_cal_ty");
        setClickListeners();
    }
}
