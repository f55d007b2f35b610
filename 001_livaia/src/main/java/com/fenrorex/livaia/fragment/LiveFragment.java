/*
 * Shows the favourite channels stored in RadikoFavoriteDbHelper and binds to
 * RadikoAudioPlayService to mark which row is selected and playing. The binding is made in
 * initData and released in onDestroy. On connection, and again whenever ProgramAvtivity returns,
 * updatePlayState recomputes every row's flags from the binder. Clicking a row opens
 * ProgramAvtivity with the whole list and the position. Unticking removes the channel from the
 * database and the list, and the play toggle starts or pauses the service.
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
import com.fenrorex.livaia.activity.ProgramAvtivity;
import com.fenrorex.livaia.adapter.LiveAdapter;
import com.fenrorex.livaia.database.RadikoFavoriteDbHelper;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

import java.util.ArrayList;

/**
 * The saved favourite channels (first tab of LiveChannalActivity), with the play state of
 * RadikoAudioPlayService.
 */
public class LiveFragment extends HeaderFragment {

    /**
     * onActivityResult matches this to know that the program screen has closed.
     */
    private static final int REQUEST_CODE_AUDIO = 100;

    private RecyclerView mRecyclerView;
    private LiveAdapter mLiveAdapter;
    private ArrayList<RadikoFavoriteEntity> mDatas;
    private IRadikoAudioBinder mAudioBinder;
    /**
     * Lets onDestroy unbind only after initData has bound, because unbinding a connection that was
     * never registered throws.
     */
    private boolean mServiceBound;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mRecyclerView = findViewById(R.id.rc_live_recyclerView);
        mDatas = new ArrayList<>(RadikoFavoriteDbHelper.INSTANCE(getContext()).queryAll());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLiveAdapter = new LiveAdapter(getActivity(), mDatas);
        mLiveAdapter.setOnClickCallback(new LiveAdapter.OnClickCallback() {
            @Override
            public void itemClick(int position) {
                Intent intent = new Intent(getContext(), ProgramAvtivity.class);
                // The whole list goes as one Serializable extra, including each row's played and
                // playing flags.
                intent.putExtra("entityList", mDatas);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_AUDIO);
            }

            @Override
            public void onCheckChange(int position, boolean isLove) {
                // Every row here is a favourite, so only an untick arrives: the row goes away.
                if (!isLove) {
                    // Deleted by favoriteid before the list entry is removed, because after the
                    // removal position no longer points at this channel.
                    RadikoFavoriteDbHelper.INSTANCE(getContext()).deleteById(mDatas.get(position).getFavoriteid());
                    mDatas.remove(position);
                    // Rebinds all rows, so the positions the adapter captured follow the removal.
                    mLiveAdapter.notifyDataSetChanged();
                    UIUtils.showToast(getContext(), getString(R.string.delete_favorite));
                }
            }

            @Override
            public void onPlayCheckChange(int position, boolean isPlay) {
                // Acts on the service's current stream; the row position is not passed to the
                // binder.
                if (isPlay) {
                    mAudioBinder.start();
                } else {
                    mAudioBinder.pause();
                }
            }
        });
        mRecyclerView.setAdapter(mLiveAdapter);

        //绑定到服务
        Intent intent = new Intent(getContext(), RadikoAudioPlayService.class);
        // Bound through the host activity, so onDestroy unbinds through the same activity.
        // BIND_AUTO_CREATE creates the service if it does not exist yet.
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mServiceBound = true;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("tag,onServiceConnected: ");
            // The cast works only because the service returns its binder object directly within
            // the same process.
            mAudioBinder = (IRadikoAudioBinder) service;
            updatePlayState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("tag,onServiceDisconnected: ");
        }
    };

    /**
     * Marks the row whose favoriteid is the service's play id; all others are cleared.
     */
    private void updatePlayState() {
        String playId = mAudioBinder.getPlayId();
        boolean isPlaying = mAudioBinder.isPlaying();
        for (RadikoFavoriteEntity entity : mDatas) {
            // favoriteid comes from a NOT NULL column, so equals is never called on null. For
            // example, with play id "b" and rows a and b, only b is marked played, and it is
            // marked playing only if the service is playing.
            entity.setPlayed(entity.getFavoriteid().equals(playId));
            entity.setPlaying(entity.isPlayed() && isPlaying);
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUDIO) {
            // Playback may have changed on the program screen, so the flags are recomputed when it
            // returns.
            updatePlayState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding clears the flag, so a second onDestroy call does nothing.
        if (mServiceBound) {
            getActivity().unbindService(mServiceConnection);
            mServiceBound = false;
        }
    }
}
