/*
 * Defines a cross-process command interface for joining a room, disconnecting and passing screen
 * content with a file descriptor. It comes as a no-op implementation, a Binder stub that receives
 * calls and a proxy that sends them. asInterface returns the local stub when one is registered in
 * this process and wraps the binder in a proxy otherwise. Each proxy method flattens its arguments
 * into a Parcel behind the DESCRIPTOR token and issues a blocking transaction. On the other side,
 * onTransact reads the same values back in the same order and invokes the abstract method.
 * Descriptors travel behind a one-int presence marker so that null can be sent.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

    void disconnect() throws RemoteException;

    /**
     * The eight arguments are sent by position with no names, so their order in the proxy and in
     * onTransact must stay in step with this signature.
     */
    void joinRoom(int i, String str, String str2, String str3, int i2, int i3, int i4, int i5) throws RemoteException;

    /**
     * The descriptor may be null; it is sent with a presence marker and arrives as null on the
     * receiving side.
     */
    void shareScreen(int i, int i2, int i3, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    void shareScreenRegion(int i, int i2, int i3, int i4, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    /**
     * Empty implementation with no Binder of its own, since asBinder returns null.
     */
    class RemoteServiceNoOp implements IRemoteService {
        public void shareScreenRegion(int i, int i2, int i3, int i4, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
        }

        public void shareScreen(int i, int i2, int i3, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
        }

        public void disconnect() throws RemoteException {
        }

        public void joinRoom(int i, String str, String str2, String str3, int i2, int i3, int i4, int i5) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class RemoteServiceStub extends Binder implements IRemoteService {
        public static final String DESCRIPTOR = "com.elnoren.conference.IRemoteService";
        /**
         * The proxy writes these codes as literals 1 to 4, so each must keep its number for sender
         * and receiver to agree.
         */
        public static final int TRANSACTION_disconnect = 2;
        public static final int TRANSACTION_joinRoom = 1;
        public static final int TRANSACTION_shareScreen = 3;
        public static final int TRANSACTION_shareScreenRegion = 4;

        public static class RemoteServiceProxy implements IRemoteService {
            /**
             * Static fallback shared by all proxies of this interface, consulted only when
             * transact returns false.
             */
            public static IRemoteService sDefaultImpl;
            public IBinder remote;

            public RemoteServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return RemoteServiceStub.DESCRIPTOR;
            }

            /**
             * Writes the token, then i, the three strings, then the four remaining ints. Example:
             * joinRoom(7, "a", "b", "c", 1, 2, 3, 4) puts 7, "a", "b", "c", 1, 2, 3, 4 into the
             * parcel in that order, and onTransact reads them back in the same sequence. Null
             * strings pass through writeString and come back as null.
             */
            public void joinRoom(int i, String str, String str2, String str3, int i2, int i3, int i4, int i5) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    obtain.writeInt(i4);
                    obtain.writeInt(i5);
                    // True means the remote side handled the code, so readException rethrows
                    // whatever exception it wrote. False with a fallback set replays the same
                    // arguments on that local object, and false without one still goes to
                    // readException.
                    if (this.remote.transact(1, obtain, obtain2, 0) || RemoteServiceStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        RemoteServiceStub.getDefaultImpl().joinRoom(i, str, str2, str3, i2, i3, i4, i5);
                    }
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void disconnect() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
                    if (this.remote.transact(2, obtain, obtain2, 0) || RemoteServiceStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        RemoteServiceStub.getDefaultImpl().disconnect();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void shareScreen(int i, int i2, int i3, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    // Presence marker: 1 followed by the descriptor's parcel form, or 0 alone for
                    // null. The receiver reads this int before deciding whether to unparcel a
                    // descriptor.
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        // With flags 0, writeToParcel leaves the caller's descriptor open, so
                        // closing it stays the caller's job.
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (this.remote.transact(3, obtain, obtain2, 0) || RemoteServiceStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        RemoteServiceStub.getDefaultImpl().shareScreen(i, i2, i3, parcelFileDescriptor);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Same layout as shareScreen with one more int before the marker: token, four ints,
             * marker, then the optional descriptor.
             */
            public void shareScreenRegion(int i, int i2, int i3, int i4, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    obtain.writeInt(i4);
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (this.remote.transact(4, obtain, obtain2, 0) || RemoteServiceStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        RemoteServiceStub.getDefaultImpl().shareScreenRegion(i, i2, i3, i4, parcelFileDescriptor);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object in-process, so no
         * proxy is built for it.
         */
        public RemoteServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the registered local object when the binder belongs
         * to this process. Any other binder gets a fresh RemoteServiceProxy on every call.
         */
        public static IRemoteService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteService)) {
                return new RemoteServiceStub.RemoteServiceProxy(iBinder);
            }
            return (IRemoteService) queryLocalInterface;
        }

        public static IRemoteService getDefaultImpl() {
            return RemoteServiceStub.RemoteServiceProxy.sDefaultImpl;
        }

        /**
         * Only the first non-null fallback sticks; later or null arguments return false without
         * changing it.
         */
        public static boolean setDefaultImpl(IRemoteService iRemoteService) {
            if (RemoteServiceStub.RemoteServiceProxy.sDefaultImpl != null || iRemoteService == null) {
                return false;
            }
            RemoteServiceStub.RemoteServiceProxy.sDefaultImpl = iRemoteService;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Starts as null and is filled only when the marker int is nonzero, so a sender that
            // passed null reaches the implementation with null.
            ParcelFileDescriptor parcelFileDescriptor = null;
            // Each branch mirrors one proxy method: check the token, read the arguments in write
            // order, call the implementation, then write an empty success reply for the proxy's
            // readException.
            if (i != TRANSACTION_joinRoom) {
                if (i != TRANSACTION_disconnect) {
                    if (i != TRANSACTION_shareScreen) {
                        if (i != TRANSACTION_shareScreenRegion) {
                            // interface descriptor query
                            if (i != 1598968902) {
                                // Codes outside 1 to 4 other than the query end in Binder's
                                // default handling.
                                return super.onTransact(i, parcel, parcel2, i2);
                            }
                            parcel2.writeString(DESCRIPTOR);
                            return true;
                        }
                        parcel.enforceInterface(DESCRIPTOR);
                        int readInt = parcel.readInt();
                        int readInt2 = parcel.readInt();
                        int readInt3 = parcel.readInt();
                        int readInt4 = parcel.readInt();
                        // The marker must be consumed before createFromParcel, or the descriptor
                        // would be read from the wrong position.
                        if (parcel.readInt() != 0) {
                            parcelFileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
                        }
                        shareScreenRegion(readInt, readInt2, readInt3, readInt4, parcelFileDescriptor);
                        parcel2.writeNoException();
                        return true;
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    int readInt5 = parcel.readInt();
                    int readInt6 = parcel.readInt();
                    int readInt7 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        parcelFileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
                    }
                    shareScreen(readInt5, readInt6, readInt7, parcelFileDescriptor);
                    parcel2.writeNoException();
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                disconnect();
                parcel2.writeNoException();
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so these reads consume the parcel in exactly
            // the order the proxy wrote them: an int, three strings, four ints.
            joinRoom(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
            parcel2.writeNoException();
            return true;
        }
    }
}
