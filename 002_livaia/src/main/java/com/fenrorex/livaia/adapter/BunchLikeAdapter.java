/*
 * Fills each recycled row holder from its FavoriteEntity, and sends row taps and like-box changes
 * to one optional callback. The icon URL is the entity's img joined to a fixed image host. Both
 * listeners are set again on every bind, so a recycled holder only reports its newest row.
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
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.entity.FavoriteEntity;
import com.fenrorex.livaia.utils.GlideUtil;

import java.util.List;

/**
 * Lists albums with an icon, the name and a like box. The list is kept by reference, so callers
 * must call a notify method after changing it.
 */
public class BunchLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind and count; a null list gives zero rows, so no bind happens.
     */
    private final List<FavoriteEntity> mDatas;
    private final Context mContext;
    /**
     * Null until setOnitemClickCallback is called; taps before that do nothing.
     */
    private OnitemClickCallback mCallback;

    public BunchLikeAdapter(Context mContext, List<FavoriteEntity> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_bunch_like, parent, false);
        return new BunchLikeViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BunchLikeViewHolder itemHolder = (BunchLikeViewHolder) holder;
        final FavoriteEntity favoriteEntity = mDatas.get(position);
        // img is a path joined to a fixed host, so a null img gives a URL ending in "null"; if the
        // load fails, the placeholder stays.
        GlideUtil.loadCornerImage(mContext, "http://images.example/" + favoriteEntity.getImg(),
                itemHolder.mItem_icon, R.drawable.img_placeholder);
        itemHolder.mItem_name.setText(favoriteEntity.getName());
        // May fire the previous row's listener on a recycled holder; the isPressed() check below
        // keeps it silent.
        itemHolder.mItem_islike.setChecked(favoriteEntity.getIsFavorite());

        //整个item点击事件
        itemHolder.mItem_root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback) {
                    // The index is valid only while the list is unchanged since this row was last
                    // bound, so callers should look it up in the same list.
                    mCallback.onItemClick(position);
                }
            }
        });
        //喜爱按钮点击事件
        itemHolder.mItem_islike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only real taps reach the callback.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (null != mCallback) {
                    // isChecked is the state after the tap. The entity is not updated here, so the
                    // caller must change isFavorite and notify, or the next bind restores the old
                    // state.
                    mCallback.onCheckChange(position, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (null != mDatas) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Positions passed here are those captured at bind time.
     */
    public interface OnitemClickCallback {
        void onItemClick(int position);
        void onCheckChange(int position, boolean isChecked);
    }

    /**
     * Looks up the four child views once for each inflated row, so binds do no view lookups.
     */
    private class BunchLikeViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mItem_root_view;
        private final ImageView mItem_icon;
        private final TextView mItem_name;
        private final CheckBox mItem_islike;

        public BunchLikeViewHolder(View itemView) {
            super(itemView);
            // The casts need the item layout to declare these ids with these view types; otherwise
            // creating the holder throws ClassCastException.
            mItem_root_view = (LinearLayout) itemView.findViewById(R.id.ll_bunch_like_item_root_view);
            mItem_icon = (ImageView) itemView.findViewById(R.id.iv_bunch_like_item_icon);
            mItem_name = (TextView) itemView.findViewById(R.id.tv_bunch_like_item_name);
            mItem_islike = (CheckBox) itemView.findViewById(R.id.cb_bunch_like_item_islike);
        }
    }

    /**
     * The listeners read this field at tap time, so a new callback also applies to rows already
     * bound, and null stops all callbacks.
     */
    public void setOnitemClickCallback(OnitemClickCallback callback) {
        this.mCallback = callback;
    }
}
