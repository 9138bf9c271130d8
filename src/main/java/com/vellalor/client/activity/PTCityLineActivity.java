/*
 * Reuses the intercity car line screen for errand orders. It keeps the parent's flow but swaps the
 * title, the count hint, both endpoint URLs and the form key for the item count. After a
 * successful order it only shows the server message and closes.
 */
package com.vellalor.client.activity;

import android.os.Bundle;

import com.vellalor.client.R;
import com.vellalor.client.tools.URLManager;

/**
 * 同城跑腿：城际专车的线路界面，跑腿的线路和预约接口，填货物件数
 */
public class PTCityLineActivity extends ZCCityLineActivity {

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        super.initDatas(savedInstanceState);
        zccitylineTitle.setText(R.string.ptcityline_title);
        zccitylineNum.setHint(R.string.ptcityline_num);
    }

    @Override
    protected String linesurl() {
        return URLManager.getPTget_route_lines();
    }

    @Override
    protected String orderurl() {
        return URLManager.getPTcity_order();
    }

    @Override
    protected String numkey() {
        return "goods_num";
    }

    @Override
    protected void ordered(String order_id, String message) {
        showMessage(message);
        finish();
    }
}
