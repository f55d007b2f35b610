/*
 * Loads the tracks of one category from the server, shows them in a list and controls playback
 * through a bound audio service. The service is bound only after the list arrives, so on
 * connection the service's current position and fid can be matched against the loaded list to
 * restore the playing marker. Tapping a row opens BunchProgramActivity with the whole list and the
 * tapped position; on return, the marker is refreshed from the service. Toggling a row's check box
 * starts or pauses playback. onDestroy cancels the request, detaches the playback callback and
 * unbinds.
 */
package com.fenrorex.livaia.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.adapter.NewestAdapter;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;
import com.fenrorex.universal.utils.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BunchAudioActivity extends HeaderActivity {
	private RecyclerView mRecyclerView;
	private NewestAdapter mBunchAudioAdapter;
	private Disposable mDisposable;
	/**
	 * Null until onServiceConnected runs, which can happen only after the track list has loaded
	 * and bindService was called.
	 */
	private IBunchAudioBinder mAudioBinder;
	private MyServiceConnection mServiceConnection;
	/**
	 * Kept so that the exact callback instance given to the binder can be removed from it in
	 * onDestroy.
	 */
	private IAudioPlayCallback mAudioPlayCallback;
	private ArrayList<BunchAudioListRes.ListBean.MusicBean> mData;
	/**
	 * Identifies the return from BunchProgramActivity in onActivityResult; the result code and the
	 * returned data are not read.
	 */
	private static final int REQUEST_CODE_AUDIO = 100;
	
	@Override
	public int initContextView(Bundle savedInstanceState) {
		return R.layout.activity_bunch_audio;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		String albumId = getIntentData("id");
		String albumImg = getIntentData("img");
		String albumName = getIntentData("name");
		setTitleRight(albumName,albumImg);
		mData = new ArrayList<>();
		mRecyclerView = (RecyclerView) findViewById(R.id.rc_bunch_audio_recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mBunchAudioAdapter = new NewestAdapter(mContext, mData);
		mBunchAudioAdapter.setOnItemClickCallback(new NewestAdapter.OnItemClickCallback() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(mContext, BunchProgramActivity.class);
				intent.putExtra("img", albumImg);
				intent.putExtra("name", albumName);
				intent.putExtra("position", position);
				// The list goes as a Serializable ArrayList extra, so each track element must be
				// serializable as well.
				intent.putExtra("audioItems", mData);
				startActivityForResult(intent, REQUEST_CODE_AUDIO);
			}
			
			@Override
			public void onCheckChange(int position, boolean isChecked) {
				if (isChecked) {
					// The check box only starts or pauses the service's current playback; the
					// position argument is not used.
					mAudioBinder.start();
				} else {
					mAudioBinder.pause();
				}
			}
		});
		mRecyclerView.setAdapter(mBunchAudioAdapter);
		requestAudioData(albumId);
	}
	
	private class MyServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.i("zer,onServiceConnected: ");
			mAudioBinder = (IBunchAudioBinder) service;
			// When a track completes, the marker is refreshed with playing passed as true;
			// onPrepared and onUpdate do nothing here.
			mAudioBinder.setCallback(mAudioPlayCallback = new IAudioPlayCallback() {
				@Override
				public void onPrepared() {
				
				}
				
				@Override
				public void onCompletion() {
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
			boolean playing = mAudioBinder.isPlaying();
			int playingItemPosition = mAudioBinder.getPlayingItemPosition();
			String fid = mAudioBinder.getFid();
			// restore the play state only if the service is playing an item of this album
			if (playingItemPosition != -1 && playingItemPosition < mData.size() && null != fid && fid.equalsIgnoreCase(mData.get(playingItemPosition).getFid())) {
				mData.get(playingItemPosition).setPlayed(true);
				mData.get(playingItemPosition).setPlaying(playing);
				mBunchAudioAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.i("zer,onServiceDisconnected: ");
		}
	}
	
	private void requestAudioData(String id) {
		if (!NetworkUtils.INSTANCE.hasNetwork(mContext)) {
			UIUtils.showToast(mContext, getString(R.string.error_netword));
			return;
		}
		showLoading();
		HttpApi
				.livAiaList("listener@mail.example", id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BunchAudioListRes>() {
					@Override
					public void onSubscribe(Disposable d) {
						mDisposable = d;
					}
					
					@Override
					public void onNext(BunchAudioListRes value) {
						// A response counts as data only when its result is "1" and it has a list;
						// otherwise the empty-data toast is shown.
						if (null != value && value.getResult().equalsIgnoreCase("1") && null != value.getList()) {
							List<BunchAudioListRes.ListBean.MusicBean> music = value.getList().getMusic();
							if (null != music && music.size() > 0) {
								// The first track entry is dropped before display; this changes
								// the response list in place.
								music.remove(0);
								mData.addAll(music);
								mBunchAudioAdapter.notifyDataSetChanged();
								// Binding happens here rather than in initData, so mData is
								// already filled when onServiceConnected compares positions.
								// BIND_AUTO_CREATE creates the service if it is not already
								// running.
								mServiceConnection = new MyServiceConnection();
								Intent intent = new Intent(mContext, BunchAudioPlayService.class);
								bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);//绑定音频播放服务
							}else {
								UIUtils.showToast(mContext, getString(R.string.http_data_empty));
							}
						} else {
							UIUtils.showToast(mContext, getString(R.string.http_data_empty));
						}
					}
					
					@Override
					public void onError(Throwable e) {
						hideLoading();
						UIUtils.showToast(mContext, getString(R.string.error_server));
					}
					
					@Override
					public void onComplete() {
						hideLoading();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==REQUEST_CODE_AUDIO){
			// On return, whatever the result code, the marker is rebuilt from the service's
			// current playing state.
			boolean playing = mAudioBinder.isPlaying();
			updateCurrentPlayState(playing);
		}
	}
	
	
	/**
	 * Clears the played and playing flags on every row before setting them on the one row the
	 * service reports, so at most one row is marked. When the guard fails, nothing is cleared and
	 * the old marker stays.
	 */
	private void updateCurrentPlayState(boolean playing){
		int playingItemPosition = mAudioBinder.getPlayingItemPosition();
		String fid = mAudioBinder.getFid();
		if (playingItemPosition != -1 && playingItemPosition < mData.size() && null != fid && fid.equalsIgnoreCase(mData.get(playingItemPosition).getFid())) {
			for (BunchAudioListRes.ListBean.MusicBean bean: mData) {
				bean.setPlaying(false);
				bean.setPlayed(false);
			}
			mData.get(playingItemPosition).setPlayed(true);
			mData.get(playingItemPosition).setPlaying(playing);
			mBunchAudioAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mDisposable) {
			mDisposable.dispose();
		}
		// mServiceConnection is set only when bindService was called. This check avoids unbinding
		// a connection that was never bound, which Android rejects with an exception.
		if (null != mServiceConnection) {
			if (null != mAudioBinder) {
				// Removing the callback first detaches this screen's listener from the binder
				// before the connection is dropped.
				mAudioBinder.removeCallback(mAudioPlayCallback);
			}
			unbindService(mServiceConnection);
			mServiceConnection = null;
		}
	}
}
