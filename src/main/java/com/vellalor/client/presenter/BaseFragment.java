/*
 * The base for fragments. onAttach keeps the host as both context and activity, and onCreateView
 * inflates the subclass layout, binds views to it and calls initDatas before returning the view.
 * Every helper method forwards to the host, which must be a BaseActivity, or the casts throw
 * ClassCastException.
 */
package com.vellalor.client.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 首页各业务Fragment的基类：布局、注解绑定，提示等交给所在的BaseActivity
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;

    protected abstract int bindLayout();

    protected abstract void initDatas(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(bindLayout(), container, false);
        ButterKnife.bind(this, view);
        // initDatas runs after binding, so views are usable inside it, but before the returned
        // view has been placed in the container.
        initDatas(savedInstanceState);
        return view;
    }

    public void showMessage(String message) {
        ((BaseActivity) activity).showMessage(message);
    }

    public void showloading() {
        ((BaseActivity) activity).showloading();
    }

    public void dismissloading() {
        ((BaseActivity) activity).dismissloading();
    }

    public void dialogdefault(String title, String message, String oktext, String canceltext,
                              View.OnClickListener oklistener, View.OnClickListener cancellistener) {
        ((BaseActivity) activity).dialogdefault(title, message, oktext, canceltext, oklistener, cancellistener);
    }

    public void showKeyboard(boolean show) {
        ((BaseActivity) activity).showKeyboard(show);
    }
}
