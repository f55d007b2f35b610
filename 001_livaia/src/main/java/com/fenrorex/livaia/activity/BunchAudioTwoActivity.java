/*
 * Loads a server list of audio items for one category and shows it in a RecyclerView, keeping each
 * row's played and playing flags in step with a bound playback service. initData builds the
 * adapter over mData and calls requestData. When a valid response arrives, each item is converted
 * to the list bean type, the adapter is refreshed, and only then is BunchAudioPlayService bound.
 * On connection, the binder's current position and fid mark the matching row; onCompletion and
 * onActivityResult repeat that sync through updateCurrentPlayState. onDestroy disposes the
 * request, removes the callback and unbinds.
 */
package com.fenrorex.livaia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.adapter.NewestAdapter;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.response.BunchAudioTwoRes;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BunchAudioTwoActivity extends HeaderActivity {
    private Disposable mDisposable;
    private RecyclerView mRecyclerView;
    /**
     * The same list instance is handed to the adapter and passed whole to BunchProgramActivity;
     * rows are changed in place and the adapter is then notified.
     */
    private ArrayList<BunchAudioListRes.ListBean.MusicBean> mData;
    private NewestAdapter mBunchAudioTwoAdapter;
    private MyServiceConnection mServiceConnection;
    private IBunchAudioBinder mAudioBinder;
    private IAudioPlayCallback mAudioPlayCallback;

    /**
     * Lets onActivityResult recognise the return from BunchProgramActivity.
     */
    private static final int REQUEST_CODE_AUDIO = 100;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_bunch_audio_two;
    }

    @Override
    public void initData(Bundle bundle) {
        // id picks which category requestData fetches; name becomes the screen title.
        String id = getIntentData("id");
        String name = getIntentData("name");
        setTitle(name, false);
        mRecyclerView = findViewById(R.id.rc_bunch_audio_two_recyclerView);
        mData = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mBunchAudioTwoAdapter = new NewestAdapter(mContext, mData);
        mBunchAudioTwoAdapter.setOnItemClickCallback(new NewestAdapter.OnItemClickCallback() {
            @Override
            public void onClick(int position) {
                // position indexes mData directly, since the adapter renders this same list.
                BunchAudioListRes.ListBean.MusicBean musicBean = mData.get(position);
                //启动节目页面
                Intent intent = new Intent(mContext, BunchProgramActivity.class);
                intent.putExtra("img", musicBean.getImg());
                intent.putExtra("name", musicBean.getName());
                intent.putExtra("position", position);
                // The full list travels with the clicked position, so the next screen receives
                // every loaded item, not just the clicked one.
                intent.putExtra("audioItems", mData);
                // Started for a result so onActivityResult can resync the play state when the user
                // comes back.
                startActivityForResult(intent, REQUEST_CODE_AUDIO);
            }

            @Override
            public void onCheckChange(int position, boolean isChecked) {
                // The check state maps straight to start or pause on the bound service; no row
                // flags are changed here.
                if (isChecked) {
                    mAudioBinder.start();
                } else {
                    mAudioBinder.pause();
                }
            }
        });
        mRecyclerView.setAdapter(mBunchAudioTwoAdapter);
        requestData(id);
    }

    private void requestData(String id) {
        showLoading();
        // The device serial number is sent with the category id.
        String sn = Build.SERIAL;
        // Network work runs on the io scheduler and callbacks on the main thread, so mData and the
        // adapter are only touched on the UI thread.
        HttpApi.livaiaClassifyTwoLevelTwo(sn, id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BunchAudioTwoRes>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(BunchAudioTwoRes value) {
                // Only result "1" with a non-null list is used; anything else returns silently,
                // leaving the list empty while onComplete still hides the loading view.
                if (null == value || !value.getResult().equals("1") || null == value.getList()) return;
                List<BunchAudioTwoRes.ListBean.MusicBean> musicList = value.getList().getMusic();
                if (null == musicList) return;
                for (BunchAudioTwoRes.ListBean.MusicBean musicBean : musicList) {
                    // Each item is copied into the list bean type that the adapter and the program
                    // screen work with.
                    BunchAudioListRes.ListBean.MusicBean targetBean = getTargetBean(musicBean);
                    mData.add(targetBean);
                }
                mBunchAudioTwoAdapter.notifyDataSetChanged();
                //绑定服务
                mServiceConnection = new MyServiceConnection();
                Intent intent = new Intent(mContext, BunchAudioPlayService.class);
                bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // A host-resolution failure is reported as a network error; every other failure is
                // reported as a server error.
                if (null != e.getMessage() && e.getMessage().contains("Unable to resolve host")) {
                    UIUtils.showToast(mContext, getString(R.string.error_netword));
                } else {
                    UIUtils.showToast(mContext, getString(R.string.error_server));
                }
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");
            mAudioBinder = (IBunchAudioBinder) service;
            // The callback is kept in a field so onDestroy can remove this exact instance from the
            // binder.
            mAudioBinder.setCallback(mAudioPlayCallback = new IAudioPlayCallback() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onCompletion() {
                    // On completion, the service's current item is re-marked, passing true as its
                    // playing state.
                    updateCurrentPlayState(true);
                }

                @Override
                public void onUpdate() {

                }

                @Override
                public void onError(int what) {
                    UIUtils.showToast(mContext, getString(R.string.play_error));
                }
            });

            //获取是否正在播放
            boolean playing = mAudioBinder.isPlaying();
            int playingItemPosition = mAudioBinder.getPlayingItemPosition();
            String fid = mAudioBinder.getFid();
            // A position of -1, or one past the end of mData, cannot refer to a row here, so
            // nothing is marked.
            if (playingItemPosition == -1 || playingItemPosition >= mData.size()) {
                return;
            }
            // The position alone is not trusted: the row's fid must also equal the service's fid,
            // compared case-insensitively.
            if (null == fid || !fid.equalsIgnoreCase(mData.get(playingItemPosition).getFid()))
                return;
            // Other rows are not cleared here, because every row of a fresh load starts with both
            // flags false.
            mData.get(playingItemPosition).setPlayed(true);
            mData.get(playingItemPosition).setPlaying(playing);
            mBunchAudioTwoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_AUDIO) return;
        // The state may have changed on the program screen, so it is read again from the service.
        boolean playing = mAudioBinder.isPlaying();
        updateCurrentPlayState(playing);
    }

    /**
     * Marks at most one row, the service's current item, as played, with the given playing state,
     * after the same position and fid checks as onServiceConnected.
     */
    private void updateCurrentPlayState(boolean isPlaying) {
        int playingItemPosition = mAudioBinder.getPlayingItemPosition();
        String fid = mAudioBinder.getFid();
        if (playingItemPosition == -1 || playingItemPosition >= mData.size()) {
            return;
        }
        if (null == fid || !fid.equalsIgnoreCase(mData.get(playingItemPosition).getFid()))
            return;
        // All rows are cleared first, so only one row can show as played or playing afterwards.
        for (BunchAudioListRes.ListBean.MusicBean bean : mData) {
            bean.setPlaying(false);
            bean.setPlayed(false);
        }
        mData.get(playingItemPosition).setPlayed(true);
        mData.get(playingItemPosition).setPlaying(isPlaying);
        mBunchAudioTwoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh list bean with both flags false; the source's day value fills both createTime
     * and day.
     */
    private BunchAudioListRes.ListBean.MusicBean getTargetBean(BunchAudioTwoRes.ListBean.MusicBean musicBean) {
        BunchAudioListRes.ListBean.MusicBean bean = new BunchAudioListRes.ListBean.MusicBean();
        bean.setPlayed(false);
        bean.setPlaying(false);
        bean.setCdnurl(musicBean.getPlayUrl());
        bean.setCreateTime(musicBean.getDay());
        bean.setDay(musicBean.getDay());
        bean.setDesc(musicBean.getDesc());
        bean.setFid("");
        bean.setId(musicBean.getId());
        bean.setImg(musicBean.getImg());
        bean.setName(musicBean.getName());
        return bean;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending response from reaching this destroyed activity.
        if (null != mDisposable) {
            mDisposable.dispose();
        }
        // The connection is non-null only if onNext bound the service, so unbinding happens only
        // then; it is nulled afterwards.
        if (null != mServiceConnection) {
            if (null != mAudioBinder) mAudioBinder.removeCallback(mAudioPlayCallback);
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }
}
