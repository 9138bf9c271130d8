/*
 * Logs the URL and file name, then passes them with the title to impl.bindService.
 */
package com.vellalor.client.tools;

import com.vellalor.client.presenter.VersionUpdateImpl;

/**
 * 版本更新：把下载地址交给界面，由界面绑定DownloadService下载
 */
public class VersionUpdate {
    public static void checkVersion(VersionUpdateImpl impl, String url, String title, String fileName) {
        LogUtil.showELog("VersionUpdate", "下载新版本>>" + url + " >> " + fileName);
        impl.bindService(url, title, fileName);
    }
}
