/*
 * Shows the price tables for the city of the current location, split into a distance-priced list
 * and a time-priced list. initDatas takes the location from Constants.location or, failing that,
 * from MainActivity, and closes the screen if neither has one. getDjprice posts the city and the
 * user's customer type and renders each returned table through addtable, which picks the list and
 * builds the text. A placeholder line fills any list that is still empty after all tables are
 * added.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.vellalor.client.R;
import com.vellalor.client.entity.PriceList;
import com.vellalor.client.entity.UserInfo;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格表：定位城市的代驾价格，里程计费和计时计费分开显示
 */
public class PriceListActivity extends BaseActivity {
    @BindView(R.id.pricelist_city)
    TextView pricelistCity;
    @BindView(R.id.pricelist_distance)
    LinearLayout pricelistDistance;
    @BindView(R.id.pricelist_time)
    LinearLayout pricelistTime;

    @Override
    protected int bindLayout() {
        return R.layout.pricelist_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        AMapLocation gdlocation = Constants.location;
        if (gdlocation == null && ActivityJumpControl.isActivityExist(MainActivity.class)) {
            gdlocation = ActivityJumpControl.getActivity(MainActivity.class).getGeolocation();
        }
        // Without a location there is no city to query, so the screen closes with a locating
        // notice.
        if (gdlocation == null) {
            showMessage("正在定位");
            finish();
            return;
        }
        pricelistCity.setText(gdlocation.getCity());
        getDjprice(gdlocation.getCity());
    }

    @OnClick(R.id.pricelist_back)
    public void onViewClicked(View view) {
        finish();
    }

    private void getDjprice(String branch_name) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        String customer_id = FutileUtils.getValue(context, "customer_id");
        RequestParams params = new RequestParams(this);
        // A logged-out user, marked by an empty stored customer_id, sends an empty customer type;
        // a logged-in user sends the type read from the cached user JSON.
        if (customer_id.equals("")) {
            params.addFormDataPart("customer_type_id", "");
        } else {
            UserInfo userInfo = JSON.parseObject(FutileUtils.getValue(context, "json"), UserInfo.class);
            params.addFormDataPart("customer_type_id", userInfo.getCustomer_type_id());
        }
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("branch_name", branch_name);
        params.addFormDataPart("appname", Constants.AppName);
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(URLManager.getDJprice(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "价格表>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        // The "prices" array is parsed as PriceList objects, and each is rendered
                        // in the order the server returned it.
                        List<PriceList> prices = JSON.parseArray(obj.getString("prices"), PriceList.class);
                        for (PriceList pd : prices) {
                            addtable(pd);
                        }
                        // Checked after every table has been added, so a list shows its
                        // placeholder only when no table of its kind came back.
                        if (pricelistDistance.getChildCount() == 0) {
                            addtext(pricelistDistance, "暂无里程计费价格表");
                        }
                        if (pricelistTime.getChildCount() == 0) {
                            addtext(pricelistTime, "暂无计时计费价格表");
                        }
                    } else {
                        // A non-"pass" result shows the server message and leaves both lists
                        // empty, without placeholders.
                        showMessage(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
                dismissloading();
            }
        });
    }

    private void addtable(PriceList pd) {
        // The heading line is the table name, marked as currently applied when is_current_price is
        // "1".
        String text = pd.getName() + (pd.getIs_current_price().equals("1") ? "（当前执行）" : "") + "\n";
        // Time-based tables describe included minutes and per-step minute surcharges; the others
        // use kilometres. For example, price 30, start distance 10, step distance 5 and step price
        // 10 read as a 30 yuan start price including 10 km, then 10 yuan for each further 5 km.
        if (pd.getIs_time_order().equals("1")) {
            text += "起步价" + pd.getPrice() + "元，含" + pd.getStart_time() + "分钟\n"
                    + "超出后每" + pd.getStep_time() + "分钟加收" + pd.getStep_time_price() + "元\n";
        } else {
            text += "起步价" + pd.getPrice() + "元，含" + pd.getStart_distance() + "公里\n"
                    + "超出后每" + pd.getStep_distance() + "公里加收" + pd.getStep_price() + "元\n";
        }
        // The waiting-charge line applies to both kinds of table.
        text += "免费等待" + pd.getFree_wait_time() + "分钟，之后每" + pd.getWait_step() + "分钟加收" + pd.getWait_step_price() + "元";
        // The same is_time_order flag that chose the wording also chooses the list.
        addtext(pd.getIs_time_order().equals("1") ? pricelistTime : pricelistDistance, text);
    }

    private void addtext(LinearLayout parent, String text) {
        // Inflated against the parent with attachToRoot false, so the item gets the parent's
        // layout params while addView attaches it exactly once.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.pricelist_activity_item, parent, false);
        view.setText(text);
        parent.addView(view);
    }
}
