/*
 * Built-in IConstant implementation with fixed identity values: platform, type, version label, SDK
 * name, SDK version and a Bili SDK flag. SdkLoader installs it as the default before trying to
 * replace it with DConstant from the loaded jar.
 */
package com.obratix.android;

import com.obratix.android.dynamic.IConstant;

public class SdkConstant implements IConstant {

    public final String PLATFORM = "3";
    public final String TYPE = "1";
    public final String version = "v0.1";
    public final String sdkName = "ObraTix";
    public final boolean biliSdk = true;
    public final String sdkVersion = "3.4.0";


    @Override
    public String getPLATFORM() {
        return PLATFORM;
    }

    @Override
    public String getSDK_NAME() {
        return sdkName;
    }

    @Override
    public String getSDK_Version() {
        return sdkVersion;
    }

    @Override
    public String getTYPE() {
        return TYPE;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean isBiliSDK() {
        return biliSdk;
    }

}
