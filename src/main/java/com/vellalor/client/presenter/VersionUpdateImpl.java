/*
 * A contract with one method, which takes the APK URL, a title and an app name as strings.
 */
package com.vellalor.client.presenter;

/**
 * 版本更新：由界面绑定下载服务
 */
public interface VersionUpdateImpl {
    void bindService(String apkUrl, String title, String appName);
}
