/*
 * Loads the newest audio items over HTTP into a list and keeps each row's played and playing flags
 * in step with the bound audio play service. initData builds the RecyclerView and adapter over the
 * shared mDatas list and starts the request. A successful response appends the items and only then
 * binds the service, so the list is already filled when onServiceConnected indexes it by the
 * service's playing position. Row clicks open the program screen for a result, and the check
 * toggle starts or pauses the binder. onActivityResult and the completion callback refresh the row
 * flags, and onDestroyView cancels the request, removes the callback and unbinds.
 */
package com.fenrorex.livaia.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchChannelActivity;
import com.fenrorex.livaia.activity.BunchProgramActivity;
import com.fenrorex.livaia.adapter.NewestAdapter;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.utils.EmptyUtils;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewestFragment extends HeaderFragment{

    private RecyclerView mRecyclerView;
    private NewestAdapter mNewestAdapter;
    /**
     * The same list instance is handed to the adapter, so changes here show up after
     * notifyDataSetChanged, and the click and play-state code index it by adapter position.
     */
    private ArrayList<BunchAudioListRes.ListBean.MusicBean> mDatas;
    /**
     * Matched in onActivityResult to refresh the play state after the program screen returns.
     */
    private static final int REQUEST_CODE_AUDIO=100;
    private IBunchAudioBinder mAudioBinder;
    private IAudioPlayCallback mAudioPlayCallback;
    /**
     * Kept so onDestroyView can cancel a request that is still running.
     */
    private Disposable mDisposable;
    /**
     * Set only after bindService, so unbindService runs only for a binding this fragment made.
     */
    private boolean mServiceBound;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newest_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mRecyclerView = findViewById(R.id.rc_newest_recyclerView);
        mDatas=new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNewestAdapter = new NewestAdapter(getActivity(),mDatas);
        //RecyclerView的点击事件
        mNewestAdapter.setOnItemClickCallback(new NewestAdapter.OnItemClickCallback() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getContext(), BunchProgramActivity.class);
                // The item's image path is prefixed with a fixed host to form the full image
                // address.
                intent.putExtra("img","http://media.example/"+mDatas.get(position).getImg());
                intent.putExtra("name",mDatas.get(position).getName());
                intent.putExtra("position",position);
                // The whole list goes along with the clicked position, so the program screen
                // receives every item, not just the one tapped.
                intent.putExtra("audioItems",mDatas);
                startActivityForResult(intent,REQUEST_CODE_AUDIO);
            }

            @Override
            public void onCheckChange(int position, boolean checked) {
                // Checking a row resumes playback and unchecking pauses it, through the binder
                // received in onServiceConnected.
                if (checked){
                    mAudioBinder.start();
                }else {
                    mAudioBinder.pause();
                }
            }
        });
        mRecyclerView.setAdapter(mNewestAdapter);

        //绑定服务， 播放流
        requestNewestData();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        /**连接成功
         * @param name  连接成功service名称
         * @param service   service 的binder对象
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");

            mAudioBinder = (IBunchAudioBinder) service;
            // The callback is also stored in a field so that onDestroyView removes the same
            // instance it registered.
            mAudioBinder.setCallback(mAudioPlayCallback = new IAudioPlayCallback() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onCompletion() {
                    // When a track finishes, the rows are refreshed with playing passed as true.
                    updateCurrentPlayState(true);
                }

                @Override
                public void onUpdate() {
                }

                @Override
                public void onError(int what) {
                    // getString needs an attached fragment, so the error toast is skipped once the
                    // fragment is detached.
                    if (NewestFragment.this.isAdded()) {
                        UIUtils.showToast(getContext(), getString(R.string.play_error));
                    }
                }
            });
            boolean playing = mAudioBinder.isPlaying();
            int playingItemPosition = mAudioBinder.getPlayingItemPosition();
            String fid = mAudioBinder.getFid();

            // A position of -1 means the service has no current item, and the row flags are set
            // only when fid is empty. For example, position 2 while playing marks row 2 as both
            // played and playing.
            if (playingItemPosition != -1 && EmptyUtils.isEmpty(fid)){
                mDatas.get(playingItemPosition).setPlayed(true);
                mDatas.get(playingItemPosition).setPlaying(playing);
                mNewestAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");
        }
    };
    /**
     * Clears every row's flags and then sets them on the current row only, so at most one row is
     * ever marked. With five rows and position 3, rows 0 to 4 are reset, and row 3 then becomes
     * played, with playing set to the argument.
     */
    private void updateCurrentPlayState(boolean playing) {
        int playingItemPosition = mAudioBinder.getPlayingItemPosition();
        String fid = mAudioBinder.getFid();

        if (playingItemPosition != -1 && EmptyUtils.isEmpty(fid)) {
            for (BunchAudioListRes.ListBean.MusicBean dataBean : mDatas) {
                dataBean.setPlaying(false);
                dataBean.setPlayed(false);
            }
            mDatas.get(playingItemPosition).setPlayed(true);
            mDatas.get(playingItemPosition).setPlaying(playing);
            mNewestAdapter.notifyDataSetChanged();
        }
        // The title icon updates whenever a position exists, even when fid is not empty, and the
        // host activity is cast to BunchChannelActivity.
        if (playingItemPosition != -1 && isAdded() && null != getActivity()) {
            ((BunchChannelActivity) getActivity()).setTitleAlbumIcon("http://media.example/"
                    + mDatas.get(playingItemPosition).getImg());
        }

    }
    /**
     * 获得最新数据
     */
    private void requestNewestData() {
        // The loading indicator is hidden in onError or onComplete, whichever ends the stream.
        showLoading();
        HttpApi.newLivAIA()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BunchAudioListRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(BunchAudioListRes t) {
                        // Data is accepted only when the result equals "1", ignoring case, and a
                        // list is present. Otherwise an empty-data toast is shown.
                        if (null!=t&&t.getResult().equalsIgnoreCase("1")&&null!=t.getList()){
                            List<BunchAudioListRes.ListBean.MusicBean> music = t.getList().getMusic();
                            // Items are appended, not replaced, onto the list the adapter already
                            // holds.
                            mDatas.addAll(music);
                            mNewestAdapter.notifyDataSetChanged();

                            Intent intent = new Intent(getContext(), BunchAudioPlayService.class);
                            // BIND_AUTO_CREATE creates the service if it is not already running.
                            getActivity().bindService(intent,mServiceConnection,Context.BIND_AUTO_CREATE);
                            mServiceBound = true;
                        }else {
                            UIUtils.showToast(getContext(),getString(R.string.http_data_empty));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A host-resolution failure is reported as a network error, and every
                        // other error is reported as a server error.
                        if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
                            UIUtils.showToast(getContext(), getString(R.string.error_netword));
                        } else {
                            UIUtils.showToast(getContext(), getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The playing state is read fresh from the binder, because playback may have changed while
        // the program screen was open.
        if (requestCode==REQUEST_CODE_AUDIO){
            boolean playing = mAudioBinder.isPlaying();
            updateCurrentPlayState(playing);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what initData started for this view: the request, the callback and the binding.
        if (null != mDisposable) {
            mDisposable.dispose();
        }
        if (null != mAudioBinder) {
            mAudioBinder.removeCallback(mAudioPlayCallback);
        }
        if (mServiceBound) {
            getActivity().unbindService(mServiceConnection);
            // Resetting the flag keeps a later call from unbinding a connection that is already
            // released.
            mServiceBound = false;
        }
    }
}
