/*
 * Declares a one-call binder interface that asks the install referrer service for a Bundle,
 * together with the client proxy that carries that call across processes. asInterface wraps a
 * service binder, and the proxy's getInstallReferrer writes the token and the request bundle,
 * transacts, and reads the reply bundle.
 */
package com.jallevan.aidl.referrer.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jallevan.aidl.base.BinderStub;
import com.jallevan.aidl.base.ParcelUtils;
import com.jallevan.aidl.base.ProxyBase;

/**
 * Binder interface of the install referrer service.
 */
public interface InstallReferrerService extends IInterface {

  /**
   * Sends the request bundle to the service and returns its reply bundle.
   */
  Bundle getInstallReferrer(Bundle data) throws RemoteException;

  abstract class InstallReferrerStub extends BinderStub implements InstallReferrerService {
    public static InstallReferrerService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // When the binder lives in this process and was registered under this descriptor, the object
      // is returned directly; otherwise calls go through a proxy.
      IInterface iInterface = binder.queryLocalInterface(
          "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      return iInterface instanceof InstallReferrerService
          ? (InstallReferrerService) iInterface
          : new InstallReferrerProxy(binder);
    }

    public static class InstallReferrerProxy extends ProxyBase implements InstallReferrerService {
      InstallReferrerProxy(IBinder binder) {
        // This descriptor is written as the interface token on every request, so it must equal the
        // one the service checks.
        super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      }

      @Override
      public final Bundle getInstallReferrer(Bundle data) throws RemoteException {
        Parcel request = obtainRequestParcel();
        ParcelUtils.writeBundle(request, data);
        // The transaction code is IBinder.FIRST_CALL_TRANSACTION, the only code that ProxyBase
        // sends.
        Parcel response = transactAndRead(request);
        Bundle bundle = ParcelUtils.readParcelable(response, Bundle.CREATOR);
        // transactAndRead already recycled the request but hands the reply over, so this method
        // must recycle the reply once the bundle has been read.
        response.recycle();
        return bundle;
      }
    }
  }

}
