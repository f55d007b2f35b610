/*
 * Shows the radio channels of one area as a list, marks the ones saved as favorites, and mirrors
 * the playback state of a bound audio service. initData reads the area id and title from the
 * launching intent, wires the adapter callbacks and starts the channel request. The response is
 * mapped to favorite entities and matched against the favorites database before observeOn, then
 * appended to mDatas, sorted and shown on the main thread. The service is bound only after a
 * non-null list arrives; its connection callback and the return from the program screen both call
 * updatePlayState. mDatas is the one list read by the adapter, the click callbacks and the
 * play-state update.
 */
package com.fenrorex.livaia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.adapter.LiveAdapter;
import com.fenrorex.livaia.database.RadikoFavoriteDbHelper;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RadikoChannelListRes;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadikoChannelListActivity extends HeaderActivity
{
    /**
     * Tags the launch of the program screen, so onActivityResult knows when to refresh the play
     * state.
     */
    private static final int REQUEST_CODE_AUDIO = 100;

    private RecyclerView mRecyclerView;
    private LiveAdapter mLiveAdapter;
    private Disposable mDisposable;

    /**
     * Channel entries shown by the list, sent whole to the program screen and looked up by
     * position in the callbacks. Only a successful load appends to it.
     */
    private ArrayList<RadikoFavoriteEntity> mDatas;
    /**
     * Assigned in onServiceConnected, so it stays null until the bind made after the channel list
     * loads has connected.
     */
    private IRadikoAudioBinder mAudioBinder;
    /**
     * Set right after bindService, so onDestroy unbinds only a connection this screen actually
     * requested.
     */
    private boolean mServiceBound;

    @Override
    public int initContextView(Bundle savedInstanceState)
    {
        return R.layout.activity_radiko_channel_list;
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // Both values are intent extras. id is later passed to Integer.parseInt, which throws
        // NumberFormatException if it is null or not a whole number.
        String id = getIntentData("id");
        String name = getIntentData("name");

        // The header's right-hand icon opens the user centre screen.
        setTitle(name, R.drawable.user, false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startNewActivity(UserInfoActivity.class, false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_radiko_channel_recyclerView);
        mDatas = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mLiveAdapter = new LiveAdapter(mContext, mDatas);

        mLiveAdapter.setOnClickCallback(new LiveAdapter.OnClickCallback()
        {
            @Override
            public void itemClick(int position)
            {
                // The program screen gets the whole list plus the tapped index. It is started for
                // a result so that its return triggers updatePlayState.
                Intent intent = new Intent(mContext, ProgramAvtivity.class);
                intent.putExtra("entityList", mDatas);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_AUDIO);
            }

            @Override
            public void onCheckChange(int position, boolean isChecked)
            {
                // A checked box marks the entry and inserts it into the favorites table. An
                // unchecked box deletes it by favoriteid, which holds the channel id copied in
                // getRadikoFavoriteEntity.
                RadikoFavoriteEntity favoriteEntity = mDatas.get(position);
                if (isChecked)
                {
                    favoriteEntity.setIsFavorite(true);
                    RadikoFavoriteDbHelper.INSTANCE(getApplicationContext()).insert(favoriteEntity);
                    UIUtils.showToast(mContext, getString(R.string.favorite_success));

                } else
                {
                    favoriteEntity.setIsFavorite(false);
                    RadikoFavoriteDbHelper.INSTANCE(mContext).deleteById(favoriteEntity.getFavoriteid());
                    UIUtils.showToast(mContext, getString(R.string.delete_favorite));
                }
            }

            @Override
            public void onPlayCheckChange(int position, boolean isChecked)
            {
                // No channel is passed. start and pause act on whatever stream the bound service
                // already holds.
                if (isChecked)
                {
                    mAudioBinder.start();
                } else
                {
                    mAudioBinder.pause();
                }
            }
        });

        mRecyclerView.setAdapter(mLiveAdapter);

        requestChannelListData(Integer.parseInt(id));
    }

    /**
     * On connect, the binder is cast to IRadikoAudioBinder, which works only if the service
     * returns an object of that type. The list is then synced with the service's current state.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Logger.i("tag,onServiceConnected: ");
            mAudioBinder = (IRadikoAudioBinder) service;
            updatePlayState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Logger.i("tag,onServiceDisconnected: ");
        }
    };

    /**
     * Clears the played and playing marks on every entry, then sets them on the entry whose
     * favoriteid equals the service's play id. Example: play id "12" with isPlaying false leaves
     * channel 12 played but not playing; every other entry ends with both false.
     */
    private void updatePlayState()
    {
        String playId = mAudioBinder.getPlayId();
        boolean isPlaying = mAudioBinder.isPlaying();

        for (RadikoFavoriteEntity entity : mDatas)
        {
            entity.setPlayed(false);
            entity.setPlaying(false);

            if (entity.getFavoriteid().equals(playId))
            {
                entity.setPlayed(true);
                entity.setPlaying(isPlaying);
            }
        }

        //提交刷新
        mLiveAdapter.notifyDataSetChanged();
    }

    /**
     * 请求电台列表
     *
     * @param areaId
     */
    private void requestChannelListData(int areaId)
    {
        // hideLoading is called in onError or onComplete.
        showLoading();

        // The device serial number is sent with the account name and the area id.
        String sn = Build.SERIAL;
        HttpApi.radifeeChannelList("user@mail.example", areaId, sn)
                .map(new Function<RadikoChannelListRes, List<RadikoFavoriteEntity>>()
                {
                    @Override
                    public List<RadikoFavoriteEntity> apply(RadikoChannelListRes value) throws Exception
                    {
                        // Only a result of "1", compared ignoring case, with a non-null list is
                        // converted. Any other response takes the null branch.
                        if (null != value && value.getResult().equalsIgnoreCase("1") && null != value.getList())
                        {

                            List<RadikoChannelListRes.ListBean.CategoryBean> category = value.getList().getCategory();

                            // This database read happens inside map, upstream of observeOn, so it
                            // runs before the switch back to the main thread.
                            List<RadikoFavoriteEntity> radikoFavoriteEntities = RadikoFavoriteDbHelper
                                    .INSTANCE(getApplicationContext())
                                    .queryAll();

                            List<RadikoFavoriteEntity> entityList = new ArrayList<>();

                            for (RadikoChannelListRes.ListBean.CategoryBean categoryBean : category)
                            {
                                //匹配收藏
                                for (RadikoFavoriteEntity entity : radikoFavoriteEntities)
                                {
                                    // Each category is compared, ignoring case, with every stored
                                    // favorite, which gives n×m checks for n channels and m
                                    // favorites. A match sets the flag that
                                    // getRadikoFavoriteEntity copies into isFavorite.
                                    if (categoryBean.getId().equalsIgnoreCase(entity.getFavoriteid()))
                                    {
                                        categoryBean.setFavorite(true);
                                    }
                                }

                                RadikoFavoriteEntity favoriteEntity = getRadikoFavoriteEntity(categoryBean);
                                entityList.add(favoriteEntity);
                            }

                            return entityList;
                        }

                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RadikoFavoriteEntity>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        // Kept so onDestroy can cancel the request if the screen closes before it
                        // finishes.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(List<RadikoFavoriteEntity> value)
                    {
                        if (null != value)
                        {
                            // New entries are appended, then the whole list is sorted ascending by
                            // each entry's sort value. A null sort value on the left side of
                            // compare would throw.
                            mDatas.addAll(value);
                            Collections.sort(mDatas, new Comparator<RadikoFavoriteEntity>()
                            {
                                @Override
                                public int compare(RadikoFavoriteEntity o1, RadikoFavoriteEntity o2)
                                {
                                    return o1.getSort().compareTo(o2.getSort());
                                }
                            });

                            mLiveAdapter.notifyDataSetChanged();

                            //绑定到服务
                            Intent intent = new Intent(mContext, RadikoAudioPlayService.class);
                            // BIND_AUTO_CREATE starts the service if it is not running. Because
                            // this bind comes after the data arrives, updatePlayState in
                            // onServiceConnected has entries to match.
                            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
                            mServiceBound = true;
                        }

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        hideLoading();
                        // A message containing "Unable to resolve host" shows the network error.
                        // Any other error, including one with no message, shows the server error.
                        if (null != e.getMessage() && e.getMessage().contains("Unable to resolve host"))
                        {
                            UIUtils.showToast(mContext, getString(R.string.error_netword));
                        } else
                        {
                            UIUtils.showToast(mContext, getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUDIO)
        {
            // This runs for any resultCode from the program screen.
            updatePlayState();
        }
    }

    private RadikoFavoriteEntity getRadikoFavoriteEntity(RadikoChannelListRes.ListBean.CategoryBean categoryBean)
    {
        RadikoFavoriteEntity favoriteEntity = new RadikoFavoriteEntity();
        // id stays null. The channel id goes into favoriteid, the field that updatePlayState and
        // deleteById match on.
        favoriteEntity.setId(null);
        favoriteEntity.setFavoriteid(categoryBean.getId());
        favoriteEntity.setDay(categoryBean.getDay());
        favoriteEntity.setDescription(categoryBean.getDescription());
        favoriteEntity.setImg(categoryBean.getImg());
        favoriteEntity.setIsFavorite(categoryBean.getFavorite());
        favoriteEntity.setName(categoryBean.getName());
        favoriteEntity.setSort(categoryBean.getSort());
        favoriteEntity.setUrl(categoryBean.getUrl());
        return favoriteEntity;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Disposing cancels a request still in flight, so its callbacks no longer run against this
        // screen.
        if (null != mDisposable)
        {
            mDisposable.dispose();
        }

        // The service is only bound once the channel list has loaded
        if (mServiceBound)
        {
            unbindService(mServiceConnection);
        }
    }
}
