// Stands in for banner's OnBannerListener (the banner library is not served by Maven Central).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
