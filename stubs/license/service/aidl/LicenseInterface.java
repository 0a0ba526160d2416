package license.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the licence AIDL interface of the pro app (com.zalravo.autoboy), which is not part
 * of this app and not published. Written from its one caller (Main): Stub.asInterface(IBinder) and
 * checkLicense(String) over a Binder, in the shape the AIDL compiler gives. Only the pro app serves
 * it; nothing in this app answers it.
 */
public interface LicenseInterface extends IInterface {

    boolean checkLicense(String publicKey) throws RemoteException;

    abstract class Stub extends Binder implements LicenseInterface {
        private static final String DESCRIPTOR = "license.service.aidl.LicenseInterface";
        static final int TRANSACTION_checkLicense = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LicenseInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof LicenseInterface) {
                return (LicenseInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_checkLicense) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = checkLicense(data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LicenseInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkLicense(String publicKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(publicKey);
                    remote.transact(TRANSACTION_checkLicense, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
