/*
 * Shows a payment screen for an overdue account: it displays the stored username, then fetches a
 * message from the server and splits it across a QR image, a description and a network note. The
 * request runs on an IO thread and its callbacks on the main thread. The loading indicator shown
 * before the call is hidden on completion or on error. The subscription is kept so that onDestroy
 * can cancel it.
 */
package com.fenrorex.livaia.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BuyRes;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.utils.GlideUtil;
import com.fenrorex.livaia.utils.LoginResUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;
import com.fenrorex.universal.utils.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountOverdueActivity extends HeaderActivity {
	
	/**
	 * Set in onSubscribe and disposed in onDestroy so that a late response does not update the
	 * views of a destroyed screen.
	 */
	private Disposable mDisposable;
	private ImageView mBuy_qr;
	private TextView mBuy_username;
	private TextView mBuy_desc;
	private TextView mBuy_network;
	
	@Override
	public int initContextView(Bundle savedInstanceState) {
		return R.layout.activity_account_overdue;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle("お支払い",false);
		
		mBuy_qr = (ImageView) findViewById(R.id.iv_buy_qr);
		
		mBuy_username = (TextView) findViewById(R.id.tv_buy_username);
		mBuy_desc = (TextView) findViewById(R.id.tv_buy_desc);
		mBuy_network = (TextView) findViewById(R.id.tv_buy_network);
		
		// The username comes from the locally stored login response, not from the request below.
		LoginRes loginRes = LoginResUtil.getLoginRes(mContext);
		mBuy_username.setText("ID:"+loginRes.getUsername());
		requestData();
	}
	
	private void requestData() {
		// With no network the request is skipped and the loading indicator is never shown, so
		// there is nothing to hide.
		if (!NetworkUtils.INSTANCE.hasNetwork(mContext)) {
			UIUtils.showToast(mContext, getString(R.string.error_netword));
			return;
		}
		showLoading();
		HttpApi.radikoAccountOverdue()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BuyRes>() {
					@Override
					public void onSubscribe(Disposable d) {
						mDisposable = d;
					}
					
					@Override
					public void onNext(BuyRes value) {
						// A response whose success flag is not 1 is ignored with no message;
						// onComplete still hides the loading indicator.
						if (null!=value&&value.getSuccess()==1){
							// first line: QR image URL, last line: network note, lines between: description
							String message = value.getMessage();
							String[] split = message.split("\n");
							StringBuilder stringBuilder = new StringBuilder();
							// Example: "a\nb\nc\nd" splits into four parts. The loop takes indexes
							// 1 and 2 and joins them with no separator into "bc", "a" becomes the
							// image URL and "d" the network text.
							for (int i = 1; i < split.length - 1; i++) {
								Logger.i("----"+split[i]);
								stringBuilder.append(split[i]);
							}
							GlideUtil.loadImageFromURL(mContext,split[0],mBuy_qr);
							mBuy_desc.setText(stringBuilder.toString());
							mBuy_network.setText(split[split.length-1]);
						}
					}
					
					@Override
					public void onError(Throwable e) {
						hideLoading();
						String errorMessage = e.getMessage();
						// Only a host-resolution failure is reported as a network error; every
						// other failure gets the server-error toast.
						if (null != errorMessage && errorMessage.contains("Unable to resolve host")) {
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
		if (null!=mDisposable){
			mDisposable.dispose();
		}
	}
}
