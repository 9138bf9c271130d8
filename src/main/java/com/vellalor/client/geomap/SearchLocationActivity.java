/*
 * A screen that searches places by keyword and returns the chosen one to its caller. initDatas
 * reads an optional centre point from the intent and binds an adapter to an initially empty list.
 * The search button starts an asynchronous AMap POI query, and its callback replaces the list
 * contents. Tapping a row puts that row's title, latitude and longitude into the result and
 * finishes with RESULT_OK, while the back button finishes without setting a result.
 */
package com.vellalor.client.geomap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.vellalor.client.R;
import com.vellalor.client.adapter.MyBaseAdapter;
import com.vellalor.client.presenter.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索：按关键字搜索 pointLat/pointLng 附近的地点，点选后返回 title、lat、lon
 */
public class SearchLocationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    @BindView(R.id.searchlocation_key)
    EditText searchlocationKey;
    @BindView(R.id.searchlocation_list)
    ListView searchlocationList;

    /**
     * Zero means no centre was given, since the intent extras default both values to 0.
     */
    private double pointLat = 0, pointLng = 0;
    private List<PoiItem> list = new ArrayList<>();
    private MyBaseAdapter<PoiItem> adapter;

    @Override
    protected int bindLayout() {
        return R.layout.searchlocation_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        pointLat = getIntent().getDoubleExtra("pointLat", 0);
        pointLng = getIntent().getDoubleExtra("pointLng", 0);
        // Each row shows a result's title and snippet. The adapter's list is replaced on every
        // search, so rows read getList() rather than the field.
        adapter = new MyBaseAdapter<PoiItem>(context, R.layout.searchlocation_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                PoiItem item = getList().get(position);
                ((TextView) converView.findViewById(R.id.searchlocation_item_title)).setText(item.getTitle());
                ((TextView) converView.findViewById(R.id.searchlocation_item_snippet)).setText(item.getSnippet());
            }
        };
        searchlocationList.setAdapter(adapter);
    }

    @OnClick({R.id.searchlocation_back, R.id.searchlocation_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.searchlocation_back:
                finish();
                break;
            case R.id.searchlocation_search:
                String keyword = searchlocationKey.getText().toString().trim();
                // Trimmed empty text only shows a prompt and starts no search.
                if (keyword.equals("")) {
                    showMessage("请输入搜索关键字");
                    break;
                }
                showKeyboard(false);
                PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
                // Only the first page of up to 20 results is requested, and further pages are
                // never loaded.
                query.setPageSize(20);
                query.setPageNum(0);
                PoiSearch poiSearch = new PoiSearch(context, query);
                // 有起点时只搜索该点附近50公里内的地点
                if (pointLat != 0 && pointLng != 0) {
                    // Both coordinates must be non-zero for this branch, so a centre lying exactly
                    // on the equator or the prime meridian is searched without a bound.
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(pointLat, pointLng), 50000));
                }
                poiSearch.setOnPoiSearchListener(this);
                // The loading dialog is closed in onPoiSearched, which dismisses it on every
                // outcome, including error codes.
                showloading();
                poiSearch.searchPOIAsyn();
                break;
        }
    }

    @OnItemClick(R.id.searchlocation_list)
    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        PoiItem item = adapter.getList().get(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", item.getTitle());
        bundle.putDouble("lat", item.getLatLonPoint().getLatitude());
        bundle.putDouble("lon", item.getLatLonPoint().getLongitude());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissloading();
        // A fresh list is built each time, so a failed search clears the old rows instead of
        // leaving them shown.
        list = new ArrayList<>();
        // A non-success code, a null result or null POIs all leave the list empty, and the
        // no-result message is then shown.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPois() != null) {
            list.addAll(result.getPois());
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            showMessage(getResources().getString(R.string.no_result));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
