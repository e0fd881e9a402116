/*
 * Declares a three-callback cross-process interface over Android Binder in three roles: a
 * do-nothing implementation, a receiving stub and a sending proxy. A caller turns an IBinder into
 * an INotification through asInterface and gets the object itself in-process, or a proxy
 * otherwise. The proxy writes the DESCRIPTOR token and any argument into a Parcel and sends it
 * under a fixed transaction code. The stub's onTransact checks the token, reads the argument back
 * and calls the matching abstract method. All proxies share one static fallback, which
 * setDefaultImpl sets at most once.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotification extends IInterface {
    void onError(int i) throws RemoteException;

    void onMeetingEnded() throws RemoteException;

    void onMeetingStarted() throws RemoteException;

    /**
     * Empty implementation for callers that need a non-null INotification; asBinder returns null,
     * so wherever a listener is written as a strong binder this one travels as a null binder.
     */
    class NotificationNoOp implements INotification {
        public void onError(int i) throws RemoteException {
        }

        public void onMeetingStarted() throws RemoteException {
        }

        public void onMeetingEnded() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class NotificationStub extends Binder implements INotification {
        /**
         * Written first into every request and checked by enforceInterface on receipt, so both
         * ends must hold the identical string; asInterface also uses it to find a local object.
         */
        public static final String DESCRIPTOR = "com.elnoren.conference.INotification";
        /**
         * The proxy passes these numbers to transact as literals, so a code changed here without
         * the matching transact call no longer reaches its method.
         */
        public static final int TRANSACTION_onError = 1;
        public static final int TRANSACTION_onMeetingEnded = 3;
        public static final int TRANSACTION_onMeetingStarted = 2;

        public static class NotificationProxy implements INotification {
            /**
             * Process-wide fallback shared by every proxy of this interface, consulted only when
             * transact returns false.
             */
            public static INotification sDefaultImpl;
            public IBinder remote;

            public NotificationProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return NotificationStub.DESCRIPTOR;
            }

            /**
             * Flag 0 makes the transaction two-way, so the caller blocks until the reply arrives.
             * A true result, or no fallback, lets readException rethrow any exception the stub
             * reported; a false result with a fallback set replays the call locally instead.
             */
            public void onError(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NotificationStub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (this.remote.transact(1, obtain, obtain2, 0) || NotificationStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        NotificationStub.getDefaultImpl().onError(i);
                    }
                } finally {
                    // Both parcels come from a shared pool and go back in finally, even when
                    // transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void onMeetingStarted() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NotificationStub.DESCRIPTOR);
                    if (this.remote.transact(2, obtain, obtain2, 0) || NotificationStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        NotificationStub.getDefaultImpl().onMeetingStarted();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void onMeetingEnded() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NotificationStub.DESCRIPTOR);
                    if (this.remote.transact(3, obtain, obtain2, 0) || NotificationStub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        NotificationStub.getDefaultImpl().onMeetingEnded();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in this process return the stub
         * directly, so asInterface skips the proxy.
         */
        public NotificationStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, an in-process stub is returned as is and called directly on
         * the caller's thread, and any other binder gets a new NotificationProxy on each call.
         */
        public static INotification asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof INotification)) {
                return new NotificationStub.NotificationProxy(iBinder);
            }
            return (INotification) queryLocalInterface;
        }

        public static INotification getDefaultImpl() {
            return NotificationStub.NotificationProxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation; later calls and null return false and
         * leave the fallback unchanged.
         */
        public static boolean setDefaultImpl(INotification impl) {
            if (NotificationStub.NotificationProxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            NotificationStub.NotificationProxy.sDefaultImpl = impl;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For each known code this checks the token, reads arguments in the order the proxy wrote
         * them, runs the callback and writes an empty success reply for the proxy's readException.
         * Other codes go to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != TRANSACTION_onError) {
                if (i != TRANSACTION_onMeetingStarted) {
                    if (i != TRANSACTION_onMeetingEnded) {
                        // interface descriptor query
                        if (i != 1598968902) {
                            return super.onTransact(i, parcel, parcel2, i2);
                        }
                        parcel2.writeString(DESCRIPTOR);
                        return true;
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    onMeetingEnded();
                    parcel2.writeNoException();
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                onMeetingStarted();
                parcel2.writeNoException();
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            onError(parcel.readInt());
            parcel2.writeNoException();
            return true;
        }
    }
}
