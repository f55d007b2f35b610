/*
 * Loads the audio types once the view exists and shows their names in a plain list. The request
 * runs on an IO thread and delivers on the main thread, appending each type and its name in the
 * same step. A click opens one of two screens, chosen by the type's name, and passes the type's id
 * and name. The loading dialog appears before the request and closes on completion, on error, or
 * when the view is destroyed mid-request.
 */
package com.fenrorex.livaia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchAlbumActivity;
import com.fenrorex.livaia.activity.BunchAudioTwoActivity;
import com.fenrorex.livaia.cofig.Constant;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchTypeRes;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio types (third tab of BunchChannelActivity). A type opens its albums; the live type
 * (Constant.BUNCH_TYPE_KEY) opens its tracks directly.
 */
public class BunchTypeFragment extends HeaderFragment {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Stays index-aligned with mNames, which the adapter displays, because onNext adds to both
     * lists in the same step.
     */
    private List<BunchTypeRes.ListBean.CategoryBean> mTypes;
    private List<String> mNames;
    /**
     * Set in onSubscribe, so onDestroyView can cancel a request that is still running.
     */
    private Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bunch_type_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mListView = findViewById(R.id.lv_bunch_type_listView);
        mTypes = new ArrayList<>();
        mNames = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter over mNames, so it finds the matching type
                // only because both lists grow together.
                BunchTypeRes.ListBean.CategoryBean type = mTypes.get(position);
                // Matched on the name: only a type whose name equals Constant.BUNCH_TYPE_KEY goes
                // to BunchAudioTwoActivity, and every other type goes to BunchAlbumActivity. Both
                // screens get the same id and name extras.
                Class<?> target = Constant.BUNCH_TYPE_KEY.equals(type.getName())
                        ? BunchAudioTwoActivity.class : BunchAlbumActivity.class;
                Intent intent = new Intent(getContext(), target);
                intent.putExtra("id", type.getId());
                intent.putExtra("name", type.getName());
                startActivity(intent);
            }
        });

        requestTypeData();
    }

    /**
     * 获取分类列表
     */
    private void requestTypeData() {
        showLoading();
        HttpApi.livaiaClassify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BunchTypeRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(BunchTypeRes value) {
                        // The result must be "1", and both the list and its category list must be
                        // non-null. If any one fails, the empty-data toast is shown instead.
                        if (null != value && "1".equalsIgnoreCase(value.getResult())
                                && null != value.getList() && null != value.getList().getCategory()) {
                            for (BunchTypeRes.ListBean.CategoryBean bean : value.getList().getCategory()) {
                                mTypes.add(bean);
                                mNames.add(bean.getName());
                            }
                            // One notify after the loop redraws every appended name at once.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            UIUtils.showToast(getContext(), getString(R.string.http_data_empty));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // "Unable to resolve host" is shown as a network error. Any other failure,
                        // including one with a null message, is shown as a server error.
                        if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
                            UIUtils.showToast(getContext(), getString(R.string.error_netword));
                        } else {
                            UIUtils.showToast(getContext(), getString(R.string.error_server));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onNext leaves the dialog open, so on success it closes here, after the
                        // last item has arrived.
                        hideLoading();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running must not reach this fragment's old views; its dialog goes too.
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            hideLoading();
        }
    }
}
