/*
 * Shows the albums stored in LivaiaFavoriteDbHelper, read once when the view is created. Clicking
 * a row opens BunchAudioActivity for that album. Unticking a row deletes the album from the
 * database and from the shown list in the same callback, so the two stay in step.
 */
package com.fenrorex.livaia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchAudioActivity;
import com.fenrorex.livaia.adapter.BunchLikeAdapter;
import com.fenrorex.livaia.database.LivaiaFavoriteDbHelper;
import com.fenrorex.livaia.entity.FavoriteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked albums (second tab of BunchChannelActivity); an album opens its tracks.
 */
public class BunchLikeFragment extends HeaderFragment {

    private RecyclerView mRecyclerView;
    private BunchLikeAdapter mBunchLikeAdapter;
    /**
     * A mutable copy of the query result, shown by the adapter; every removal is made here and in
     * the database together.
     */
    private List<FavoriteEntity> mDatas;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bunch_like_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mRecyclerView = findViewById(R.id.rc_bunch_like_recyclerView);
        mDatas = new ArrayList<>(LivaiaFavoriteDbHelper.INSTANCE(getContext()).queryAll());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBunchLikeAdapter = new BunchLikeAdapter(getActivity(), mDatas);
        mBunchLikeAdapter.setOnitemClickCallback(new BunchLikeAdapter.OnitemClickCallback() {
            @Override
            public void onItemClick(int position) {
                FavoriteEntity favoriteEntity = mDatas.get(position);
                Intent intent = new Intent(getContext(), BunchAudioActivity.class);
                intent.putExtra("id", favoriteEntity.getFavoriteid());
                // The stored img is a path, so the image host prefix is added here before it is
                // passed on.
                intent.putExtra("img", "http://images.example/" + favoriteEntity.getImg());
                intent.putExtra("name", favoriteEntity.getName());
                startActivity(intent);
            }

            @Override
            public void onCheckChange(int position, boolean isChecked) {
                // Every row here is liked, so only an untick arrives: the row goes away.
                if (!isChecked) {
                    // Deleted by favoriteid before the list entry is removed, because after the
                    // removal position no longer points at this album.
                    LivaiaFavoriteDbHelper.INSTANCE(getContext()).deleteById(mDatas.get(position).getFavoriteid());
                    mDatas.remove(position);
                    // Rebinds all rows, so the positions the adapter captured follow the removal.
                    mBunchLikeAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView.setAdapter(mBunchLikeAdapter);
    }
}
