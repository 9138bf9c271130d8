package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellalor.client.R;
import com.vellalor.client.presenter.BaseActivity;

public class AbuotUsActivity extends BaseActivity {
    @BindView(R.id.gywm_content)
    TextView gywmContent;
    @BindView(R.id.gywm_contenttip)
    TextView gywmContenttip;
    @BindView(R.id.gywm_aboutapp)
    TextView gywmAboutapp;

    @Override
    protected int bindLayout() {
        return R.layout.aboutus_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        String tcname = "代驾";
        String driname = "司机";
        String dritip = "为了您和您的家人的幸福，请注意行车安全，请不要酒后驾车！";
        // Leading tabs indent each paragraph, and the double newlines separate the two paragraphs.
        String gywm = "\t\t\t" + "示例出行" + "是一款基于LBS定位技术，通过移动互联网实现" + tcname +
                "的日常需求，改变了传统" + tcname + "模式的所有弊端，让" + tcname + "更大众化、智能化，软件后台自动为用户推选就近的" + driname + "，app一键下单即可享受到高质量的" + tcname + "服务。\n\n"
                + "\t\t\t" + "示例出行" + "的" + driname + "经过严格筛选，层层选拨，真正为您的安全着想！\n\n";
        gywmContent.setText(gywm);
        gywmContenttip.setText(dritip);
        gywmAboutapp.setText("Copyright ©2014-2019" + "\n" + "示例出行");
    }

    @OnClick(R.id.gywm_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gywm_back:
                finish();
                break;
        }
    }
}
