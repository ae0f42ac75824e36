package com.jallevan.aidl.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client-side proxy for a remote binder service.
 */
public class ProxyBase implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected ProxyBase(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  /**
   * Obtains a new request parcel with the interface token already written.
   */
  protected final Parcel obtainRequestParcel() {
    Parcel request = Parcel.obtain();
    // The interface token must be the first thing in the request, before any argument, because the
    // service checks it before reading the rest.
    request.writeInterfaceToken(descriptor);
    return request;
  }

  /**
   * Sends the request parcel to the service and returns the reply parcel.
   * The request is always recycled; the reply is recycled if reading it fails.
   */
  protected final Parcel transactAndRead(Parcel request) throws RemoteException {
    Parcel response = Parcel.obtain();
    try {
      binder.transact(IBinder.FIRST_CALL_TRANSACTION, request, response, 0);
      // Rethrows an exception that the service wrote into the reply; the catch below then recycles
      // the reply before passing the exception on.
      response.readException();
    } catch (RuntimeException e) {
      response.recycle();
      throw e;
    } finally {
      // The request is recycled on every path, so callers must not touch it after this call.
      request.recycle();
    }
    return response;
  }
}
