// Part of the TopOn ad network stand-in: the ad a callback is about.
package com.anythink.core.api;

public class ATAdInfo {
}
