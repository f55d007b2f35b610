/*
 * Shows the name and description of one programme, fetched by the id passed in the "programId"
 * extra. initData starts a single request on an IO thread, its result is delivered on the main
 * thread, and onDestroy disposes the subscription so a late reply does not reach the views.
 */
package com.fenrorex.livaia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RedikoProgramDetailResp;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProgramDetailActivity extends HeaderActivity {

    private TextView mDetail_title;
    private TextView mDetail_content;
    private Disposable mDisposable;


    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_program_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //头部数据
        setTitle(getString(R.string.program_detail),false);

        mDetail_title=findViewById(R.id.tv_program_detail_title);
        mDetail_content=findViewById(R.id.tv_program_detail);
        
        // The extra must be a decimal integer string, because parseInt throws otherwise. If the
        // extra is absent, a toast replaces the request.
        String programId = getIntentData("programId");
        if (null != programId) {
            requestProgramDetail(Integer.parseInt(programId));
        }else{
            UIUtils.showToast(mContext, getString(R.string.http_data_empty));
        }
    }


    private void requestProgramDetail(int programId) {
        showLoading();
        HttpApi.radikoProgramDetail("user@mail.example", programId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RedikoProgramDetailResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RedikoProgramDetailResp value) {
                        // Only a success value of 1 fills the title and content. A null or other
                        // response shows the empty-data toast, and onComplete hides the loading
                        // indicator.
                        if (null != value && value.getSuccess() == 1) {
                            mDetail_title.setText(value.getName());
                            mDetail_content.setText(value.getDesc());
                        } else{
                            UIUtils.showToast(mContext, getString(R.string.http_data_empty));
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
    protected void onDestroy() {
        super.onDestroy();
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }
}
