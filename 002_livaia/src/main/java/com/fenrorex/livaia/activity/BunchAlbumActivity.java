/*
 * Lists the sub-categories of one album fetched from the server and lets the user mark each one as
 * a favorite in a local database. The album id and name arrive as intent extras. The response is
 * mapped on an IO thread into FavoriteEntity rows, and each row is flagged when its id already
 * exists among the stored favorites. The rows are then appended on the main thread to the list
 * shared with the adapter. Tapping a row opens BunchAudioActivity for that category, and toggling
 * its check box inserts or deletes the stored favorite.
 */
package com.fenrorex.livaia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.adapter.BunchLikeAdapter;
import com.fenrorex.livaia.database.LivaiaFavoriteDbHelper;
import com.fenrorex.livaia.entity.FavoriteEntity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchAlbumRes;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.universal.utils.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BunchAlbumActivity extends HeaderActivity {
	
	/**
	 * Shared with the adapter by reference, so it is changed only on the main thread and followed
	 * by a notify call.
	 */
	private List<FavoriteEntity> mDatas;
	private BunchLikeAdapter mBunchLikeAdapter;
	private RecyclerView mRecyclerView;
	private Disposable mDisposable;
	
	@Override
	public int initContextView(Bundle savedInstanceState) {
		return R.layout.activity_bunch_album;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		mRecyclerView = (RecyclerView) findViewById(R.id.rc_bunch_album_recyclerView);
		String albumId = getIntentData("id");
		String albumName = getIntentData("name");
		setTitle(albumName, true);
		mDatas = new ArrayList<>();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mBunchLikeAdapter = new BunchLikeAdapter(mContext, mDatas);
		mBunchLikeAdapter.setOnitemClickCallback(new BunchLikeAdapter.OnitemClickCallback() {
			@Override
			public void onItemClick(int position) {
				FavoriteEntity favoriteEntity = mDatas.get(position);
				Intent intent = new Intent(mContext, BunchAudioActivity.class);
				intent.putExtra("id", favoriteEntity.getFavoriteid());
				// The image extra is the entity's image value appended to a fixed base URL; the id
				// and name are passed through unchanged.
				intent.putExtra("img", "http://images.example/" + favoriteEntity.getImg());
				intent.putExtra("name", favoriteEntity.getName());
				startActivity(intent);
			}
			
			@Override
			public void onCheckChange(int position, boolean isChecked) {
				FavoriteEntity favoriteEntity = mDatas.get(position);
				if (isChecked) {
					// The flag is set before insert so the stored row is marked as a favorite.
					// Unchecking clears it and deletes by favoriteid.
					favoriteEntity.setIsFavorite(true);
					LivaiaFavoriteDbHelper
							.INSTANCE(mContext)
							.insert(favoriteEntity);
				}else{
					favoriteEntity.setIsFavorite(false);
					LivaiaFavoriteDbHelper
							.INSTANCE(mContext)
							.deleteById(favoriteEntity.getFavoriteid());
				}
			}
		});
		mRecyclerView.setAdapter(mBunchLikeAdapter);
		albumData(albumId);
	}
	
	private void albumData(String id) {
		if (!NetworkUtils.INSTANCE.hasNetwork(mContext)) {
			UIUtils.showToast(mContext, getString(R.string.error_netword));
			return;
		}
		showLoading();
		// The device serial number is sent as the first request argument, together with the album
		// id.
		String serialSN = Build.SERIAL;
		HttpApi
				.livaiaClassifyTwoLevel(serialSN, id)
				.map(new Function<BunchAlbumRes, List<FavoriteEntity>>() {
					@Override
					public List<FavoriteEntity> apply(BunchAlbumRes bunchAlbumRes) throws Exception {
						// In RxJava 2 a null returned from map is not emitted to onNext; it ends
						// the stream with an error. These cases therefore reach onError, which
						// shows the empty-data toast because the message has no host text.
						if (null == bunchAlbumRes || null == bunchAlbumRes.getList()) {
							return null;
						}
						List<FavoriteEntity> datas = new ArrayList<>();
						List<BunchAlbumRes.ListBean.CategoryBean> category = bunchAlbumRes.getList().getCategory();
						if (null != category && category.size() > 0) {
							// The first category entry is dropped and never shown; this changes
							// the response list in place.
							category.remove(0);
							// This database read runs on the IO scheduler set by subscribeOn, so
							// the query stays off the main thread.
							List<FavoriteEntity> favoriteEntities = LivaiaFavoriteDbHelper
									.INSTANCE(getApplicationContext())
									.queryAll();
							// mark categories already stored as favorites
							for (BunchAlbumRes.ListBean.CategoryBean categoryBean : category) {
								for (FavoriteEntity favoriteEntity : favoriteEntities) {
									// Ids are compared ignoring case. A match only ever sets the
									// flag to true, and the scan continues after a match. Example:
									// categories A and B with one stored favorite "a" give row A
									// flagged and row B not flagged.
									if (categoryBean.getId().equalsIgnoreCase(favoriteEntity.getFavoriteid())) {
										categoryBean.setFavorite(true);
									}
								}
								FavoriteEntity favoriteEntity = getFavoriteEntity(categoryBean);
								datas.add(favoriteEntity);
							}
							return datas;
						}
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<FavoriteEntity>>() {
					@Override
					public void onSubscribe(Disposable d) {
						mDisposable = d;
					}
					
					@Override
					public void onNext(List<FavoriteEntity> categoryBeans) {
						if (null != categoryBeans) {
							// Rows are appended rather than replacing existing ones; albumData is
							// called only from initData, so this runs once per screen.
							mDatas.addAll(categoryBeans);
							mBunchLikeAdapter.notifyDataSetChanged();
						} else {
							UIUtils.showToast(mContext, getString(R.string.http_data_empty));
						}
					}
					
					@Override
					public void onError(Throwable e) {
						hideLoading();
						String errorMessage = e.getMessage();
						if (null != errorMessage && errorMessage.contains("Unable to resolve host")) {
							UIUtils.showToast(mContext, getString(R.string.error_netword));
						} else {
							UIUtils.showToast(mContext, getString(R.string.http_data_empty));
						}
					}
					
					@Override
					public void onComplete() {
						hideLoading();
					}
				});
	}
	
	@NonNull
	private FavoriteEntity getFavoriteEntity(BunchAlbumRes.ListBean.CategoryBean categoryBean) {
		FavoriteEntity favoriteEntity = new FavoriteEntity();
		favoriteEntity.setId(null);
		favoriteEntity.setFavoriteid(categoryBean.getId());
		favoriteEntity.setFid(categoryBean.getFid());
		favoriteEntity.setIsFavorite(categoryBean.getFavorite());
		favoriteEntity.setDescription(categoryBean.getDescription());
		favoriteEntity.setFname(categoryBean.getFname());
		favoriteEntity.setImg(categoryBean.getImg());
		favoriteEntity.setName(categoryBean.getName());
		return favoriteEntity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checking isDisposed first means a request that has already finished or been cancelled is
		// not disposed again.
		if (null != mDisposable && !mDisposable.isDisposed()) {
			mDisposable.dispose();
		}
	}
}
