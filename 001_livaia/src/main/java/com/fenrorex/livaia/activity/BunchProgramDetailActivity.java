/*
 * Fetches one program by id and shows its name and description. initData reads "audioId",
 * defaulting to 0, sets the header and starts the request. The request runs on the io scheduler
 * and delivers to the main thread, with a loading dialog up until onError or onComplete. onDestroy
 * disposes the subscription.
 */
package com.fenrorex.livaia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchProgramDetailRes;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BunchProgramDetailActivity extends HeaderActivity {

    private TextView mDetail_title,mDetail_content;
    /**
     * Captured in onSubscribe so that onDestroy can cancel a request still running when the screen
     * closes, before it touches destroyed views.
     */
    private Disposable mDisposable;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_bunch_program_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        int audioId = getIntentData("audioId",0);
        setTitle(getString(R.string.program_detail),false);
        mDetail_title = findViewById(R.id.tv_bunch_program_detail_title);
        mDetail_content = findViewById(R.id.tv_bunch_program_detail_content);
        requestProgramDetail(audioId);
    }

    private void requestProgramDetail(int audioId){
        showLoading();
        HttpApi.livaiaProgramDetail(audioId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BunchProgramDetailRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                         mDisposable = d;
                    }

                    @Override
                    public void onNext(BunchProgramDetailRes value) {
                        // A response counts only if it is non-null, its result equals "1" ignoring
                        // case, and it carries a file; anything else gets the empty-data toast.
                        if (null!=value && null!=value.getResult() && value.getResult().equalsIgnoreCase("1")
                                && null != value.getFile()){
                            BunchProgramDetailRes.FileBean.MusicBean music = value.getFile().getMusic();
                            mDetail_title.setText(music.getName());
                            mDetail_content.setText(music.getDesc());
                        }else{
                            UIUtils.showToast(mContext,getString(R.string.http_data_empty));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        UIUtils.showToast(mContext,getString(R.string.http_data_empty));
                    }

                    @Override
                    public void onComplete() {
                        // On success the dialog is closed here, after onNext has filled the views.
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null!= mDisposable){
            mDisposable.dispose();
        }
    }
}
