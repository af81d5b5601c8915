/*
 * Binder interface for requesting install referrer data as a Bundle.
 */
package referrer.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import e7.a_2;
import e7.b_2;
import e7.c_2;

public interface InstallReferrerService extends IInterface {

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends b_2 implements InstallReferrerService {
        /**
         * Returns null for a null binder. Returns the local object when the binder is in this
         * process and implements this interface. Otherwise returns a Proxy2 that makes the call
         * over IPC.
         */
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return localInterface instanceof InstallReferrerService ? (InstallReferrerService) localInterface : new Proxy2(iBinder);
        }

        public static class Proxy2 extends a_2 implements InstallReferrerService {
            Proxy2(IBinder iBinder) {
                super(iBinder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = i();
                c_2.b(data, bundle);
                Parcel reply = j(data);
                Bundle result = c_2.a(reply, Bundle.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }
}
