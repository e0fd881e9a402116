/*
 * Declares a cross-process interface that controls a screen-sharing session and registers
 * INotification callbacks, with a no-op implementation, a receiving stub and a sending proxy.
 * Callers get an IScreenSharing from a binder through asInterface, which yields the local object
 * in-process or a proxy otherwise. Proxy methods parcel the token and any argument and send a
 * blocking transaction. The stub's onTransact validates the token, rebuilds the arguments and
 * calls the abstract method. Listeners are sent as their binders, so the receiver gets an
 * INotification it can call back across the process boundary through INotification's own proxy and
 * stub.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreenSharing extends IInterface {
    /**
     * The listener is passed by Binder identity, not by value; the receiver obtains a callable
     * INotification from that binder.
     */
    void addListener(INotification iNotification) throws RemoteException;

    void pauseSharing() throws RemoteException;

    void removeListener(INotification iNotification) throws RemoteException;

    /**
     * The string may be null; writeString and readString carry null through unchanged.
     */
    void setSharedUrl(String str) throws RemoteException;

    void startSharing() throws RemoteException;

    void stopSharing() throws RemoteException;

    /**
     * Empty implementation without a Binder of its own; asBinder returns null.
     */
    class ScreenSharingNoOp implements IScreenSharing {
        public void setSharedUrl(String str) throws RemoteException {
        }

        public void addListener(INotification iNotification) throws RemoteException {
        }

        public void removeListener(INotification iNotification) throws RemoteException {
        }

        public void startSharing() throws RemoteException {
        }

        public void stopSharing() throws RemoteException {
        }

        public void pauseSharing() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class ScreenSharingStub extends Binder implements IScreenSharing {
        public static final String DESCRIPTOR = "com.elnoren.conference.IScreenSharing";
        /**
         * Both ends must use the same numbers. onTransact tests 5 first, then 1 to 4 in one switch
         * and 6 in a nested one, so dispatch order differs from numeric order, but each code still
         * reaches exactly one method.
         */
        public static final int TRANSACTION_addListener = 1;
        public static final int TRANSACTION_pauseSharing = 6;
        public static final int TRANSACTION_removeListener = 2;
        public static final int TRANSACTION_setSharedUrl = 5;
        public static final int TRANSACTION_startSharing = 3;
        public static final int TRANSACTION_stopSharing = 4;

        public static class ScreenSharingProxy implements IScreenSharing {
            /**
             * Fallback shared by all proxies of this interface, used only when transact returns
             * false.
             */
            public static IScreenSharing sDefaultImpl;
            public IBinder remote;

            public ScreenSharingProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return ScreenSharingStub.DESCRIPTOR;
            }

            /**
             * Sends the token and the string as a two-way transaction. If transact reports the
             * code as handled, or no fallback is set, readException surfaces any exception the
             * remote side wrote; otherwise the call is repeated on the fallback.
             */
            public void setSharedUrl(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_setSharedUrl, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        ScreenSharingStub.getDefaultImpl().setSharedUrl(str);
                    }
                } finally {
                    // Recycled in finally so both pooled parcels go back on every path, including
                    // thrown exceptions.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void addListener(INotification iNotification) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    // A null listener, or one whose asBinder returns null such as
                    // NotificationNoOp, is written as a null binder and arrives as a null
                    // INotification. A NotificationStub goes out as a live binder, so callbacks
                    // from the other side run in this process.
                    obtain.writeStrongBinder(iNotification != null ? iNotification.asBinder() : null);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_addListener, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        // The fallback receives the caller's original listener object, not its
                        // binder.
                        ScreenSharingStub.getDefaultImpl().addListener(iNotification);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void removeListener(INotification iNotification) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    // Same encoding as addListener. For a cross-process caller, asInterface builds
                    // a new proxy on every call, so the object removeListener receives is not the
                    // one addListener received, and a reference comparison between them will not
                    // match.
                    obtain.writeStrongBinder(iNotification != null ? iNotification.asBinder() : null);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_removeListener, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        ScreenSharingStub.getDefaultImpl().removeListener(iNotification);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Only the token is sent; stopSharing and pauseSharing below follow the same pattern
             * with their own codes.
             */
            public void startSharing() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_startSharing, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        ScreenSharingStub.getDefaultImpl().startSharing();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void stopSharing() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_stopSharing, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        ScreenSharingStub.getDefaultImpl().stopSharing();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void pauseSharing() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ScreenSharingStub.DESCRIPTOR);
                    if (this.remote.transact(ScreenSharingStub.TRANSACTION_pauseSharing, obtain, obtain2, 0) || ScreenSharingStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        ScreenSharingStub.getDefaultImpl().pauseSharing();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Registering under DESCRIPTOR lets in-process lookups return this object without a proxy.
         */
        public ScreenSharingStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, and the local object when the binder was created in this process
         * and implements IScreenSharing. Otherwise it returns a new ScreenSharingProxy.
         */
        public static IScreenSharing asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IScreenSharing)) {
                return new ScreenSharingStub.ScreenSharingProxy(iBinder);
            }
            return (IScreenSharing) queryLocalInterface;
        }

        public static IScreenSharing getDefaultImpl() {
            return ScreenSharingStub.ScreenSharingProxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later attempts and null return false.
         */
        public static boolean setDefaultImpl(IScreenSharing iScreenSharing) {
            if (ScreenSharingStub.ScreenSharingProxy.sDefaultImpl != null || iScreenSharing == null) {
                return false;
            }
            ScreenSharingStub.ScreenSharingProxy.sDefaultImpl = iScreenSharing;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Example: code 5 skips the switch and runs setSharedUrl at the bottom, and code 2 hits
         * the removeListener case. Code 6 falls to the outer default and matches in the inner
         * switch, while code 7 ends in Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != TRANSACTION_setSharedUrl) {
                switch (i) {
                    case TRANSACTION_addListener /*1*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        // readStrongBinder returns the sender's listener binder, and a null binder
                        // yields null. asInterface wraps it in a NotificationProxy when it is
                        // remote, or returns the listener itself when sender and receiver share a
                        // process.
                        addListener(app.conference.INotification.NotificationStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_removeListener /*2*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        removeListener(app.conference.INotification.NotificationStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_startSharing /*3*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        startSharing();
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_stopSharing /*4*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        stopSharing();
                        parcel2.writeNoException();
                        return true;
                    default:
                        switch (i) {
                            case TRANSACTION_pauseSharing /*6*/:
                                parcel.enforceInterface(DESCRIPTOR);
                                pauseSharing();
                                parcel2.writeNoException();
                                return true;
                            // interface descriptor query
                            case 1598968902:
                                parcel2.writeString(DESCRIPTOR);
                                return true;
                            default:
                                return super.onTransact(i, parcel, parcel2, i2);
                        }
                }
            }
            // Reached only for code 5, which the opening test sends past the switch.
            parcel.enforceInterface(DESCRIPTOR);
            setSharedUrl(parcel.readString());
            parcel2.writeNoException();
            return true;
        }
    }
}
