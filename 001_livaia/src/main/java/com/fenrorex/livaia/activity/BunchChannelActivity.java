/*
 * Hosts a three-tab bottom navigation that swaps a newly created fragment into fl_content, binds
 * the audio play service, and shows server notices in a marquee. initData runs bindView,
 * bindListener and bindData in that order, so views exist before listeners are attached and before
 * the first tab is shown. The service connection only stores the binder; onDestroy uses it to stop
 * playback before unbinding. setTitleAlbumIcon is public so other code can show an image in the
 * title bar.
 */
package com.fenrorex.livaia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.fragment.BunchLikeFragment;
import com.fenrorex.livaia.fragment.BunchTypeFragment;
import com.fenrorex.livaia.fragment.HeaderFragment;
import com.fenrorex.livaia.fragment.NewestFragment;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RadikoNoticeRes;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.utils.GlideUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.livaia.view.MarqueeView;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BunchChannelActivity extends HeaderActivity implements View.OnClickListener {
    private TextView mNav_newest, mNav_like, mNav_type; //底部导航栏
    /**
     * Starts at 0, which matches no view id, so the first selectFragment call always goes through.
     */
    private int mCurrentSelectedId; //当前选中的是哪个Fragment
    private Disposable mDisposable;
    private MarqueeView mMarqueeView;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_bunch_channel;
    }

    @Override
    public void initData(Bundle bundle) {
        setTitle(false);
        bindView();
        bindListener();
        bindData();
    }

    private void bindView() {
        mNav_newest = findViewById(R.id.tv_nav_newest);
        mNav_like = findViewById(R.id.tv_nav_like);
        mNav_type = findViewById(R.id.tv_nav_type);
        mMarqueeView = findViewById(R.id.tv_marquee_title_text);
    }

    private void bindListener() {
        mNav_newest.setOnClickListener(this);
        mNav_like.setOnClickListener(this);
        mNav_type.setOnClickListener(this);
    }

    private void bindData() {
        mNav_newest.setSelected(true);
        // Marking the tab selected does not show anything; selectFragment is what puts the first
        // fragment in place.
        selectFragment(R.id.tv_nav_newest);
        //绑定服务
        Intent intent = new Intent(mContext, BunchAudioPlayService.class);
        // mServiceConnection is assigned by its field initializer when the activity is
        // constructed, so it is already non-null here even though it is declared further down.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        requestNoticeData();
    }

    /**
     * Makes the title icon visible and loads imgUrl into it, passing img_placeholder as the
     * placeholder drawable.
     */
    public void setTitleAlbumIcon(String imgUrl) {
        ImageView titleIcon = findViewById(R.id.iv_title_right_icon);
        titleIcon.setVisibility(View.VISIBLE);
        GlideUtil.loadImage(mContext, imgUrl, titleIcon, R.drawable.img_placeholder);
    }

    @Override
    public void onClick(View v) {
        // Each branch leaves exactly one tab selected; an unknown id changes no selection, and
        // getFragment then returns null.
        int viewId = v.getId();
        if (viewId == R.id.tv_nav_newest) {
            mNav_newest.setSelected(true);
            mNav_like.setSelected(false);
            mNav_type.setSelected(false);
        } else if (viewId == R.id.tv_nav_like) {
            mNav_newest.setSelected(false);
            mNav_like.setSelected(true);
            mNav_type.setSelected(false);
        } else if (viewId == R.id.tv_nav_type) {
            mNav_newest.setSelected(false);
            mNav_like.setSelected(false);
            mNav_type.setSelected(true);
        }
        selectFragment(viewId);
    }

    private void selectFragment(int id) {
        // A repeated tap on the current tab returns here, so its fragment is not rebuilt.
        if (mCurrentSelectedId == id) return;
        HeaderFragment fragment = getFragment(id);
        if (null != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A new instance replaces the old fragment each time, so a tab's fragment state is not
            // kept across switches.
            transaction.replace(R.id.fl_content, fragment).commit();
            mCurrentSelectedId = id;
        }
    }

    private HeaderFragment getFragment(int id) {
        HeaderFragment fragment = null;
        if (id == R.id.tv_nav_newest) {
            fragment = new NewestFragment();
        } else if (id == R.id.tv_nav_like) {
            fragment = new BunchLikeFragment();
        } else if (id == R.id.tv_nav_type) {
            fragment = new BunchTypeFragment();
        }
        return fragment;
    }

    /**
     * Null until onServiceConnected runs, which is why onDestroy checks it.
     */
    private IBunchAudioBinder mAudioBinder;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");
            mAudioBinder = (IBunchAudioBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");
        }
    };

    private void requestNoticeData() {
        // The request runs on the io scheduler and is observed on the main thread, so the marquee
        // is updated on the UI thread.
        HttpApi.radikoNotice("user@notice.example")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RadikoNoticeRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RadikoNoticeRes value) {
                        // Only a success value of 1 is used; otherwise the marquee keeps its
                        // current content.
                        if (null == value || value.getSuccess() != 1) return;
                        List<RadikoNoticeRes.NewslistBean> newslist = value.getNewslist();
                        StringBuilder sb = new StringBuilder();
                        // Contents are joined with no separator; for example, notices "A" and "B"
                        // give "AB". An empty result leaves the marquee unchanged.
                        for (RadikoNoticeRes.NewslistBean bean : newslist) {
                            sb.append(bean.getContent());
                        }
                        if (!sb.toString().equals("")) {
                            mMarqueeView.setContent(sb.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if the service has connected; otherwise there is no binder to
        // call.
        if (null != mAudioBinder) {
            mAudioBinder.stop();
        }
        // Unbinding is unconditional because bindData always calls bindService during initData.
        unbindService(mServiceConnection);
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }
}
