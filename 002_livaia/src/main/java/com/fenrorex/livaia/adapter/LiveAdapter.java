/*
 * Shows a list of favorite entries as rows, each with a rounded image, a like checkbox and a play
 * checkbox that is visible only for entries already played. The caller's list is kept by
 * reference, and each bind reads the entry at its position. Taps on the row and on either checkbox
 * go to the callback set through setOnClickCallback, with the bound position. The checkbox
 * listeners ignore changes that do not come from a press, so the setChecked calls made while
 * binding never reach the callback. With no callback set, taps do nothing.
 */
package com.fenrorex.livaia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.cofig.Constant;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.utils.GlideUtil;
import com.fenrorex.logger.Logger;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Can be null: getItemCount then returns 0, so onBindViewHolder never reads it.
     */
    private final List<RadikoFavoriteEntity> mDatas;
    private final Context mContext;
    /**
     * Null until setOnClickCallback is called; every listener checks it before use.
     */
    private OnClickCallback mCallback;

    public LiveAdapter(Context mContext, List<RadikoFavoriteEntity> mDatas) {
        this.mContext =mContext;
        this.mDatas =mDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false);
        return new LiveViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LiveViewHolder itemHolder = (LiveViewHolder) holder;
        final RadikoFavoriteEntity categoryBean = mDatas.get(position);
        // The image path is appended straight to the root URL, which ends in "/", so a path
        // "a.png" yields the root followed by "a.png".
        String imaUrl =Constant.HTTP_ROOT_URL + categoryBean.getImg();
        Logger.i("imaUrl: "+imaUrl);
        GlideUtil.loadCornerImage(mContext,imaUrl,itemHolder.mItem_icon,R.drawable.img_placeholder);

        // A recycled holder still has the previous row's listener attached here; the isPressed
        // guard below keeps this programmatic change from firing it.
        itemHolder.mItem_islike.setChecked(categoryBean.getIsFavorite());

        //item 播放状态
        itemHolder.mItem_isplay.setVisibility(categoryBean.isPlayed()?View.VISIBLE:View.GONE);
        // Visibility and checked state are both set on every bind, so a recycled row never keeps
        // another entry's play state.
        itemHolder.mItem_isplay.setChecked(categoryBean.isPlaying());

        //整个item点击事件
        itemHolder.mItem_root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=mCallback){
                    // The position is fixed when the row is bound, so it goes stale if items move
                    // without a rebind.
                    mCallback.itemClick(position);
                }
            }
        });
        //喜爱按钮点击事件
        itemHolder.mItem_islike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user press passes; changes made by setChecked during binding or elsewhere
                // stop here.
                if(!buttonView.isPressed()){
                    return;
                }
                if(null!=mCallback){
                    mCallback.onCheckChange(position,isChecked);
                }
            }
        });

        //播放按钮点击事件
        itemHolder.mItem_isplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!buttonView.isPressed()){
                    return;
                }
                if(null!=mCallback){
                    mCallback.onPlayCheckChange(position,isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(null!=mDatas){
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Callbacks receive the adapter position and, for the checkboxes, the new checked state.
     */
    public interface OnClickCallback {
        void onCheckChange(int position, boolean isLove);
        void onPlayCheckChange(int position, boolean isPlay);
        void itemClick(int position);
    }

    /**
     * Looks up the four child views once per inflated row so binding avoids repeated findViewById
     * calls.
     */
    private class LiveViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mItem_root_view;
        private final CheckBox mItem_isplay;
        private final ImageView mItem_icon;
        private final CheckBox mItem_islike;

        public LiveViewHolder(View itemView) {
            super(itemView);
            mItem_root_view= (LinearLayout) itemView.findViewById(R.id.ll_live_item_root_view);
            mItem_isplay = (CheckBox) itemView.findViewById(R.id.cb_live_channel_item_isplay);
            mItem_icon= (ImageView) itemView.findViewById(R.id.iv_live_item_icon);
            mItem_islike = (CheckBox) itemView.findViewById(R.id.cb_like_item_islike);
        }
    }

    /**
     * Passing null turns off all tap handling.
     */
    public void setOnClickCallback(OnClickCallback callback) {
        this.mCallback = callback;
    }
}
