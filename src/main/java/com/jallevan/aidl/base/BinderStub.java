package com.jallevan.aidl.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Base class for the service side of a binder interface.
 */
public class BinderStub extends Binder implements IInterface {

  // Incoming transactions are not supported here.
  @Override
  public final boolean onTransact(
      int code, Parcel request, Parcel reply, int flags) {
    // Throwing null raises a NullPointerException, so every incoming call to this stub fails.
    throw null;
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }
}
