/*
 * Loads the region list once the view exists and shows each region's name in a plain list. The
 * request runs on an IO thread and delivers on the main thread, appending each region and its name
 * in the same step. A click starts RadikoChannelListActivity with that region's id and name. The
 * loading dialog appears before the request and closes on completion, on error, or when the view
 * is destroyed mid-request.
 */
package com.fenrorex.livaia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.RadikoChannelListActivity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RadikoRegionRes;
import com.fenrorex.livaia.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions (second tab of LiveChannalActivity); a region opens its channel list.
 */
public class AreaFragment extends HeaderFragment {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Stays index-aligned with mNames, which the adapter displays, because onNext adds to both
     * lists in the same step.
     */
    private List<RadikoRegionRes.ListBean> mRegions;
    private List<String> mNames;
    /**
     * Set in onSubscribe, so onDestroyView can cancel a request that is still running.
     */
    private Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_area_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mListView = findViewById(R.id.lv_area_listView);
        mRegions = new ArrayList<>();
        mNames = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter over mNames, so it finds the matching region
                // only because both lists grow together.
                RadikoRegionRes.ListBean region = mRegions.get(position);
                Intent intent = new Intent(getContext(), RadikoChannelListActivity.class);
                intent.putExtra("id", region.getId());
                intent.putExtra("name", region.getName());
                startActivity(intent);
            }
        });

        requestRegionData();
    }

    /**
     * 获取地区列表
     */
    private void requestRegionData() {
        showLoading();
        HttpApi.regionList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RadikoRegionRes>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RadikoRegionRes value) {
                        // Only a result of "1" with a non-null list counts as data. An empty list
                        // passes this check and simply leaves the screen empty.
                        if (null != value && "1".equalsIgnoreCase(value.getResult()) && null != value.getList()) {
                            for (RadikoRegionRes.ListBean bean : value.getList()) {
                                mRegions.add(bean);
                                mNames.add(bean.getName());
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Also reached when the response is null, so a missing body and a
                            // result other than "1" get the same toast.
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
