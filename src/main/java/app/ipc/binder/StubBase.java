/*
 * Server side base that registers itself under a descriptor and routes incoming transactions to
 * onCustomTransact. Subclasses override onCustomTransact, which returns false by default.
 */
package app.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class StubBase extends Binder implements IInterface {

    protected StubBase(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF, past the user call range, go to Binder's built-in handling first.
        // User codes need the matching interface token, or enforceInterface throws.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return onCustomTransact(code, data, reply, flags);
    }

    public final IBinder asBinder() {
        return this;
    }

    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
