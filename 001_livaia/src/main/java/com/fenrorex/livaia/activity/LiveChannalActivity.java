/*
 * Hosts the main two-tab screen: a header user icon opens UserInfoActivity, two nav labels swap a
 * LiveFragment and an AreaFragment in R.id.fl_content, and a marquee shows notices fetched for the
 * logged-in user. initData runs bindView, bindListener and bindData in that order, because the
 * listeners and the data need the views found first. bindData also binds RadikoAudioPlayService
 * and keeps its binder in mAudioBinder once it connects. onDestroy stops playback through that
 * binder, disposes the notice request and unbinds the service.
 */
package com.fenrorex.livaia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.fragment.AreaFragment;
import com.fenrorex.livaia.fragment.HeaderFragment;
import com.fenrorex.livaia.fragment.LiveFragment;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.response.RadikoNoticeRes;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.LoginResUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.livaia.view.MarqueeView;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LiveChannalActivity extends HeaderActivity implements View.OnClickListener {

    private TextView mNav_like, mNav_area;
    /**
     * Resource id of the nav label whose fragment is shown. It starts at 0 and is set only after a
     * replace is committed, so selectFragment can skip a repeat tap.
     */
    private int mCurrentSelectedId;
    /**
     * Index 0 holds the LiveFragment for tv_nav_like and index 1 the AreaFragment for tv_nav_area.
     * getFragment depends on this order, and the same two instances are reused on every switch.
     */
    private List<HeaderFragment> fragmentList;
    private MarqueeView mMarqueeView;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_live_channal;
    }

    @Override
    public void initData(Bundle bundle) {
        setTitleRight(R.drawable.user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(UserInfoActivity.class, false);
            }
        });

        bindView();
        bindListener();
        bindData();
    }

    private void bindView() {
        mNav_like = (TextView) findViewById(R.id.tv_nav_like);
        mNav_area = (TextView) findViewById(R.id.tv_nav_area);
        mMarqueeView= (MarqueeView)findViewById(R.id.tv_marquee_title_text);
    }


    private void bindListener() {
        mNav_like.setOnClickListener(this);
        mNav_area.setOnClickListener(this);
    }

    private void bindData() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new LiveFragment());
        fragmentList.add(new AreaFragment());

        mNav_like.setSelected(true);
        selectFragment(R.id.tv_nav_like);

        //初始化Service
        Intent intent = new Intent(getIntent());
        // The copy of the launching intent carries its extras along, and setClass points it at the
        // playback service. BIND_AUTO_CREATE creates the service if it is not already running.
        intent.setClass(mContext, RadikoAudioPlayService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        requestNoticeData();
    }

    /**
     * Holds the notice subscription so that onDestroy can dispose it.
     */
    private Disposable mDisposable;
    //获取通知
    private void requestNoticeData() {
        LoginRes loginRes = LoginResUtil.getLoginRes(mContext);
        HttpApi.radikoNotice(loginRes.getUsername())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RadikoNoticeRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RadikoNoticeRes value) {
                        // Only a response with success 1 is used. Every item's content is appended
                        // with no separator, and an empty result leaves the marquee's current text
                        // as it is.
                        if (null != value
                                && value.getSuccess() == 1) {
                            List<RadikoNoticeRes.NewslistBean> newslist = value.getNewslist();
                            StringBuilder sb = new StringBuilder();
                            for (RadikoNoticeRes.NewslistBean bean : newslist) {
                                sb.append(bean.getContent());
                            }
                            if (!sb.toString().equals("")) {
                                mMarqueeView.setContent(sb.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A message containing "Unable to resolve host" is treated as no network.
                        // Any other failure, including one with no message, gets the server error
                        // toast.
                        if (null != e.getMessage() && e.getMessage().contains("Unable to resolve host")) {
                            UIUtils.showToast(mContext, getString(R.string.error_netword));
                        } else {
                            UIUtils.showToast(mContext, getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Null until onServiceConnected casts the service's binder to it. onServiceDisconnected leaves
     * the last value in place.
     */
    private IRadikoAudioBinder mAudioBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");
            mAudioBinder = (IRadikoAudioBinder) service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");

        }
    };

    @Override
    public void onClick(View v) {
        // Both labels' selected state is set before switching, so the highlight follows the tap
        // even when selectFragment returns early for the tab already shown. Taps on any other view
        // are ignored.
        int id = v.getId();
        if (id == R.id.tv_nav_like) {
            mNav_like.setSelected(true);
            mNav_area.setSelected(false);
            selectFragment(id);
        } else if (id == R.id.tv_nav_area) {
            mNav_like.setSelected(false);
            mNav_area.setSelected(true);
            selectFragment(id);
        }
    }

    private void selectFragment(int id) {
        // Returning here avoids replacing a fragment with itself when the current tab is tapped
        // again.
        if (mCurrentSelectedId == id) {
            return;
        }
        HeaderFragment fragment = getFragment(id);
        if (null != fragment) {
            // replace removes whatever fragment sits in fl_content. mCurrentSelectedId changes
            // only after commit, so an id with no fragment leaves the current tab untouched.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
            mCurrentSelectedId = id;
        }
    }

    /**
     * Maps a nav label id to its fragment by list position and returns null for any other id.
     */
    private HeaderFragment getFragment(int id) {
        HeaderFragment fragment = null;
        if (id == R.id.tv_nav_like) {
            fragment = fragmentList.get(0);
        } else if (id == R.id.tv_nav_area) {
            fragment = fragmentList.get(1);

        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the service may not have connected yet
        if (null != mAudioBinder) {
            mAudioBinder.stop();
        }
        // Disposing the notice request keeps onNext from writing into the marquee after the
        // activity is gone.
        if(null!=mDisposable){
            mDisposable.dispose();
        }
        unbindService(mServiceConnection);
    }
}
