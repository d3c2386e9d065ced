// Stand-in for GDT's BannerView (closed ad SDK): the app only names the type; no banner is served.
package com.qq.e.ads.banner;

public class BannerView {
}
