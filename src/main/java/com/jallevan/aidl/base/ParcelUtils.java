package com.jallevan.aidl.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binder marshalling of typed objects: a presence int (0 for null, 1 otherwise), then the object.
 */
public class ParcelUtils {

  private ParcelUtils() {}

  public static void writeBundle(Parcel parcel, Bundle bundle) {
    if (bundle == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      bundle.writeToParcel(parcel, 0);
    }
  }

  public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
  }
}
