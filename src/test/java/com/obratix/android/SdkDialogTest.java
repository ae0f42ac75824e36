/*
 * Answers the SDK's dialogs as a player would: each test starts a call, takes the dialog it raised
 * through dialog(), presses a button or cancels it, and checks the callback recorded in calls. It
 * covers the exit prompt, the licence and privacy agreements and the text captcha.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Sdk;
import support.SdkTestCase;
import support.Wait;

/**
 * What the player answers: the dialogs are clicked through as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogTest extends SdkTestCase {
    /**
     * The next dialog the SDK shows.
     */
    private static AlertDialog dialog() {
        // Dialogs may appear on a later looper turn, so this waits until one has been shown.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting lets the next dialog() call wait for a new dialog rather than return this one
        // again.
        ShadowAlertDialog.reset();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void exitLeavesOnlyWhenThePlayerSaysSo() {
        sdk.exit(calls);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Settling lets pending work run, so a late callback after "no" would show up in calls
        // before the check.
        Wait.settle();
        assertTrue(calls.none());

        sdk.exit(calls);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onExit", calls.next());
    }

    @Test
    public void agreementsShowTheServersTextAndHearTheAnswer() {
        sdk.showAgreementWithLicence(calls);
        AlertDialog licence = dialog();
        // The licence dialog shows the agreement text the server sent.
        assertTrue(message(licence).contains("用户协议"));
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onSuccess", calls.next());
        // Accepting reports success with result 1.
        assertEquals(1, calls.bundle.getInt("result"));

        sdk.showAgreementWithPrivacy(calls);
        AlertDialog privacy = dialog();
        assertTrue(message(privacy).contains("隐私政策"));
        privacy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the privacy policy fails with 7001.
        assertEquals("onFailed 7001", calls.next());
    }

    @Test
    public void captchaAnsweredGivesItsFieldsAndCancelFails() {
        sdk.showGeetestView(calls);
        AlertDialog captcha = dialog();
        // The captcha message holds a sum such as "3 + 4"; its two numbers are added to form the
        // answer, "7" in that case.
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(message(captcha));
        assertTrue(sum.find());
        String answer = String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)));
        ((EditText) shadowOf(captcha).getView()).setText(answer);
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("onSuccess", calls.next());
        assertEquals("text", calls.bundle.getString("captcha_type"));
        assertEquals(answer, calls.bundle.getString("captcha_code"));
        assertTrue(calls.bundle.getString("image_token").length() > 0);
        // A text captcha sends an empty challenge alongside the code and a non-empty image token.
        assertEquals("", calls.bundle.getString("challenge"));

        sdk.showGeetestView(calls);
        dialog().cancel();
        // Cancelling the captcha fails with 7002.
        assertEquals("onFailed 7002", calls.next());
    }
}
