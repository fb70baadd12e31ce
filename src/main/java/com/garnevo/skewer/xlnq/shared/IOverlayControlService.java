/*
 * Defines the overlay's five calls as a binder interface and carries them across processes by
 * hand, as AIDL output does. The process that owns the overlay implements Stub. asInterface gives
 * a caller either that Stub itself, when it is in the same process, or a Proxy that writes each
 * call into a Parcel and transacts it. Both sides depend on the same descriptor string and on the
 * transaction codes being in the same order. String arguments are written and read in parameter
 * order.
 */
package com.garnevo.skewer.xlnq.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the other app's overlay service: show, dismiss, the floating default
 * style, the party invitation style and a party invitation message.
 */
public interface IOverlayControlService extends IInterface {
    /** Shows the overlay. */
    void show() throws RemoteException;

    /** Dismisses the overlay. */
    void dismiss() throws RemoteException;

    /** Changes to the floating default style. */
    void changeFloatingDefaultStyle() throws RemoteException;

    /** Changes to the party invitation style for passcode. */
    void changePartyInvitationStyle(String passcode) throws RemoteException;

    /** Sends a party invitation message for passcode. */
    void sendPartyInvitationMessage(String passcode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IOverlayControlService {
        /**
         * Proxy writes this as the interface token and enforceInterface checks it;
         * queryLocalInterface also looks it up.
         */
        private static final String DESCRIPTOR = "com.garnevo.skewer.xlnq.shared.IOverlayControlService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in
         * onTransact relies on them staying contiguous. A new call needs the next code and a wider
         * check.
         */
        static final int TRANSACTION_SHOW = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DISMISS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_FLOATING_DEFAULT_STYLE = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_PARTY_INVITATION_STYLE = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_PARTY_INVITATION_MESSAGE = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface return this object to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOverlayControlService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the object directly, so their calls skip parceling.
            if (local instanceof IOverlayControlService) {
                return (IOverlayControlService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the five, such as the system's interface and dump transactions, go to
            // Binder's default handling.
            if (code < TRANSACTION_SHOW || code > TRANSACTION_PARTY_INVITATION_MESSAGE) {
                return super.onTransact(code, data, reply, flags);
            }
            // This throws SecurityException when the caller's token is not this descriptor.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_SHOW:
                    show();
                    break;
                case TRANSACTION_DISMISS:
                    dismiss();
                    break;
                case TRANSACTION_FLOATING_DEFAULT_STYLE:
                    changeFloatingDefaultStyle();
                    break;
                case TRANSACTION_PARTY_INVITATION_STYLE:
                    changePartyInvitationStyle(data.readString());
                    break;
                // After the range check only the message transaction reaches default. The passcode
                // is read before the message, matching the order in which Proxy wrote them.
                default:
                    sendPartyInvitationMessage(data.readString(), data.readString());
                    break;
            }
            // Pairs with readException in the proxy, which returns normally when it finds this
            // marker.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IOverlayControlService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void show() throws RemoteException {
                call(TRANSACTION_SHOW);
            }

            @Override
            public void dismiss() throws RemoteException {
                call(TRANSACTION_DISMISS);
            }

            @Override
            public void changeFloatingDefaultStyle() throws RemoteException {
                call(TRANSACTION_FLOATING_DEFAULT_STYLE);
            }

            @Override
            public void changePartyInvitationStyle(String passcode) throws RemoteException {
                call(TRANSACTION_PARTY_INVITATION_STYLE, passcode);
            }

            @Override
            public void sendPartyInvitationMessage(String passcode, String message) throws RemoteException {
                call(TRANSACTION_PARTY_INVITATION_MESSAGE, passcode, message);
            }

            /**
             * Flag 0 makes transact synchronous, so it waits for the reply; readException rethrows
             * any exception the remote side recorded. Both parcels come from a pool and are
             * recycled in finally, even when transact or readException throws.
             */
            private void call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // show, dismiss and the default style pass no arguments; the others pass
                    // theirs in the interface's parameter order.
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
