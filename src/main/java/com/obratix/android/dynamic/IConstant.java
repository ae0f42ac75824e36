package com.obratix.android.dynamic;

/**
 * Fixed values of this SDK build: SdkConstant, or DConstant from DExt.jar.
 */
public interface IConstant {
    String getPLATFORM();

    String getSDK_NAME();

    String getSDK_Version();

    String getTYPE();

    String getVersion();

    boolean isBiliSDK();
}
