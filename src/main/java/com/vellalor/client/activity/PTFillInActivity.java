/*
 * Builds and submits an errand order of one of three kinds chosen by the "type" extra: bws
 * (deliver), bwm (buy) or dpd (queue). initDatas maps the type to a knight_type code, a
 * request-field prefix and the set of visible inputs. Address picks return through
 * onActivityResult. Every address change, share toggle or queue-time edit reruns upprice, which
 * keeps the distance and subtotal fields current. submit validates the visible inputs, reprices,
 * and assembles one parameter map. For bws it places the order at once with a courier found by
 * MainActivity; for bwm and dpd it hands the map to the payment screen.
 */
package com.vellalor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.vellalor.client.R;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.PriceList;
import com.vellalor.client.geomap.GeoMapUtil;
import com.vellalor.client.geomap.SearchLocationActivity;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.URLManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑腿下单：bws 帮我送，bwm 帮我买，dpd 代排队
 */
public class PTFillInActivity extends BaseActivity {
    @BindView(R.id.ptfillin_title)
    TextView ptfillinTitle;
    @BindView(R.id.ptfillin_from)
    TextView ptfillinFrom;
    @BindView(R.id.ptfillin_fromphone)
    EditText ptfillinFromphone;
    @BindView(R.id.ptfillin_content)
    EditText ptfillinContent;
    @BindView(R.id.ptfillin_to)
    TextView ptfillinTo;
    @BindView(R.id.ptfillin_tophone)
    EditText ptfillinTophone;
    @BindView(R.id.ptfillin_weight)
    EditText ptfillinWeight;
    @BindView(R.id.ptfillin_time)
    EditText ptfillinTime;
    @BindView(R.id.ptfillin_share)
    TextView ptfillinShare;
    @BindView(R.id.ptfillin_price)
    TextView ptfillinPrice;
    @BindView(R.id.ptfillin_submit)
    TextView ptfillinSubmit;

    /**
     * customer_id comes from stored preferences. knight_type is the numeric order kind sent to the
     * server. from is the prefix ("sender", "buy" or "list") that names the start-address fields
     * in the request.
     */
    private String customer_id = "", type = "", knight_type = "", from = "";
    /**
     * Tariffs parsed from the launching intent's JSON; shareprice is used while sharing is on and
     * is optional, and price is the fallback.
     */
    private PriceList price, shareprice;
    /**
     * Kept as strings because they go straight into form parameters; is_share_order starts at "1"
     * to match the share toggle selected in initDatas, and distance and subtotal are rewritten by
     * upprice.
     */
    private String is_share_order = "1", distance = "0", subtotal = "0";
    private String fromaddress = "", toaddress = "";
    /**
     * A latitude of 0 doubles as "no address picked yet", both in gotosearch and in upprice.
     */
    private double fromlat = 0, fromlng = 0, tolat = 0, tolng = 0;

    @Override
    protected int bindLayout() {
        return R.layout.ptfillin_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        customer_id = FutileUtils.getValue(context, "customer_id");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        price = JSON.parseObject(intent.getStringExtra("price"), PriceList.class);
        shareprice = JSON.parseObject(intent.getStringExtra("shareprice"), PriceList.class);
        String account = FutileUtils.getValue(context, "account");
        // Both phone fields default to the logged-in account, so someone ordering for themselves
        // can submit without typing a number.
        ptfillinFromphone.setText(account);
        ptfillinTophone.setText(account);
        // Hides the inputs a kind does not use. bws hides the item description and the time. bwm
        // hides the sender phone and the time. dpd hides the sender phone, the destination and the
        // weight, and relabels the receiver phone as a contact number.
        switch (type) {
            case "bws":
                knight_type = "1";
                from = "sender";
                ptfillinTitle.setText("帮我送");
                ptfillinFrom.setHint("请选择发货地址");
                ptfillinContent.setVisibility(View.GONE);
                ptfillinTime.setVisibility(View.GONE);
                ptfillinSubmit.setText("立即下单");
                break;
            case "bwm":
                knight_type = "2";
                from = "buy";
                ptfillinTitle.setText("帮我买");
                ptfillinFrom.setHint("请选择购买地址");
                ptfillinFromphone.setVisibility(View.GONE);
                ptfillinContent.setHint("请填写要购买的物品");
                ptfillinTime.setVisibility(View.GONE);
                break;
            case "dpd":
                knight_type = "3";
                from = "list";
                ptfillinTitle.setText("代排队");
                ptfillinFrom.setHint("请选择排队地址");
                ptfillinFromphone.setVisibility(View.GONE);
                ptfillinContent.setHint("请填写排队事项");
                ptfillinTo.setVisibility(View.GONE);
                ptfillinTophone.setHint("请填写联系电话");
                ptfillinWeight.setVisibility(View.GONE);
                break;
        }
        // Sharing starts on, matching the initial is_share_order of "1".
        ptfillinShare.setSelected(true);
        // Shows a first estimate; with no addresses picked yet the distance is 0, so the subtotal
        // is whatever the tariff gives for 0.
        upprice();
    }

