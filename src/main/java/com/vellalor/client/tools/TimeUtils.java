/*
 * Formats the current local time as a yyyyMMddHHmmss stamp and turns minute counts into hour and
 * minute text.
 */
package com.vellalor.client.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {
    /** 请求时间，如 20260801093005，与其md5一起作为token发送 */
    public static String getnowtimedata() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** 分钟数转成“x小时y分钟”，不足一小时为“y分钟” */
    public static String FormatTime2(int minutes) {
        // E.g. 125 gives 2小时5分钟 and 45 gives 45分钟.
        int hour = minutes / 60;
        int minute = minutes % 60;
        return hour > 0 ? hour + "小时" + minute + "分钟" : minute + "分钟";
    }
}
