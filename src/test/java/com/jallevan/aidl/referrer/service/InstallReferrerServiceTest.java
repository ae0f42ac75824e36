/*
 * Checks the AIDL proxy: asInterface wraps a store service built with a begin time, the request
 * names a package, and the answer Bundle carries a referrer that names that package along with the
 * same timestamp.
 */
package com.jallevan.aidl.referrer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.android.vending.referrer.StoreReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    @Test
    public void proxyReadsTheBundleAnsweredForItsRequest() throws Exception {
        Bundle request = new Bundle();
        request.putString("package_name", "com.game.demo");

        Bundle answer = InstallReferrerService.InstallReferrerStub
                .asInterface(new StoreReferrerService(1_700_000_000L)).getInstallReferrer(request);

        assertEquals("utm_source=store&utm_content=com.game.demo", answer.getString("install_referrer"));
        assertEquals(1_700_000_000L, answer.getLong("install_begin_timestamp_seconds"));
        // asInterface(null) returns null, not a proxy.
        assertNull(InstallReferrerService.InstallReferrerStub.asInterface(null));
    }
}
