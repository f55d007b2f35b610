/*
 * Shows one of two HTML pages bundled in the app's assets in a WebView, chosen by the "flag"
 * extra. initContextView calls WebViewUtils.hookWebView before returning the layout. initData then
 * sets the header from the "title" extra, configures the WebView and loads the page. Two request
 * methods fetch a page address from the server and load it, storing their subscription in
 * mDisposable so onDestroy can cancel it.
 */
package com.fenrorex.livaia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.response.WebRes;
import com.fenrorex.livaia.utils.LoginResUtil;
import com.fenrorex.livaia.utils.StringUtil;
import com.fenrorex.livaia.utils.WebViewUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WebActivity extends HeaderActivity
{
    /**
     * These values are compared with the "flag" extra, and callers such as UserInfoActivity pass
     * these constants.
     */
    public final static String FLAG_USE_INSTRUCTION = "0";
    public final static String FLAG_HELP = "1";
    private WebView mWebView;
    private Disposable mDisposable;

    @Override
    public int initContextView(Bundle savedInstanceState)
    {
        WebViewUtils.hookWebView();
        return R.layout.activity_web;
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        String flag = getIntentData("flag");
        String title = getIntentData("title");
        setTitle(title, false);

        mWebView = (WebView) findViewById(R.id.livaia_web_view);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled and caching turned off, so each visit loads the page fresh.
        // Overview mode and SINGLE_COLUMN fit the content to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Setting any WebViewClient makes links open inside this WebView. Both overrides only call
        // super.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
        });

        // A null flag throws on equals. A value other than the two constants loads no page.
        if (flag.equals(FLAG_USE_INSTRUCTION))
        {//using instructions
            mWebView.loadUrl("file:///android_asset/html/Instructions/index.html");

        } else if (flag.equals(FLAG_HELP))
        {//help
            mWebView.loadUrl("file:///android_asset/html/help/index.html");
        }

    }

    private void requestHelpData()
    {
        // The request key is the MD5 of a fixed prefix joined to the stored login token. It is
        // sent together with the username.
        LoginRes loginRes = LoginResUtil.getLoginRes(mContext);
        String token = loginRes.getToken();
        String key = StringUtil.getMD5("KEY_PREFIX_PLACEHOLDER" + token);
        showLoading();
        HttpApi.redikoHelp(loginRes.getUsername(), key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebRes>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(WebRes value)
                    {
                        // Only a result of exactly "1", which is case-sensitive unlike the channel
                        // list check, loads the address from getAbout. Any other result leaves the
                        // WebView unchanged.
                        if (null != value && value.getResult().equals("1"))
                        {
                            String webUrl = value.getAbout();
                            mWebView.loadUrl(webUrl);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        hideLoading();
                    }

                    @Override
                    public void onComplete()
                    {
                        hideLoading();
                    }
                });

    }

    private void requestIntructionData()
    {
        // Same flow as requestHelpData, but with no credentials or key.
        showLoading();
        HttpApi.useInstruction()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebRes>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        // Both request methods write this one field, so onDestroy cancels only the
                        // most recent subscription.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(WebRes value)
                    {
                        if (null != value && value.getResult().equals("1"))
                        {
                            String webUrl = value.getAbout();
                            mWebView.loadUrl(webUrl);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        hideLoading();
                    }

                    @Override
                    public void onComplete()
                    {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (null != mDisposable)
        {
            mDisposable.dispose();
        }
    }
}
