/*
 * Defines the binder interface to the NLU engine, with a Stub for the engine side and a Proxy for
 * callers. asInterface returns the engine object itself when the binder is local, and otherwise a
 * Proxy. The Proxy writes the interface token, the text and the callback's binder into a Parcel
 * and transacts with one of six codes. Stub.onTransact checks the token, reads the fields in the
 * same order and dispatches on the code. It writes a no-exception marker and the result, which the
 * Proxy reads back after readException. Both ends must keep the codes and field order in step.
 */
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of the NLU engine's service, which the SDK binds.
 */
public interface INLUService extends IInterface {
    /**
     * Stub of the NLU service binder
     */
    public abstract class Stub extends Binder implements INLUService {
        /**
         * The Proxy writes this as the interface token, and enforceInterface on the stub side
         * requires the same string, so both ends must agree on it.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUService";

        /**
         * onTransact's range check relies on these codes being contiguous from getWordSegment (1)
         * to systemInit (6).
         */
        static final int TRANSACTION_getWordSegment = 1;
        static final int TRANSACTION_getWordPos = 2;
        static final int TRANSACTION_getEntity = 3;
        static final int TRANSACTION_getChatIntention = 4;
        static final int TRANSACTION_getAssistantIntention = 5;
        static final int TRANSACTION_systemInit = 6;

        /**
         * Instantiates a new Stub.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface hands it straight
            // back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Entry point to obtain an interface.
         *
         * @param obj the party that obtains the interface
         * @return the interface
         */
        public static INLUService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within one process the engine is called directly with no parcels; otherwise every
            // call is marshalled through a Proxy around the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof INLUService ? (INLUService) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Method to receive transact of current service
         *
         * @param code the transaction, one for each method
         * @param data the request: the text and the callback's binder, which may be null
         * @param reply the reply: the method's result
         * @param flags the transaction's flags
         * @return true when the code is one of this interface's
         * @throws RemoteException the remote exception
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered with DESCRIPTOR before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 6 fall to Binder's default handling rather than being dispatched
            // here.
            if (code < TRANSACTION_getWordSegment || code > TRANSACTION_systemInit) {
                return super.onTransact(code, data, reply, flags);
            }
            // A token that does not match makes enforceInterface throw a SecurityException before
            // any field is read.
            data.enforceInterface(DESCRIPTOR);
            // systemInit carries neither text nor callback, so it is answered before those fields
            // are read.
            if (code == TRANSACTION_systemInit) {
                int result = this.systemInit();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // The text, then the callback's binder: the same order in which Proxy.call writes
            // them.
            String text = data.readString();
            INLUCallback callback = INLUCallback.Stub.asInterface(data.readStrongBinder());
            String result;
            switch (code) {
                case TRANSACTION_getWordSegment:
                    result = this.getWordSegment(text, callback);
                    break;
                case TRANSACTION_getWordPos:
                    result = this.getWordPos(text, callback);
                    break;
                case TRANSACTION_getEntity:
                    result = this.getEntity(text, callback);
                    break;
                case TRANSACTION_getChatIntention:
                    result = this.getChatIntention(text, callback);
                    break;
                // Only code 5 reaches this branch, because the range check and the systemInit case
                // leave codes 1 to 5, and codes 1 to 4 have their own cases.
                default:
                    result = this.getAssistantIntention(text, callback);
                    break;
            }
            // Proxy.call consumes this marker with readException before it reads the result
            // string.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements INLUService {
            /**
             * Every Proxy method goes through this binder's transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String getWordSegment(String text, INLUCallback callback) throws RemoteException {
                return this.call(TRANSACTION_getWordSegment, text, callback);
            }

            public String getWordPos(String text, INLUCallback callback) throws RemoteException {
                return this.call(TRANSACTION_getWordPos, text, callback);
            }

            public String getEntity(String text, INLUCallback callback) throws RemoteException {
                return this.call(TRANSACTION_getEntity, text, callback);
            }

            public String getChatIntention(String text, INLUCallback callback) throws RemoteException {
                return this.call(TRANSACTION_getChatIntention, text, callback);
            }

            public String getAssistantIntention(String text, INLUCallback callback) throws RemoteException {
                return this.call(TRANSACTION_getAssistantIntention, text, callback);
            }

            public int systemInit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way, so transact returns only after the reply is
                    // filled.
                    this.mRemote.transact(TRANSACTION_systemInit, _data, _reply, 0);
                    // Rethrows an exception the service side wrote into the reply; otherwise it
                    // skips the marker so that readInt sees the result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // The finally block recycles both parcels, also when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private String call(int code, String text, INLUCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    // A null callback is written as a null binder, so a caller may leave out the
                    // listener.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each text method takes the request JSON and an optional callback and returns the result
     * JSON. NLUAPIServiceTest checks that the callback hears the same string that is returned.
     */
    String getWordSegment(String text, INLUCallback callback) throws RemoteException;

    String getWordPos(String text, INLUCallback callback) throws RemoteException;

    String getEntity(String text, INLUCallback callback) throws RemoteException;

    String getChatIntention(String text, INLUCallback callback) throws RemoteException;

    String getAssistantIntention(String text, INLUCallback callback) throws RemoteException;

    /**
     * Loads the engine's model.
     *
     * @return the engine's result, 0 on success
     */
    int systemInit() throws RemoteException;
}