    @OnClick({R.id.ptfillin_back, R.id.ptfillin_from, R.id.ptfillin_to, R.id.ptfillin_share, R.id.ptfillin_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ptfillin_back:
                finish();
                break;
            case R.id.ptfillin_from:
                // Request code 1 marks the start address and 2 the destination; onActivityResult
                // uses the code to decide which coordinates to fill, and each search opens at the
                // last picked point for that endpoint.
                gotosearch(fromlat, fromlng, 1);
                break;
            case R.id.ptfillin_to:
                gotosearch(tolat, tolng, 2);
                break;
            case R.id.ptfillin_share:
                // Flips the selected state first and then derives the flag from it, so the view
                // and is_share_order stay in step before repricing.
                ptfillinShare.setSelected(!ptfillinShare.isSelected());
                is_share_order = ptfillinShare.isSelected() ? "1" : "0";
                upprice();
                break;
            case R.id.ptfillin_submit:
                submit();
                break;
        }
    }

    @OnTextChanged(R.id.ptfillin_time)
    void onTimeChanged() {
        upprice();
    }

    private void gotosearch(double lat, double lng, int requestCode) {
        // 没有选过地址时从当前定位附近搜索
        if (lat == 0 && ActivityJumpControl.isActivityExist(MainActivity.class)) {
            // Only the latitude is tested. If MainActivity is not alive or has no fix, the zero
            // coordinates are passed on unchanged.
            AMapLocation location = ActivityJumpControl.getActivity(MainActivity.class).getGeolocation();
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra("pointLat", lat);
        intent.putExtra("pointLng", lng);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous address and coordinates untouched; the result
        // bundle supplies "title", "lat" and "lon".
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1:
                    fromaddress = bundle.getString("title");
                    fromlat = bundle.getDouble("lat");
                    fromlng = bundle.getDouble("lon");
                    ptfillinFrom.setText(fromaddress);
                    break;
                case 2:
                    toaddress = bundle.getString("title");
                    tolat = bundle.getDouble("lat");
                    tolng = bundle.getDouble("lon");
                    ptfillinTo.setText(toaddress);
                    break;
            }
            // Reprices after either endpoint changes; the distance stays 0 until both are set.
            upprice();
        }
    }

    //按拼单与否选价格表：代排队按时长计价，其余按两地距离计价
    private void upprice() {
        // Falls back to price when sharing is off or no shared tariff was passed; for example,
        // is_share_order "1" with a null shareprice still uses price.
        PriceList table = is_share_order.equals("1") && shareprice != null ? shareprice : price;
        if (type.equals("dpd")) {
            String time = ptfillinTime.getText().toString().trim();
            // A blank time counts as 0 minutes, so the estimate is never built from an empty
            // string; for dpd the distance is never updated and stays "0".
            subtotal = FutileUtils.getDriverTimePrice(time.equals("") ? "0" : time, table) + "";
        } else {
            distance = "0";
            if (fromlat != 0 && tolat != 0) {
                // The GeoMapUtil result is divided by 1000 to get the kilometres shown by the
                // label and formatted to one decimal by getbignum; for example, 12345 becomes
                // about 12.3.
                distance = FutileUtils.getbignum(GeoMapUtil.getDaistance(fromlat, fromlng, tolat, tolng) / 1000.0 + "", 1);
            }
            // The subtotal is the tariff applied to that distance string, so both endpoints must
            // be set before the estimate reflects the trip.
            subtotal = FutileUtils.getDriverMonery(distance, table) + "";
        }
        // Built as HTML so the distance and price can be coloured; both numbers are inserted as
        // the strings just computed.
        ptfillinPrice.setText(Html.fromHtml("距离&nbsp;<font color='#fc7d45'>" + distance + "</font>&nbsp;公里&nbsp;&nbsp;预估价&nbsp;<font color='#fc7d45'>" + subtotal + "</font>&nbsp;元"));
    }

    private void submit() {
        String fromphone = ptfillinFromphone.getText().toString().trim();
        String tophone = ptfillinTophone.getText().toString().trim();
        String content = ptfillinContent.getText().toString().trim();
        String weight = ptfillinWeight.getText().toString().trim();
        String time = ptfillinTime.getText().toString().trim();
        // Checks run in on-screen order and stop at the first failure; the start-address hint
        // doubles as the error text, so it names the right address for each kind.
        if (fromaddress.equals("")) {
            showMessage(ptfillinFrom.getHint().toString());
            return;
        }
        if (!type.equals("dpd") && toaddress.equals("")) {
            showMessage("请选择收货地址");
            return;
        }
        // The sender phone is checked only for bws, where it is visible; the receiver phone is
        // always checked, and for dpd it is the contact number.
        if ((type.equals("bws") && !FutileUtils.contentisphone(fromphone)) || !FutileUtils.contentisphone(tophone)) {
            showMessage("请填写正确的手机号码");
            return;
        }
        // bws hides the content field, so only bwm and dpd require it; the hint set in initDatas
        // is reused as the prompt.
        if (!type.equals("bws") && content.equals("")) {
            showMessage(ptfillinContent.getHint().toString());
            return;
        }
        if (!type.equals("dpd") && weight.equals("")) {
            showMessage("请填写物品重量");
            return;
        }
        if (type.equals("dpd") && time.equals("")) {
            showMessage("请填写排队时长");
            return;
        }
        // Recomputes once more so the subtotal and distance sent match the current inputs rather
        // than an older display.
        upprice();
        // dpd has no weight input, so it sends weight 0; this value is also what the courier
        // lookup receives.
        String good_weight = type.equals("dpd") ? "0" : weight;
        HashMap<String, String> message = new HashMap<>();
        message.put("knight_type", knight_type);
        message.put("subtotal", subtotal);
        message.put("distance", distance);
        message.put("good_weight", good_weight);
        message.put("is_share_order", is_share_order);
        // The start-address keys take the kind's prefix; for example, bwm sends buy_address,
        // buy_lat and buy_lng.
        message.put(from + "_address", fromaddress);
        message.put(from + "_lat", fromlat + "");
        message.put(from + "_lng", fromlng + "");
        message.put("reciever_phone", tophone);
        switch (type) {
            case "bws":
                message.put("sender_phone", fromphone);
                break;
            case "bwm":
                message.put("buy_content", content);
                break;
            case "dpd":
                message.put("list_content", content);
                message.put("list_time", time);
                break;
        }
        // dpd has no destination, so the receiver address fields are left out for it.
        if (!type.equals("dpd")) {
            message.put("reciever_address", toaddress);
            message.put("reciever_lat", tolat + "");
            message.put("reciever_lng", tolng + "");
        }
        if (type.equals("bws")) {
            // Asks MainActivity for a courier that fits the weight and the sharing choice; if that
            // screen is gone or returns none, no order is placed.
            DriversInfo knight = null;
            if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
                knight = ActivityJumpControl.getActivity(MainActivity.class).paotuigetdriver(good_weight, is_share_order, "");
            }
            if (knight == null) {
                showMessage("附近没有配送员");
                return;
            }
            getPtXiadanorder(knight, message);
        } else {
            // 帮我买、代排队先支付，支付页下单后关闭本页
            ActivityJumpControl.getInstance(activity).gotoPayPTOrderActivity(type, "", "", message);
        }
    }

    //帮我送下单
    private void getPtXiadanorder(DriversInfo knight, HashMap<String, String> message) {
        // Without a network the order is not posted and the submit checks must be passed again on
        // the next tap.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // The courier id and its real weight go first, then every entry of the prepared map is
        // copied as a form field, followed by the fixed app and company fields.
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("c_id", customer_id);
        params.addFormDataPart("knight_id", knight.getId());
        params.addFormDataPart("real_weight", knight.getReal_weight());
        for (String key : message.keySet()) {
            params.addFormDataPart("" + key, message.get(key));
        }
        params.addFormDataPart("appname", "通百川代驾");
        params.addFormDataPart("company", Constants.ComPany);
        LogUtil.showELog(TAG, "跑腿下单>>" + params.toString());
        HttpRequest.post(URLManager.getPtXiadanorder(), params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(TAG, "跑腿下单>>" + obj.toString());
                    // On "pass" the returned order_id opens the waiting screen and this form
                    // closes; any other result shows the server's message and keeps the form for
                    // another try.
                    if (obj.getString("result").equals("pass")) {
                        showMessage("订单已下发 , 请耐心等待");
                        ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("knight", obj.getString("order_id"));
                        finish();
                    } else {
                        showMessage(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not the expected JSON shows the generic parse error; the
                    // form stays open.
                    showMessage(getResources().getString(R.string.jsonerr));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {
                // Closes the loading indicator opened in onStart.
                dismissloading();
            }
        });
    }
}
