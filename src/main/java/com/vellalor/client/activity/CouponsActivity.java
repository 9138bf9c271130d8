/*
 * Shows the signed-in customer's vouchers in a list. When opened with any type other than "all",
 * it returns the tapped voucher's fields to the caller as the activity result. initDatas reads the
 * stored customer id and the "type" extra, builds a row adapter over list, then starts
 * getVouchers. The network callback replaces the adapter's data when the server answers "pass".
 * The type value decides both the request URL and whether taps do anything, so it must be set
 * before either runs.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.client.R;
import com.vellalor.client.adapter.MyBaseAdapter;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券：type "all" 全部优惠券，只供查看；其它 type 下单时点选一张返回
 */
public class CouponsActivity extends BaseActivity {
    @BindView(R.id.coupons_list)
    ListView couponsList;

    /**
     * customer_id comes from FutileUtils.getValue under "customer_id". type comes from the "type"
     * intent extra and is compared with "all" in both the tap handler and getVouchers.
     */
    private String customer_id = "", type = "";
    /**
     * Starts as an empty list handed to the adapter; getVouchers later swaps in the parsed array
     * and passes it to adapter.setList.
     */
    private List<com.alibaba.fastjson.JSONObject> list = new ArrayList<>();
    private MyBaseAdapter<com.alibaba.fastjson.JSONObject> adapter;

    @Override
    protected int bindLayout() {
        return R.layout.coupons_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        type = getIntent().getStringExtra("type");
        adapter = new MyBaseAdapter<com.alibaba.fastjson.JSONObject>(context, R.layout.coupons_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                com.alibaba.fastjson.JSONObject voucher = getList().get(position);
                String money;
                // A voucher_type of "1" shows a fixed amount, and any other value is treated as a
                // discount. For a voucher_discount of 85, the value passed to
                // FutileUtils.getbignum is "8.5", followed by 折 and the voucher_max_amount cap.
                if (voucher.getString("voucher_type").equals("1")) {
                    money = "￥" + voucher.getString("voucher_money");
                } else {
                    money = FutileUtils.getbignum(voucher.getDoubleValue("voucher_discount") / 10 + "", 1) + "折 最高减" + voucher.getString("voucher_max_amount") + "元";
                }
                ((TextView) converView.findViewById(R.id.coupons_item_name)).setText(voucher.getString("voucher_name"));
                ((TextView) converView.findViewById(R.id.coupons_item_money)).setText(money);
                ((TextView) converView.findViewById(R.id.coupons_item_time)).setText("有效期至" + voucher.getString("end_time"));
                ((TextView) converView.findViewById(R.id.coupons_item_status)).setText(voucher.getString("is_used").equals("1") ? "已使用" : "未使用");
            }
        };
        couponsList.setAdapter(adapter);
        getVouchers();
    }

    @OnClick(R.id.coupons_back)
    public void onViewClicked(View view) {
        finish();
    }

    @OnItemClick(R.id.coupons_list)
    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // "all"（侧栏进入）只供查看；只有下单时选择优惠券才返回
        if (type.equals("all")) {
            return;
        }
        // Reads from the adapter's list, which is the one set by the last successful load, so
        // position matches the row on screen.
        com.alibaba.fastjson.JSONObject voucher = adapter.getList().get(position);
        Intent intent = new Intent();
        // Each extra is copied with getString, so the caller receives every field as text, or null
        // for a key the voucher lacks.
        for (String key : new String[]{"voucher_id", "voucher_type", "voucher_money", "voucher_max_amount", "voucher_discount", "is_used"}) {
            intent.putExtra(key, voucher.getString(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getVouchers() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        String url = URLManager.getMyvouchers();
        // With "all", the request goes to the my-vouchers URL with only the customer id. Any other
        // type switches to the typed-vouchers URL and adds that type as a form field.
        if (!type.equals("all")) {
            url = URLManager.getTypeVouchers();
            params.addFormDataPart("type", type);
        }
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "优惠券>>" + obj.toString());
                    if (obj.getString("result").equals("pass")) {
                        // The vouchers field is parsed as a JSON array of fastjson objects, and
                        // the new list replaces the field and is pushed to the adapter before the
                        // refresh. An empty array still clears the rows and then shows the
                        // no-voucher message.
                        list = JSON.parseArray(obj.getString("vouchers"), com.alibaba.fastjson.JSONObject.class);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            showMessage("暂无可用优惠券");
                        }
                    } else {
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
                // Closes the loading dialog opened in onStart.
                dismissloading();
            }
        });
    }
}
