// Stand-in for the U8 host's native ad listener (the ad plug-in supports no native ads).
package com.u8.sdk.ad;

public interface INativeAdListener {
}
