// Stand-in for the U8 host's native ad data (the ad plug-in supports no native ads).
package com.u8.sdk.ad;

public class NativeAdData {
}
