package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback through which the NLU service returns a result.
 */
public interface INLUCallback extends IInterface {
    /**
     * Stub of the NLU callback binder
     */
    public abstract class Stub extends Binder implements INLUCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUCallback";

        static final int TRANSACTION_onNluResult = 1;

        /**
         * Instantiates a new Stub.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Entry point to obtain an interface.
         *
         * @param obj the party that obtains the interface
         * @return the interface
         */
        public static INLUCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof INLUCallback
                    ? (INLUCallback)iin
                    : new Proxy(obj);
            }
        }

        /**
         * Gets current binder object.
         *
         * @return the current binder object
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Method to receive transact of current service
         *
         * @param code the first integer parameter passed in from client
         * @param data the second Parcel data parameter passed in from client
         * @param reply the third Parcel reply parameter passed in from client
         * @param flags the last integer flags parameter passed in from client
         * @return true represents success , and false represents failure
         * @throws RemoteException the remote exception
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onNluResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onNluResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements INLUCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Gets current interface.
             *
             * @return current interface
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * callback to notify client
             *
             * @param value the NLU result
             * @throws RemoteException the remote exception
             */
            public void onNluResult(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    this.mRemote.transact(TRANSACTION_onNluResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * callback to notify client
     *
     * @param value the NLU result
     * @throws RemoteException the remote exception
     */
    void onNluResult(String value) throws RemoteException;
}
