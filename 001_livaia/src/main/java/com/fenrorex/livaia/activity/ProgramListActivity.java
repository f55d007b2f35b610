/*
 * Lists one channel's programmes for a chosen day and moves through a seven-day window with
 * previous and next buttons. bindData builds the window from the "date" extra, sets up the adapter
 * and loads that day. Each click moves mDatePos, shows the new day and starts a new request, whose
 * result refills mDatas in place before the adapter is notified. Every request runs on an IO
 * thread and delivers its result on the main thread.
 */
package com.fenrorex.livaia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.adapter.RadikoProgramListAdapter;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RadikoProgramListTwoRes;
import com.fenrorex.livaia.utils.TimeUtil;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProgramListActivity extends HeaderActivity implements  View.OnClickListener{

    private LinearLayout mLast_date;
    private LinearLayout mNext_date;

    private RecyclerView mRecyclerView;
    private TextView mCurrent_date;
    private Disposable mDisposable;
    private RadikoProgramListAdapter mRadikoProgramListAdapter;
    /**
     * The list the adapter was built with. onNext clears and refills it before calling
     * notifyDataSetChanged.
     */
    private List<RadikoProgramListTwoRes.ProgramsBean.ProgramBean> mDatas;
    /**
     * Seven compact dates from TimeUtil.getSevendate. It stays null when the extras are missing.
     */
    private List<String> mSevendate;
    /**
     * Index into mSevendate, kept between 0 and size-1. It starts at 0, so the previous button
     * does nothing until next has been pressed.
     */
    private int mDatePos = 0;
    private String mChannelId;


    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_program_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //头部数据
        String channelName = getIntentData("name");
        setTitle(channelName, false);

        bindView();
        bindListener();
        bindData();
    }

    private void bindView() {
        mLast_date = (LinearLayout) findViewById(R.id.iv_program_list_last_date);
        mCurrent_date = (TextView) findViewById(R.id.tv_program_list_current_date);
        mNext_date = (LinearLayout) findViewById(R.id.iv_program_list_next_date);
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_program_list_recyclerView);
    }

    private void bindListener() {
        mLast_date.setOnClickListener(this);
        mNext_date.setOnClickListener(this);

    }

    private void bindData() {
        mChannelId = getIntentData("channelId");
        String date = getIntentData("date");
        if (mChannelId != null && date != null) {
            // The date must be three dash-separated integers in year-month-day order. The parts
            // feed getSevendate, and the month and day parts also form the label with 月 and 日.
            String[] split = date.split("-");

            //七天的日期
            mSevendate = TimeUtil.getSevendate(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));

            //TextView的初始的日期
            mCurrent_date.setText(split[1] + "月" + split[2] + "日");

            mDatas = new ArrayList<>();

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRadikoProgramListAdapter = new RadikoProgramListAdapter(mContext, mDatas);
            mRecyclerView.setAdapter(mRadikoProgramListAdapter);

            // Removing the dashes gives the compact year-month-day form used by the API and by the
            // entries of mSevendate.
            date = date.replaceAll("-", "");
            //由date拿到程序列表
            requestProgramListByDate(mChannelId, date);
        }else{
            // Without both extras, no adapter or seven-day window is set up and only this toast
            // appears; the date buttons then do nothing.
            UIUtils.showToast(mContext, getString(R.string.error_netword));
        }
    }

    private void requestProgramListByDate(String channelId, String date) {
        showLoading();
        HttpApi.radikoChannelAllDayList(Integer.parseInt(channelId), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RadikoProgramListTwoRes>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // A request still running for another day is disposed, so only the newest
                        // one shows its list; it is kept for disposal in onDestroy.
                        if (null != mDisposable) {
                            mDisposable.dispose();
                        }
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RadikoProgramListTwoRes value) {
                        if (null != value) {
                            if (value.getResult().equalsIgnoreCase("1")) {
                                if(null != value.getPrograms()) {
                                    List<RadikoProgramListTwoRes.ProgramsBean.ProgramBean> program = value.getPrograms().getProgram();

                                    // The old day's rows are removed only when a successful
                                    // response arrives. A failed or non-"1" response leaves the
                                    // previous list on screen.
                                    mDatas.clear();
                                    mDatas.addAll(program);

                                    mRadikoProgramListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A failure whose message mentions host resolution shows the network
                        // toast. Any other failure, including one with a null message, shows the
                        // server-error toast.
                        if (null != e.getMessage() && e.getMessage().contains("Unable to resolve host")) {
                            UIUtils.showToast(mContext, getString(R.string.error_netword));
                        } else {
                            UIUtils.showToast(mContext, getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_program_list_last_date:
                // When the window was never built, mDatePos stays 0, so this branch never reads
                // mSevendate.
                if(mDatePos > 0) {
                    mDatePos--;
                    String selectedDate = mSevendate.get(mDatePos);
                    // Assumes the compact form: characters 4 and 5 are the month and the rest is
                    // the day. For example, "yyyyMMdd" gives "MM月dd日".
                    mCurrent_date.setText(selectedDate.substring(4,6) + "月" + selectedDate.substring(6) + "日");
                    requestProgramListByDate(mChannelId,selectedDate);
                }
                break;
            case R.id.iv_program_list_next_date:
                // The null check covers the case where bindData skipped building the window.
                if(null != mSevendate && mDatePos < mSevendate.size() - 1){
                    mDatePos++;
                    String selectedDate = mSevendate.get(mDatePos);
                    mCurrent_date.setText(selectedDate.substring(4,6) + "月" + selectedDate.substring(6) + "日");
                    requestProgramListByDate(mChannelId,selectedDate);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes whichever request was made last. Earlier ones were already disposed in
        // onSubscribe.
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }
}
