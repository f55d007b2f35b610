package com.fenrorex.universal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.mvp.IPresenter;

/**
 * Stand-in for the maker's base activity library, which can't be had: it runs a screen's
 * lifecycle (component setup, the layout from initContextView, then initData) on FragmentActivity.
 */
public abstract class BaseActivity<P extends IPresenter> extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivityComponent(null);
        setContentView(initContextView(savedInstanceState));
        initData(savedInstanceState);
    }

    public abstract void setupActivityComponent(AppComponent appComponent);

    public abstract int initContextView(Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }
}
