/*
 * Lets a user pay for an errand order with their account balance, WeChat Pay or Alipay, in one of
 * five modes chosen by the "actiontype" intent extra. Modes bwm and dpd take the amount and form
 * fields from an intent map, while bws, bwmdif and dpddif listen to Wilddog order nodes that push
 * the subtotal as it changes. Each change of amount, coupon or balance choice goes through
 * upordpaydata, which derives payable and needpay. The pay button then sends either a balance-only
 * request or an online charge request that launches WeChat or Alipay. The Alipay result comes back
 * through mHandler, the WeChat result through a shared flag checked in onResume, and coupons
 * through onActivityResult.
 */
package com.vellalor.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.vellalor.client.R;
import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.entity.OrderInfo;
import com.vellalor.client.entity.UserInfo;
import com.vellalor.client.presenter.AuthResult;
import com.vellalor.client.presenter.BaseActivity;
import com.vellalor.client.presenter.PayResult;
import com.vellalor.client.tools.ActivityJumpControl;
import com.vellalor.client.tools.Constants;
import com.vellalor.client.tools.FutileUtils;
import com.vellalor.client.tools.LogUtil;
import com.vellalor.client.tools.NetworkUtil;
import com.vellalor.client.tools.TimeUtils;
import com.vellalor.client.tools.URLManager;
import com.vellalor.client.tools.WilddogController;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.SyncReference;
import com.wilddog.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPTOrderActivity extends BaseActivity {

	@BindView(R.id.payord_subtotal)
	TextView payordSubtotal;
	@BindView(R.id.tv_coupon_money)
	TextView tvCouponMoney;
	@BindView(R.id.payord_yue)
	TextView payordYue;
	@BindView(R.id.payord_payofwx)
	TextView payordPayofwx;
	@BindView(R.id.payord_payofzfb)
	TextView payordPayofzfb;
	@BindView(R.id.payord_topay)
	TextView payordTopay;
	@BindView(R.id.payord_restpay)
	TextView payordRestpay;
	@BindView(R.id.payord_gotopay)
	TextView payordGotopay;

	/**
	 * Read from stored values in initDatas and sent as c_id in both payment requests.
	 */
	private String customer_id = "";
	/**
	 * Balance string after formatting with getbignum; initDatas compares it with "0.0" to decide
	 * whether balance starts selected, and upordpaydata parses it as a double.
	 */
	private String usercredit = "";
	/**
	 * subtotal is a decimal string that upordpaydata parses with Double.parseDouble, so every mode
	 * must give it a numeric value before that call; difference keeps the latest amount still owed
	 * in the two difference modes.
	 */
	private String subtotal = "0", difference = "0";
	/**
	 * payable is the subtotal minus any coupon, floored at 0; needpay is what remains after the
	 * balance when balance is selected, also floored at 0.
	 */
	private double payable = 0, needpay = 0;
	/**
	 * good_weight and is_share_order are passed to the courier lookup in the bwm and dpd modes;
	 * knight_id comes from the intent or from that lookup.
	 */
	private String is_share_order = "1", good_weight = "0", order_id = "", knight_id = "";
	/**
	 * Holds one of "bws", "bwm", "dpd", "bwmdif" or "dpddif", and drives the switches that pick
	 * amounts, endpoints and result handling.
	 */
	private String actiontype = "";
	private double coupon = 0;
	/**
	 * "0" means no coupon chosen; replaced by voucher_id from the coupon picker.
	 */
	private String coupon_id = "0";
	private String url_charge_for_order = "";
	private String url_balancepayorder = "";
	/**
	 * In bwm and dpd every entry is copied verbatim as a form field into the create-order
	 * requests.
	 */
	private Map<String, String> message = new HashMap<String, String>();
	/**
	 * The three references are kept only so onDestroy can detach the matching listener.
	 */
	private SyncReference orderStatus;
	private SyncReference orderStatus2;
	private SyncReference wilddogdifference;
	private String real_weight = "";
	/**
	 * A value of "0" in alipay or wechat_pay means that method is not enabled for the user, and
	 * selecting it is refused.
	 */
	private String alipay = "0";
	private String wechat_pay = "0";
	/**
	 * Selected online method: "wx", "alipay", or "" when none is chosen or nothing is left to pay
	 * online.
	 */
	private String zffs = "";

	@Override
	protected int bindLayout() {
		return R.layout.payptorder_activity;
	}

	/**
	 * Used in bws mode; each update of the order node sets the pay button state from the status
	 * and refreshes the subtotal.
	 */
	private ValueEventListener orderStatusListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			if (dataSnapshot != null && dataSnapshot.getValue() != null) {
				// The snapshot value is turned back into JSON text so fastjson can map it onto
				// OrderInfo.
				String ordstr = JSON.toJSONString(dataSnapshot.getValue());
				OrderInfo order = JSON.parseObject(ordstr, OrderInfo.class);
				LogUtil.showDLog(TAG, "Status>>>" + order.getStatus());
				// Status "6" disables paying, "7" enables it and "8" closes the screen; any other
				// status leaves the button as it was.
				switch (order.getStatus()) {
					case "6":
						showMessage("等待配送员确认金额");
						payordGotopay.setEnabled(false);
						break;
					case "7":
						showMessage("可以支付金额");
						payordGotopay.setEnabled(true);
						break;
					case "8":
						finish();
						break;
				}
				subtotal = order.getSubtotal();
				upordpaydata();
			}
		}

		@Override
		public void onCancelled(SyncError error) {
			showMessage("请进入当前订单进行支付");
		}
	};
	/**
	 * Used in dpddif mode: the amount owed is good_charge minus front_money, and when nothing is
	 * owed the screen closes.
	 */
	private ValueEventListener orderStatusListener2 = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			if (dataSnapshot != null && dataSnapshot.getValue() != null) {
				String ordstr = JSON.toJSONString(dataSnapshot.getValue());
				OrderInfo order = JSON.parseObject(ordstr, OrderInfo.class);
				LogUtil.showDLog(TAG, "Status>>>" + order.getStatus());
				String goodchare = order.getGood_charge();
				String front_money = order.getFront_money();
				double subt = Double.parseDouble(goodchare);
				double frmoney = Double.parseDouble(front_money);
				if (subt > frmoney) {
					// For example good_charge "30" and front_money "20" give difference "10.0",
					// which upordpaydata parses back as 10.
					difference = "" + (subt - frmoney);
					subtotal = difference;
					upordpaydata();
				} else {
					finish();
				}
			}
		}

		@Override
		public void onCancelled(SyncError error) {
			showMessage("请进入当前订单进行支付");
		}
	};
	/**
	 * Set to false just before a payment request is posted and back to true in that request's
	 * onFinish, so a second tap in between only shows a wait message.
	 */
	private boolean cangotopay = true;
	/**
	 * Used in bwmdif mode; the price_difference child's value is used directly as the subtotal,
	 * via toString.
	 */
	private ValueEventListener price_difference = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			if (dataSnapshot != null && dataSnapshot.getValue() != null) {
				difference = dataSnapshot.getValue().toString();
				subtotal = difference;
				upordpaydata();
			}
		}

		@Override
		public void onCancelled(SyncError wilddogError) {

		}
	};

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		// Expects a stored login JSON; the parsed UserInfo is used at once, without a null check.
		customer_id = FutileUtils.getValue(context, "customer_id");
		String loginjson = FutileUtils.getValue(context, "json");
		UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
		wechat_pay = userInfo.getWechat_pay();
		alipay = userInfo.getAlipay();
		LogUtil.showELog(TAG, "wechat_pay>>>" + wechat_pay);
		LogUtil.showELog(TAG, "alipay>>>" + alipay);

		usercredit = userInfo.getCredit();
		usercredit = FutileUtils.getbignum(usercredit, 1);
		payordYue.setText(upCharSequencefromHtml("余额支付：<font color='#3b3b3b'>(剩余￥" + usercredit + ")</font>"));

		// Balance is preselected only when the formatted balance is not "0.0".
		if (!usercredit.equals("0.0")) {
			payordYue.setSelected(true);
		} else {
			payordYue.setSelected(false);
		}

		// Must run after usercredit, wechat_pay and alipay are set, because bwm and dpd call
		// upordpaydata immediately and it reads those fields.
		creatactiontype();
	}

	private CharSequence upCharSequencefromHtml(String string) {

		return Html.fromHtml(string);
	}

	private void creatactiontype() {
		Intent intent = getIntent();
		// A switch on a null String throws NullPointerException, so the intent must carry this
		// extra.
		actiontype = intent.getStringExtra("actiontype");
		switch (actiontype) {
			case "bws":
				knight_id = intent.getStringExtra("knight_id");
				order_id = intent.getStringExtra("order_id");
				// Stays disabled until the order listener reports status "7".
				payordGotopay.setEnabled(false);
				try {
					orderStatus = WilddogController.getInstance(activity).setOrderlistener("knight_orders", order_id, orderStatusListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "bwm":
				message = (Map<String, String>) intent.getSerializableExtra("message");
				subtotal = message.get("subtotal");
				good_weight = message.get("good_weight");
				is_share_order = message.get("is_share_order");
				upordpaydata();
				break;
			case "dpd":
				message = (Map<String, String>) intent.getSerializableExtra("message");
				subtotal = message.get("subtotal");
				// dpd sends no weight to the courier lookup, so it is fixed at "0".
				good_weight = "0";
				is_share_order = message.get("is_share_order");
				upordpaydata();
				break;
			case "bwmdif":
				knight_id = intent.getStringExtra("knight_id");
				order_id = intent.getStringExtra("order_id");
				try {
					wilddogdifference = WilddogController.getInstance(activity).setOrdervaluelistener("knight_orders", order_id, "price_difference", price_difference);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "dpddif":
				knight_id = intent.getStringExtra("knight_id");
				order_id = intent.getStringExtra("order_id");
				try {
					orderStatus2 = WilddogController.getInstance(activity).setOrderlistener("knight_orders", order_id, orderStatusListener2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Each handler leaves its state in the fields and views that upordpaydata and the pay branch
	 * read.
	 */
	@OnClick({R.id.payord_yue, R.id.payorder_back, R.id.ll_select_coupon, R.id.payord_payofwx, R.id.payord_payofzfb, R.id.payord_gotopay})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.payord_yue:
				if (payordYue.isSelected()) {
					payordYue.setSelected(false);
				} else {
					payordYue.setSelected(true);
				}
				// Toggling balance changes needpay, so the totals and the online method choice are
				// recomputed.
				upordpaydata();
				break;
			case R.id.payorder_back:
				finish();
				break;
			case R.id.ll_select_coupon:
				// Coupons are refused in the difference modes; upordpaydata does not subtract a
				// coupon in those modes.
				if (actiontype.equals("bwmdif") || actiontype.equals("dpddif")) {
					showMessage("补差价无法使用优惠券");
				} else {
					ActivityJumpControl.getInstance(activity).gotoCouponsActivity("knight", 1);
				}
				break;
			case R.id.payord_payofwx:
				// Selecting WeChat is refused when it is not enabled; otherwise it deselects
				// Alipay, so at most one online method is selected.
				if (wechat_pay.equals("0")) {
					showMessage("未开通微信支付!");
					return;
				}
				zffs = "wx";
				payordPayofwx.setSelected(true);
				payordPayofzfb.setSelected(false);
				break;
			case R.id.payord_payofzfb:
				if (alipay.equals("0")) {
					showMessage("未开通支付宝支付!");
					return;
				}
				zffs = "alipay";
				payordPayofzfb.setSelected(true);
				payordPayofwx.setSelected(false);
				break;
			case R.id.payord_gotopay:
				// Decision examples: with balance off, the whole needpay is charged online with
				// balance "0". With payable 50, balance 30 and an online method chosen, needpay is
				// 20, so 20 goes online and "30" is sent as balance. With payable 20 and balance
				// 30, needpay is 0, so the balance-only request pays 20.
				if (!cangotopay) {
					showMessage("正在支付!请稍后...");
					return;
				}
				if (!payordYue.isSelected() && !payordPayofwx.isSelected() && !payordPayofzfb.isSelected()) {
					dialogdefault("温馨提示", "请选择支付方式!", "确定", "", null, null);
					showMessage("请选择支付方式!");
					return;
				}
				if (!payordYue.isSelected()) {
					getCharge_for_order(needpay, "0");
				} else {
					if (needpay > 0) {
						if (payordPayofwx.isSelected() || payordPayofzfb.isSelected()) {
							getCharge_for_order(needpay, usercredit);
						} else {
							showMessage("余额不足!请选择支付方式或添加优惠券");
							dialogdefault("温馨提示", "余额不足,请选择支付方式或添加优惠券!", "确定", "", null, null);
						}
					} else {
						getBalancepayorder(payable + "");
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle;
			switch (requestCode) {
				case 1:
					bundle = data.getExtras();
					// A missing is_used defaults to "1", so a result without it is treated as an
					// unusable coupon.
					if (bundle.getString("is_used", "1").equals("1")) {
						showMessage("此优惠券无法使用，请重新选择");
					} else {
						coupon_id = bundle.getString("voucher_id", "0");
						// voucher_type "1" is a fixed amount; any other type is a percentage
						// discount capped at voucher_max_amount.
						if (bundle.getString("voucher_type", "0").equals("1")) {
							coupon = Double.parseDouble(bundle.getString("voucher_money", "0"));
						} else {
							String voucher_max_amount = bundle.getString("voucher_max_amount", "0");
							String voucher_discount = bundle.getString("voucher_discount", "0");
							double maxam = Double.parseDouble(voucher_max_amount);
							// Example: subtotal 40 with voucher_discount 80 gives 40 * 20 / 100 =
							// 8 off, and a voucher_max_amount of 5 caps it at 5.
							double discou = (Double.parseDouble(subtotal) * (100 - Double.parseDouble(voucher_discount))) / 100;
							if (discou > maxam) {
								coupon = maxam;
							} else {
								coupon = discou;
							}
						}
						tvCouponMoney.setText("￥" + coupon);
						tvCouponMoney.setTextColor(Color.parseColor("#fc7d45"));
						upordpaydata();
					}
					break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.wxpayok acts as the WeChat success signal, since sendReq returns no result to
		// this class; it is cleared before finishing so the same payment is not handled twice.
		if (Constants.wxpayok) {
			// Only the order-creating modes go on to the waiting screen and close the order form
			// screen behind this one.
			if (actiontype.equals("bwm") || actiontype.equals("dpd")) {
				LogUtil.showELog(TAG, "order_id>>>>" + order_id);
				ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("knight", order_id);
				PTFillInActivity ptFillInActivity = ActivityJumpControl.getActivity(PTFillInActivity.class);
				if (ptFillInActivity != null) {
					ptFillInActivity.finish();
				}
			}
			Constants.wxpayok = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Each listener is detached only if its reference was set, since each mode registers at
		// most one of them.
		super.onDestroy();
		if (orderStatus != null) {
			orderStatus.removeEventListener(orderStatusListener);
			orderStatus = null;
			orderStatusListener = null;
		}
		if (wilddogdifference != null) {
			wilddogdifference.removeEventListener(price_difference);
			wilddogdifference = null;
			price_difference = null;
		}
		if (orderStatus2 != null) {
			orderStatus2.removeEventListener(orderStatusListener2);
			orderStatus2 = null;
			orderStatusListener2 = null;
		}
	}

	private void shoudialog() {
		// Falls back to a fixed number when none is configured, so the dialog and dialer always
		// get a number.
		if (Constants.DJ_kefuphone.equals("")) {
			Constants.DJ_kefuphone = "10000000000";
		}
		dialogdefault("温馨提示", "对不起，您的附近没有符合要求的配送员。\n如需服务请拨打" + Constants.DJ_kefuphone, "拨打", "取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves the call to
				// the user.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + Constants.DJ_kefuphone);
				intent.setData(data);
				startActivity(intent);
			}
		}, null);
	}

	/**
	 * Worked example: subtotal "25", coupon 5 and balance 12.5 selected give payable 20 and
	 * needpay 7.5, so WeChat is picked if no method was chosen. With a balance of 30, needpay
	 * would be -10, is reset to 0, and online selection is cleared.
	 */
	private void upordpaydata() {
		payordSubtotal.setText(upCharSequencefromHtml("总价：<font color='#3b3b3b'>" + FutileUtils.getbignum("" + subtotal, 1) + "元</font>"));
		double sub = Double.parseDouble(subtotal);
		payable = sub;
		// Only bws, bwm and dpd subtract the coupon; in the difference modes the full difference
		// is payable.
		switch (actiontype) {
			case "bws":
			case "bwm":
			case "dpd":
				payable -= coupon;
				break;
		}
		if (payable < 0) {
			payable = 0;
		}
		if (payordYue.isSelected()) {
			payordYue.setSelected(true);
			double cre = Double.parseDouble(usercredit);
			needpay = payable - cre;
		} else {
			needpay = payable;
		}

		if (needpay > 0) {
			// WeChat is chosen automatically only when no method is picked yet and WeChat is
			// enabled; Alipay is never picked automatically.
			if (zffs.equals("") && !wechat_pay.equals("0")) {
				zffs = "wx";
				payordPayofwx.setSelected(true);
				payordPayofzfb.setSelected(false);
			}
		} else {
			needpay = 0;
			zffs = "";
			payordPayofwx.setSelected(false);
			payordPayofzfb.setSelected(false);
		}
		payordTopay.setText(upCharSequencefromHtml("实付：￥<font color='#36b3a2'><big><big>" + FutileUtils.getbignum("" + payable, 1) + "</big></big></font>"));
		payordRestpay.setText(upCharSequencefromHtml("￥<font color='#36b3a2'><big><big>" + FutileUtils.getbignum("" + needpay, 1) + "</big></big></font>"));
	}

	/**
	 * Posts a balance-only payment; balance is the amount taken from the account, passed by the
	 * caller as payable.
	 */
	private void getBalancepayorder(String balance) {
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(this.getResources().getString(R.string.httperr));
		} else {
			// The order-creating modes pick a courier at submit time from MainActivity, and stop
			// with a dialog if none is found or MainActivity is not open.
			if (actiontype.equals("bwm") || actiontype.equals("dpd")) {
				DriversInfo k_id = null;
				if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
					MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
					k_id = mainActivity.paotuigetdriver(good_weight, is_share_order, "");
				}

				if (k_id == null) {
					showMessage("附近没有配送员");
					shoudialog();
					return;
				}
				knight_id = k_id.getId();
				real_weight = k_id.getReal_weight();
			}
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("c_id", customer_id);
			params.addFormDataPart("knight_id", knight_id);
			params.addFormDataPart("balance", balance);
			params.addFormDataPart("appname", "通百川代驾");
			params.addFormDataPart("company", Constants.ComPany);
			// bws pays an existing order with its voucher, the difference modes send only the
			// order id, and bwm and dpd send the intent map plus voucher data to a create-order
			// endpoint; bwm also adds the courier's real_weight.
			switch (actiontype) {
				case "bws":
					url_balancepayorder = URLManager.getPTBalancepayorder();
					params.addFormDataPart("order_id", order_id);
					params.addFormDataPart("coupon", "");
					params.addFormDataPart("voucher_id", coupon_id);
					params.addFormDataPart("voucher_credit", coupon);
					break;
				case "bwmdif"://补差价
				case "dpddif"://补差价
					url_balancepayorder = URLManager.getPTbalance_pay_difference();
					params.addFormDataPart("order_id", order_id);
					break;
				default:
					for (String key : message.keySet()) {
						params.addFormDataPart("" + key, message.get(key));
					}
					params.addFormDataPart("voucher_id", coupon_id);
					params.addFormDataPart("voucher_credit", coupon);
					switch (actiontype) {
						case "bwm":
							params.addFormDataPart("real_weight", real_weight);
							url_balancepayorder = URLManager.getPtbalance_pay_create_order();
							break;
						case "dpd":
							url_balancepayorder = URLManager.getPtbalance_pay_create_list();
							break;
					}
					break;
			}
			cangotopay = false;
			LogUtil.showELog(TAG, "余额支付>>url:" + url_balancepayorder);
			LogUtil.showELog(TAG, "params:" + params.toString());
			HttpRequest.post(url_balancepayorder, params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
					showloading();
				}

				@Override
				protected void onSuccess(String jsonresult) {
					try {
						LogUtil.showELog(TAG, "余额支付订单>>" + jsonresult);
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(TAG, "余额支付订单>>" + obj.toString());
						String result = obj.getString("result");
						// For bwm and dpd the server returns the new order under "orders", and its
						// id opens the waiting screen; the error text is read from "message" here
						// but from "msg" in the other modes.
						switch (actiontype) {
							case "bwm":
							case "dpd":
								if (result.equals("pass")) {
									showMessage("订单已下发 , 请耐心等待");
									String orders = obj.getString("orders");
									OrderInfo orderInfo = JSON.parseObject(orders, OrderInfo.class);
									order_id = orderInfo.getOrder_id();
									LogUtil.showELog(TAG, "order_id>>" + order_id);
									ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("knight", order_id);
									PTFillInActivity ptFillInActivity = ActivityJumpControl.getActivity(PTFillInActivity.class);
									if (ptFillInActivity != null) {
										ptFillInActivity.finish();
									}
									finish();
								} else {
									String message = obj.getString("message");
									showMessage(message);
								}
								break;
							default:
								if (result.equals("pass")) {
									showMessage("支付成功!");
									finish();
								} else {
									String msg = obj.getString("msg");
									showMessage("" + msg);
								}
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage("支付失败...请联系客服");
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(PayPTOrderActivity.this.getResources().getString(R.string.httperr));
					LogUtil.showELog(TAG, "errorCode>>" + errorCode);
				}

				@Override
				public void onFinish() {
					dismissloading();
					cangotopay = true;
				}
			});
		}
	}

	/**
	 * 获取charge对象，用于客户端调起支付
	 */
	private void getCharge_for_order(double val, String balance) {
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(this.getResources().getString(R.string.httperr));
		} else {
			// pay_style "1" means WeChat; any other selection, in practice "alipay", is sent as
			// "2".
			String pay_style;
			if (zffs.equals("wx")) {
				pay_style = "1";
			} else {
				pay_style = "2";
			}
			String total_fee = "" + val;
			// WeChat amounts are sent in hundredths: needpay 7.5 becomes 750.0, passed to
			// getbignum with 0 decimals. Alipay keeps the plain decimal string "7.5".
			if (pay_style.equals("1")) {
				total_fee = FutileUtils.getbignum("" + 100 * val, 0);
			}
			// When the app name resource is that test-build name, the amount is forced to 0.1 for
			// Alipay or 10 for WeChat, the same value in hundredths.
			if (getResources().getString(R.string.app_name).equals("麒麟出行(测试版)")) {
				total_fee = "0.1";
				if (pay_style.equals("1")) {
					total_fee = "10";
				}
			}
			if (actiontype.equals("bwm") || actiontype.equals("dpd")) {
				DriversInfo k_id = null;
				if (ActivityJumpControl.isActivityExist(MainActivity.class)) {
					MainActivity mainActivity = ActivityJumpControl.getActivity(MainActivity.class);
					k_id = mainActivity.paotuigetdriver(good_weight, is_share_order, "");
				}

				if (k_id == null) {
					showMessage("附近没有配送员");
					shoudialog();
					return;
				}
				knight_id = k_id.getId();
				real_weight = k_id.getReal_weight();
			}

			RequestParams params = new RequestParams(this);
			String nowtime = TimeUtils.getnowtimedata();
			params.addFormDataPart("time", nowtime);
			// The token is the MD5 of the same timestamp sent as "time", so both fields come from
			// one value.
			params.addFormDataPart("token", FutileUtils.md5(nowtime));
			params.addFormDataPart("pay_style", pay_style);

			params.addFormDataPart("knight_id", knight_id);
			params.addFormDataPart("c_id", customer_id);
			params.addFormDataPart("amount", total_fee);
			params.addFormDataPart("balance", balance);
			params.addFormDataPart("pay_for", "3");
			params.addFormDataPart("appname", "通百川代驾");
			params.addFormDataPart("company", Constants.ComPany);

			// Endpoint and extra fields follow the same mode split as the balance request, except
			// that bws sends the coupon amount as "coupon" instead of "voucher_credit".
			switch (actiontype) {
				case "bws":
					url_charge_for_order = URLManager.getPTCharge_for_order();
					params.addFormDataPart("order_id", order_id);
					params.addFormDataPart("coupon", coupon);
					params.addFormDataPart("voucher_id", coupon_id);
					break;
				case "bwmdif"://补差价
				case "dpddif"://补差价
					url_charge_for_order = URLManager.getPTcharge_for_difference();
					params.addFormDataPart("order_id", order_id);
					break;
				default:
					for (String key : message.keySet()) {
						params.addFormDataPart("" + key, message.get(key));
					}
					params.addFormDataPart("voucher_id", coupon_id);
					params.addFormDataPart("voucher_credit", coupon);
					switch (actiontype) {
						case "bwm":
							params.addFormDataPart("real_weight", real_weight);
							url_charge_for_order = URLManager.getPtcharge_for_create_order();
							break;
						case "dpd":
							url_charge_for_order = URLManager.getPtcharge_for_create_list();
							break;
					}
					break;
			}

			cangotopay = false;
			LogUtil.showELog(TAG, "在线支付>>url:" + url_charge_for_order);
			LogUtil.showELog(TAG, "params:" + url_charge_for_order);

			HttpRequest.post(url_charge_for_order, params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
					showloading();
				}

				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(TAG, "在线支付订单>>" + obj.toString());
						String result = obj.getString("result");
						switch (actiontype) {
							case "bwm":
							case "dpd":
								showMessage("帮我买带排队原生支付为配置");
								break;
							default:
								if (result.equals("pass")) {
									if (pay_style.equals("1")) {
										// Most WeChat fields come from the nested "wxpay" object,
										// while partnerid and prepay_id are read from the top
										// level of the response.
										JSONObject wxpay = obj.getJSONObject("wxpay");
										String appid = wxpay.getString("appid");
										String partnerid = obj.getString("partnerid");
										String prepay_id = obj.getString("prepay_id");
										String sign = wxpay.getString("sign");
										String nonce_str = wxpay.getString("nonce_str");
										String wxpackage = wxpay.getString("package");
										String timestamp = wxpay.getString("timestamp");

										// The app id is stored in Constants and registered before
										// sendReq, which hands the payment over to the WeChat app.
										Constants.WxAppid = appid;
										IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
										wxapi.registerApp(appid);

										PayReq req = new PayReq();
										req.appId = appid;
										req.partnerId = partnerid;
										req.prepayId = prepay_id;
										req.packageValue = wxpackage;
										req.nonceStr = nonce_str;
										req.timeStamp = timestamp;
										req.sign = sign;
										wxapi.sendReq(req);
									} else {
										// This local alipay is the order string for the Alipay
										// SDK; it shadows the enabled flag field of the same name.
										String alipay = obj.getString("alipay");
										requestAlipay(alipay);
									}
								} else {
									String msg = obj.getString("message");
									showMessage(msg);
								}
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage(PayPTOrderActivity.this.getResources().getString(R.string.jsonerr));
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(PayPTOrderActivity.this.getResources().getString(R.string.httperr));
				}

				@Override
				public void onFinish() {
					dismissloading();
					cangotopay = true;
				}
			});
		}
	}


	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	private void requestAlipay(final String payInfo) {
		// payV2 blocks until the user finishes in Alipay, so it runs on a new thread and posts its
		// result map to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						showMessage("支付成功");
						// On success the order-creating modes open the waiting screen with the
						// current order_id and close the order form screen.
						if (actiontype.equals("bwm") || actiontype.equals("dpd")) {
							LogUtil.showELog(TAG, "order_id>>>>" + order_id);
							ActivityJumpControl.getInstance(activity).gotoWaitingDriverActivity("knight", order_id);
							PTFillInActivity ptFillInActivity = ActivityJumpControl.getActivity(PTFillInActivity.class);
							if (ptFillInActivity != null) {
								ptFillInActivity.finish();
							}
						}
						finish();
					} else {
						showMessage("支付失败");
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						showMessage("授权成功" + String.format("authCode:%s", authResult.getAuthCode()));
					} else {
						// 其他状态值则为授权失败
						showMessage("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
					}
					break;
				}
				default:
					break;
			}
		}
	};
}
