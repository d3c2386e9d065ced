/*
 * Delivers download status events across process boundaries through Binder. Stub.asInterface turns
 * an IBinder into a DownloadCallback: in the same process the caller gets the Stub object itself,
 * otherwise a Proxy that packs each call into a Parcel and sends it with a transaction code. On
 * the receiving side, Stub.onTransact checks the interface token, unpacks the arguments in the
 * same order and calls the matching abstract method on the concrete subclass. Proxy and onTransact
 * must keep identical codes and argument order, since nothing else links a call to its handler.
 */
package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events for one download; each method declares RemoteException because a proxied call can fail
 * when the other process is gone.
 */
public interface DownloadCallback extends IInterface {

    void onPending() throws RemoteException;
    void onProgress(long downloadSize, long totalSize) throws RemoteException;
    void onItemChanged(FileEntity fileEntity) throws RemoteException;
    void onFail(String reason) throws RemoteException;
    void onStart() throws RemoteException;
    void onPause() throws RemoteException;
    void onSuccess() throws RemoteException;
    void onCancel() throws RemoteException;


    abstract class Stub extends Binder implements DownloadCallback {

        /**
         * Interface token written at the head of every outgoing parcel and checked on arrival, and
         * also the key attachInterface registers under, so both processes must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.jalmelio.downloader.Callback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it directly
            // and in-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static DownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A remote binder returns null here, so it falls through to being wrapped in a Proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof DownloadCallback) {
                return (DownloadCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Code map shared with Proxy: 1 onItemChanged, 2 onPending, 3 onStart, 4 onProgress, 5
            // onPause, 6 onSuccess, 7 onCancel, 8 onFail.
            switch (code) {
                case INTERFACE_TRANSACTION://1598968902
                    // Answers the framework's descriptor query without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    FileEntity fileEntity = null;
                    // A leading int says whether an entity follows: 0 means null was sent, any
                    // other value means FileEntity fields come next, matching what
                    // Proxy.onItemChanged writes.
                    if(data.readInt() != 0){
                        fileEntity = FileEntity.CREATOR.createFromParcel(data);
                    }
                    this.onItemChanged(fileEntity);
                    // Writes the success header that Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.onPending();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first long read is
                    // downloadSize and the second totalSize, matching Proxy's write order.
                    this.onProgress(data.readLong(),data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    this.onPause();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    String reason = data.readString();
                    this.onFail(reason);
                    reply.writeNoException();
                    return true;
            }
            // Codes outside the map go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        private static class Proxy implements DownloadCallback {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onPending() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // remote onTransact finishes and fills the reply.
                    remote.transact(2, data, reply, 0);
                    // Rethrows locally any exception recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(long downloadSize, long totalSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(downloadSize);
                    data.writeLong(totalSize);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onItemChanged(FileEntity fileEntity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null entity is sent as just the int 0; a non-null one as 1 followed by the
                    // fields writeToParcel writes.
                    if (fileEntity != null) {
                        data.writeInt(1);
                        fileEntity.writeToParcel(data, 0);
                    }else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onFail(String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(reason);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so the proxy can be passed on or compared as the
                // remote object itself.
                return remote;
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
