// Part of the TopOn ad network stand-in: a splash request's mediation settings.
package com.anythink.core.api;

public class ATMediationRequestInfo {
}
