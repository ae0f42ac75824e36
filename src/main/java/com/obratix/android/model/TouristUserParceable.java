package com.obratix.android.model;

/**
 * A tourist account of this device.
 */
public class TouristUserParceable extends UserParcelable {
}
