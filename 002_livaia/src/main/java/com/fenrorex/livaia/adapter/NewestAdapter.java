/*
 * Shows a list of music entries, each with a name, a date part, a singer and a play checkbox that
 * is visible only for entries already played. The caller's list is kept by reference and read by
 * position on each bind. Row taps and user presses on the play checkbox go to the callback set
 * through setOnItemClickCallback, with the bound position. The checkbox listener ignores changes
 * not caused by a press, so setting the state during binding does not call back. Without a
 * callback, taps are ignored.
 */
package com.fenrorex.livaia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.response.BunchAudioListRes;

import java.util.List;

public class NewestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Can be null, in which case the adapter reports zero items.
     */
    private final List<BunchAudioListRes.ListBean.MusicBean> mDatas;
    private final Context mContext;
    private OnItemClickCallback mCallback;

    public NewestAdapter(Context mContext, List<BunchAudioListRes.ListBean.MusicBean> mDatas) {
        this.mContext =mContext;
        this.mDatas =mDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_newest, parent, false);
        return new NewestViewHolder(inflate);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NewestViewHolder itemHolder = (NewestViewHolder) holder;
        final BunchAudioListRes.ListBean.MusicBean musicBean = mDatas.get(position);
        //item 播放状态
        itemHolder.mIsplay.setVisibility(musicBean.isPlayed()? View.VISIBLE:View.GONE);
        // State is set before the listener is replaced; the old listener from a recycled row stays
        // quiet because of its isPressed guard.
        itemHolder.mIsplay.setChecked(musicBean.isPlaying());
        itemHolder.mVoice_name.setText(musicBean.getName());
        // Shows only the text before the first space, so "A B" shows "A". A value made only of
        // spaces splits into an empty array and falls to the else branch, and null also clears the
        // text.
        if(null!=musicBean.getCreateTime()&&musicBean.getCreateTime().split(" ").length>0){
            itemHolder.mVoice_time.setText(musicBean.getCreateTime().split(" ")[0]);
        }else{
            itemHolder.mVoice_time.setText("");
        }
        // A null singer shows an empty string, so a recycled row never keeps the previous singer.
        itemHolder.mVoice_singer.setText(musicBean.getSinger()==null?"":musicBean.getSinger());
        //整个item点击事件
        itemHolder.mRoot_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=mCallback){
                    // The position is the one captured at bind time.
                    mCallback.onClick(position);
                }
            }
        });
        //播放按钮点击事件
        itemHolder.mIsplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores state changes that were not made by a press, such as setChecked during
                // binding.
                if(!buttonView.isPressed()){
                    return;
                }
                if(null!=mCallback){
                    mCallback.onCheckChange(position,isChecked);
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
     * onCheckChange reports the play checkbox's new state, and onClick reports a tap on the whole
     * row.
     */
    public interface OnItemClickCallback {
        void onCheckChange(int position, boolean isChecked);
        void onClick(int position);
    }

    private class NewestViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mRoot_view;
        private final CheckBox mIsplay;
        private final TextView mVoice_name;
        private final TextView mVoice_time;
        private final TextView mVoice_singer;

        public NewestViewHolder(View itemView) {
            super(itemView);
            mRoot_view= (LinearLayout) itemView.findViewById(R.id.ll_newest_item_root_view);
            mIsplay = (CheckBox) itemView.findViewById(R.id.cb_newest_item_isplay);
            mVoice_name= (TextView) itemView.findViewById(R.id.tv_newest_item_voice_name);
            mVoice_time = (TextView) itemView.findViewById(R.id.tv_newest_item_voice_time);
            mVoice_singer = (TextView) itemView.findViewById(R.id.tv_newest_item_voice_singer);
        }
    }

    /**
     * A null callback disables both tap paths.
     */
    public void setOnItemClickCallback(OnItemClickCallback callback) {
        this.mCallback = callback;
    }
}
