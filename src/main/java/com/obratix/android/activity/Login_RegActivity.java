package com.obratix.android.activity;

/**
 * The SDK's sign-in screen; the Apple sign-in screen names it as its result's class.
 */
public class Login_RegActivity extends BaseActivity {
}
