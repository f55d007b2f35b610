/*
 * Shows a read-only list of programs, one row each with the name and a "start - end" time range,
 * on backgrounds that alternate by position. The caller's list is kept by reference and read by
 * position when binding. There are no click listeners or callbacks.
 */
package com.fenrorex.livaia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.response.RadikoProgramListTwoRes;

import java.util.List;

public class RadikoProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then returns 0.
     */
    private final List<RadikoProgramListTwoRes.ProgramsBean.ProgramBean> mDatas;
    private final Context mContext;

    public RadikoProgramListAdapter(Context mContext, List<RadikoProgramListTwoRes.ProgramsBean.ProgramBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_radiko_program_list, parent, false);
        return new ProgramListViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only one holder type is ever created, so this check always passes for holders from
        // onCreateViewHolder.
        if (holder instanceof ProgramListViewHolder) {
            final RadikoProgramListTwoRes.ProgramsBean.ProgramBean programBean = mDatas.get(position);
            // Even positions get livaia_bg_main and odd ones get livaia_black_three, so position 0
            // is main, 1 is black_three and 2 is main again. Both branches set a color, so a
            // recycled row never keeps the wrong one.
            if (position%2==0) {
                ((ProgramListViewHolder)holder).mRoot_view.setBackgroundResource(R.color.livaia_bg_main);
            } else {
                ((ProgramListViewHolder) holder).mRoot_view.setBackgroundResource(R.color.livaia_black_three);
            }
            ((ProgramListViewHolder) holder).mName.setText(programBean.getName());
            ((ProgramListViewHolder) holder).mDate.setText(programBean.getStartTime()+" - "+programBean.getEndTime());
        }
    }

    @Override
    public int getItemCount() {
        if (null != mDatas) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Caches the root layout and the two text views of a row.
     */
    private class ProgramListViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mRoot_view;
        private final TextView mName;
        private final TextView mDate;

        public ProgramListViewHolder(View itemView) {
            super(itemView);
            mRoot_view = (LinearLayout) itemView.findViewById(R.id.ll_item_program_list_root_view);
            mName = (TextView) itemView.findViewById(R.id.tv_item_program_list_name);
            mDate = (TextView) itemView.findViewById(R.id.tv_item_program_list_date);

        }
    }
}
