/*
 * Static helpers for one SharedPreferences file, text input, hashing, number formatting and fares.
 * getValue, saveValue and romveValue share the private store named by BuildConfig.SP_NAME. The
 * three fare methods turn PriceList string fields into doubles with num and pass them to
 * stepprice, which charges a base amount plus a fee for each started step past an included amount.
 */
package com.vellalor.client.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocationClientOption;
import com.vellalor.client.BuildConfig;
import com.vellalor.client.R;
import com.vellalor.client.entity.PriceList;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;

/**
 * 常用工具：本地存储、输入校验、md5、数字格式、星级、订单状态、价格计算
 */
public class FutileUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(BuildConfig.SP_NAME, Context.MODE_PRIVATE);
    }

    /** 取本地存储的值，没有时为"" */
    public static String getValue(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void saveValue(Context context, String key, String value) {
        // apply writes to disk in the background, but later getValue calls see the new value at
        // once.
        getSp(context).edit().putString(key, value).apply();
    }

    public static void romveValue(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    /** 只允许输入字母和数字 */
    public static InputFilter getEnglishNumberInput() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        sb.append(c);
                    }
                }
                // Returning null keeps the typed text as is; otherwise the filtered text replaces
                // it, e.g. pasting "ab-1" inserts "ab1".
                return sb.length() == end - start ? null : sb.toString();
            }
        };
    }

    /** 11位手机号 */
    public static boolean contentisphone(String phone) {
        // Whole string only: 13812345678 passes, 12812345678 and a 12-digit number fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getDevice_info(Context context) {
        return Build.BRAND + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ",SDK " + Build.VERSION.SDK_INT
                + "," + context.getPackageName() + " " + BuildConfig.VERSION_NAME;
    }

    /** 32位小写md5 */
    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff yields 0-255, so each byte gives exactly two hex digits, e.g. -1 gives
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 默认定位参数：interval毫秒定位一次，需要地址信息 */
    public static AMapLocationClientOption getdefLocationOption(long interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(interval);
        option.setNeedAddress(true);
        return option;
    }

    /** 四舍五入保留num位小数，如 getbignum("12.345", 1) = "12.3"，getbignum("14.6", 0) = "15" */
    public static String getbignum(String number, int num) {
        // HALF_UP rounds ties away from zero, so "-2.5" gives "-3"; null throws
        // NullPointerException and text BigDecimal cannot parse throws NumberFormatException.
        return new BigDecimal(number.trim()).setScale(num, RoundingMode.HALF_UP).toPlainString();
    }

    /** 星级：布局里放与星数（四舍五入，最多5）相同个数的星星 */
    public static void getXingji(LinearLayout startsll, String stars) {
        startsll.removeAllViews();
        int count = 0;
        try {
            // Unparsable input leaves count at 0, so no stars are drawn; "4.5" rounds to 5 and "7"
            // is capped at 5.
            count = Math.min(5, Integer.parseInt(getbignum(stars, 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < count; i++) {
            ImageView star = new ImageView(startsll.getContext());
            star.setImageResource(R.mipmap.star_on);
            startsll.addView(star);
        }
    }

    /** 代驾订单状态文字 */
    public static String getDjOrderStatus(String status) {
        if (status == null) {
            return "未知状态";
        }
        // A String switch compares with equals, and each case must be a compile-time constant in
        // Constants.
        switch (status) {
            case Constants.ORDER_STATUS_REJECTED_BY_ALL:
                return "无司机接单";
            case Constants.ORDER_STATUS_WAITING:
                return "等待司机接单";
            case Constants.ORDER_STATUS_DRIVER_CONFIRMED:
                return "司机已接单";
            case Constants.ORDER_STATUS_DRIVER_CANCEL:
                return "司机已取消";
            case Constants.ORDER_STATUS_CUSTOMER_CANCEL:
                return "客户已取消";
            case Constants.ORDER_STATUS_ON_SITE_WAITING:
                return "司机已就位";
            case Constants.ORDER_STATUS_SERVICE_START:
                return "服务中";
            case Constants.ORDER_STATUS_SERVICE_DONE:
                return "待支付";
            case Constants.ORDER_STATUS_COMPLETED:
                return "已完成";
            case Constants.ORDER_STATUS_COMMENTED:
                return "已评价";
            default:
                return "未知状态";
        }
    }

    private static double num(String value) {
        // Null or blank counts as 0; other non-numeric text throws NumberFormatException.
        return value == null || value.trim().equals("") ? 0 : Double.parseDouble(value.trim());
    }

    /** 起步价含covered，之后每开始一个step加stepprice */
    private static int stepprice(double used, String start, String covered, String step, String stepprice) {
        // Example: used 12.5, start 30, covered 10, step 5, stepprice 10 gives over 2.5, ceil(0.5)
        // = 1 step, total 40. With used at or below covered, or step 0, only start is charged; the
        // total is rounded to a whole number.
        double total = num(start);
        double over = used - num(covered);
        if (over > 0 && num(step) > 0) {
            total += Math.ceil(over / num(step)) * num(stepprice);
        }
        return (int) Math.round(total);
    }

    /** 按里程计费（元）：起步价含start_distance公里，之后每step_distance公里加step_price */
    public static int getDriverMonery(String distance, PriceList price) {
        if (price == null) {
            return 0;
        }
        return stepprice(num(distance), price.getPrice(), price.getStart_distance(), price.getStep_distance(), price.getStep_price());
    }

    /** 按时间计费（元）：起步价含start_time分钟，之后每step_time分钟加step_time_price */
    public static int getDriverTimePrice(String minutes, PriceList price) {
        if (price == null) {
            return 0;
        }
        return stepprice(num(minutes), price.getPrice(), price.getStart_time(), price.getStep_time(), price.getStep_time_price());
    }

    /** 等待费（元）：秒数换成分钟，free_wait_time分钟免费，之后每wait_step分钟加wait_step_price */
    public static int getWaitMoney(String seconds, PriceList price) {
        if (price == null) {
            return 0;
        }
        // The base is "0", so only waiting past the free time costs money: 900 seconds is 15
        // minutes, and with 10 free, step 5 and price 2 that gives ceil(5 / 5) × 2 = 2.
        return stepprice(num(seconds) / 60, "0", price.getFree_wait_time(), price.getWait_step(), price.getWait_step_price());
    }
}
