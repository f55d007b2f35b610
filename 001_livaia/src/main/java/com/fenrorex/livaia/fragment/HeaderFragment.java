package com.fenrorex.livaia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.livaia.activity.HeaderActivity;

/**
 * Base of the tab fragments: inflates getLayoutId(), then runs initData once the view exists.
 * Loading is shown through the host HeaderActivity's single dialog.
 */
public abstract class HeaderFragment extends Fragment {

    private View mRootView;
    /**
     * Kept from onAttach, so a request that ends after this fragment left its host can still hide
     * the host's loading dialog.
     */
    private HeaderActivity mHost;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHost = (HeaderActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
    }

    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void showLoading() {
        mHost.showLoading();
    }

    protected void hideLoading() {
        mHost.hideLoading();
    }
}
