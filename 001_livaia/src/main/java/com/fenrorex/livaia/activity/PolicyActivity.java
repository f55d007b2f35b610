/*
 * Shows policy text fetched from HttpApi.livaiaPolicy for the language id passed in the intent,
 * with a back control that finishes the screen. The request shows a loading indicator and fills
 * mTv_plicy when a success-1 response carries a message. Its subscription is disposed in
 * onDestroy.
 */
package com.fenrorex.livaia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.PolicyRes;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PolicyActivity extends HeaderActivity {
    private TextView mTv_plicy;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_policy;
    }

    @Override
    public void initData(Bundle bundle) {
        findViewById(R.id.rt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTv_plicy = (TextView) findViewById(R.id.tv_plicy);
        String languageId = getIntentData("languageId");
        requestData(languageId);
    }

    private Disposable mDisposable;

    private void requestData(String languageId) {
        // Without a languageId extra, the request falls back to language "1".
        if (null == languageId) {
            languageId = "1";
        }
        showLoading();
        HttpApi.livaiaPolicy(languageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PolicyRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(PolicyRes value) {
                        // A response without success 1 or without a message gets the server error
                        // toast and leaves the text view unchanged.
                        if (null != value
                                && value.getSuccess() == 1
                                && null != value.getMessage()) {
                            mTv_plicy.setText(value.getMessage());
                        } else {
                            UIUtils.showToast(mContext, getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden both here and in onComplete, because a stream ends
                        // through only one of the two. A message containing "Unable to resolve
                        // host" gets the network toast.
                        hideLoading();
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
        // Disposing keeps a late response from updating the text view after the activity is
        // destroyed.
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }
}
