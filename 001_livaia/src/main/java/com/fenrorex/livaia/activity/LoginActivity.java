/*
 * Takes a username and password through an on-screen keyboard library, logs in through HttpApi and
 * routes the user by the response's success code. A fixed suffix is added to the password, which
 * is MD5-hashed and sent with the device serial. On success 1, the map step stores the response
 * with the hashed password and marks the user as logged in. It also inserts each favorite category
 * into the local favorites database, and then LiveChannalActivity is opened. initData finds the
 * views before it sets listeners and builds the keyboard last, which creates mKeyboardTochLIstener
 * for MyOnTouchListener.
 */
package com.fenrorex.livaia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.database.RadikoFavoriteDbHelper;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.utils.EmptyUtils;
import com.fenrorex.livaia.utils.LoginResUtil;
import com.fenrorex.livaia.utils.StringUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;
import com.ziyeyouhu.library.KeyboardTouchListener;
import com.ziyeyouhu.library.KeyboardUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginActivity extends HeaderActivity implements View.OnClickListener {
    private EditText mUsername, mPassword;
    private Button mBtn_login, mBtn_protocal;
    private RelativeLayout mLl_login_rootView;
    private LinearLayout mLl_bottom_view;
    private ScrollView mLogin_scrollView;
    private KeyboardUtil mKeyboardUtil;

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle bundle) {
        bindView();
        bindListener();
        bindData();
        initMoveKeyBoard();
    }

    private void bindView() {

        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUsername = (EditText) findViewById(R.id.et_login_username);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mBtn_login = (Button) findViewById(R.id.btn_login);
        mBtn_protocal = (Button) findViewById(R.id.btn_login_protocal);
        mLl_login_rootView = (RelativeLayout) findViewById(R.id.rl_login_rootView);
        mLogin_scrollView = (ScrollView) findViewById(R.id.login_scrollView);
        mLl_bottom_view = (LinearLayout) findViewById(R.id.ll_bottom_view);
    }

    private void bindListener() {
        mBtn_login.setOnClickListener(this);
        mBtn_protocal.setOnClickListener(this);

        mUsername.setOnTouchListener(new MyOnTouchListener());
        mPassword.setOnTouchListener(new MyOnTouchListener());
    }

    private void bindData() {
    }

    /**
     * On the first ACTION_DOWN in either field, hands that field's touch handling to the library's
     * KeyboardTouchListener and opens its keyboard for that view. Returning true consumes the down
     * event, so the EditText's own touch handling does not see it. Other actions and views fall
     * through with false.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int action = event.getAction();
            if (id == R.id.et_login_username) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // After this swap, MyOnTouchListener no longer receives events for the
                    // username field.
                    mUsername.setOnTouchListener(mKeyboardTochLIstener);
                    mKeyboardTochLIstener.showKeyBoardLayout(v);
                    return true;
                }
            }

            if (id == R.id.et_login_password) {
                if (action == MotionEvent.ACTION_DOWN) {
                    mPassword.setOnTouchListener(mKeyboardTochLIstener);
                    mKeyboardTochLIstener.showKeyBoardLayout(v);
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Built in initMoveKeyBoard. MyOnTouchListener calls it, so it must exist before a field is
     * touched.
     */
    private KeyboardTouchListener mKeyboardTochLIstener;

    /**
     * 初始化键盘等布局数据
     */
    private void initMoveKeyBoard() {
        KeyboardUtil.onKeyLinsener onKeyFocusLinsener = new KeyboardUtil.onKeyLinsener() {
            public void onSure(EditText et) {

            }

            public void onCancel(EditText et) {

            }
        };
        // The library keyboard takes the root layout and the scroll view. Its sure and cancel
        // callbacks are empty, as are the state-change and input-over listeners set below.
        mKeyboardUtil = new KeyboardUtil(mContext, mLl_login_rootView, mLogin_scrollView, onKeyFocusLinsener);
        //软键盘改变监听
        mKeyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        //输入监听
        mKeyboardUtil.setInputOverListener(new inputOverListener());
        mKeyboardTochLIstener = new KeyboardTouchListener(mKeyboardUtil, 6, -1);
    }

    /**
     * Holds the login subscription so that onDestroy can dispose it.
     */
    private Disposable mDisposable;

    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {

        }
    }

    class inputOverListener implements KeyboardUtil.InputFinishListener {
        @Override
        public void inputHasOver(int onclickType, EditText editText) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // Build.SERIAL is sent as the device identifier and is logged along with the username.
            String uid = Build.SERIAL;
            String name = mUsername.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            String tempPassword = "";

            // The empty checks run on trimmed text, so input of only spaces counts as missing and
            // stops here with a toast.
            if (EmptyUtils.isEmpty(name)) {
                UIUtils.showToast(mContext, getString(R.string.please_input_account));
                return;
            }
            if (EmptyUtils.isEmpty(password)) {
                UIUtils.showToast(mContext, getString(R.string.please_input_password));
                return;
            }
            // The fixed suffix is added before hashing, so the request carries the MD5 of the
            // password plus the suffix. The same hash is later stored in the saved login response.
            password = password + "forcetech";
            tempPassword = StringUtil.getMD5(password);
            // The button keeps its busy state and text until an error or a code-2 response resets
            // it.
            mBtn_login.setSelected(true);
            mBtn_login.setText(getString(R.string.login_doing));
            showLoading();
            // Copied into a final local so the anonymous map function can capture it.
            final String finalPwd = tempPassword;
            Logger.i("login: " + " username: " + name + " sn: " + uid);
            HttpApi.login(name, tempPassword, uid)
                    .map(new Function<LoginRes, LoginRes>() {
                        @Override
                        public LoginRes apply(LoginRes loginRes) throws Exception {
                            // Runs before the switch to the main thread, so the preference writes
                            // and database inserts happen there. A response with any other code
                            // passes through unchanged.
                            if (null != loginRes) {
                                if (loginRes.getSuccess() == 1) {
                                    loginRes.setPassword(finalPwd);
                                    LoginResUtil.setLoginRes(mContext, loginRes);
                                    LoginResUtil.setHasLogin(mContext, true);
                                    //插入收藏列表数据
                                    if (loginRes.getFavorite() != null) {
                                        List<LoginRes.FavoriteBean.CategoryBean> categoryList = loginRes.getFavorite().getCategory();
                                        // Each category in the response becomes a new favorite
                                        // row, inserted one at a time through the shared database
                                        // helper.
                                        for (LoginRes.FavoriteBean.CategoryBean categoryBean : categoryList) {
                                            RadikoFavoriteEntity entity = getRadikoFavoriteEntity(categoryBean);
                                            RadikoFavoriteDbHelper.INSTANCE(mContext).insert(entity);
                                        }
                                    }
                                }
                            }
                            return loginRes;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginRes>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(LoginRes value) {
                            // Code 1 opens LiveChannalActivity. Code 2 is a rejected login that
                            // shows a toast and restores the button. Code 3 opens
                            // AccountOverdueActivity. Any other code does nothing here, and the
                            // loading indicator is hidden in onComplete.
                            if (null != value) {
                                if (value.getSuccess() == 1) {
                                    startNewActivity(LiveChannalActivity.class, true);
                                } else if (value.getSuccess() == 2) {
                                    UIUtils.showToast(mContext, getString(R.string.error_login));
                                    mBtn_login.setSelected(false);
                                    mBtn_login.setText(getString(R.string.login));
                                } else if (value.getSuccess() == 3) {
                                    startNewActivity(AccountOverdueActivity.class, false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure hides the loading indicator and restores the button
                            // without showing a toast.
                            hideLoading();
                            mBtn_login.setSelected(false);
                            mBtn_login.setText(getString(R.string.login));
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } else if (id == R.id.btn_login_protocal) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", getString(R.string.livaia_use_desc));
            intent.putExtra("flag", "0");
            startActivity(intent);
        }

    }

    /**
     * Copies one category's fields into a new entity marked as a favorite. The category's own id
     * goes into favoriteid, and the entity id is set to null.
     */
    private RadikoFavoriteEntity getRadikoFavoriteEntity(LoginRes.FavoriteBean.CategoryBean categoryBean) {
        RadikoFavoriteEntity favoriteEntity = new RadikoFavoriteEntity();
        favoriteEntity.setId(null);
        favoriteEntity.setFavoriteid(categoryBean.getId());
        favoriteEntity.setIsFavorite(true);
        favoriteEntity.setUrl(categoryBean.getUrl());
        favoriteEntity.setSort(categoryBean.getSort());
        favoriteEntity.setName(categoryBean.getName());
        favoriteEntity.setImg(categoryBean.getImg());
        favoriteEntity.setDay(categoryBean.getDay());
        return favoriteEntity;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing keeps pending login callbacks from touching the views of a destroyed activity.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
