/*
 * Binder interface of a download service with seven calls: start, pause, resume and cancel one
 * download, swap a download's callback, and pause or resume all of them. Stub is the service-side
 * base, and asInterface hands out either that Stub itself, when the binder lives in this process,
 * or a Proxy around a remote binder. Proxy writes the interface token and each call's arguments
 * into a parcel and sends them under a fixed code from 1 to 7. Stub.onTransact reads them back in
 * the same order and calls the matching method. The write order in each Proxy method and the read
 * order in its onTransact case must stay in step.
 */
package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主服务 *
 */
public interface IService extends IInterface {

    /**
     * Service-side base: a subclass implements the seven abstract methods. Constructing it
     * registers the object under the descriptor string, which is what lets asInterface return it
     * directly to callers in the same process.
     */
    public abstract class Stub extends Binder implements IService {
        /**
         * A null binder gives null. A binder from this process yields the Stub itself, so calls
         * skip parceling. Any other binder is wrapped in a new Proxy on each call.
         */
        public static IService asInterface(IBinder obj) {
            IService asInterface;
            if (obj == null) {
                asInterface = null;
            } else {
                IInterface queryLocalInterface = obj.queryLocalInterface("com.jalmelio.downloader.IService");
                // The instanceof check keeps a local object registered under the same descriptor
                // but of another type from being cast; such a binder is treated as remote.
                if (queryLocalInterface == null || !(queryLocalInterface instanceof IService)) {
                    asInterface = new Proxy(obj);
                } else {
                    asInterface = (IService) queryLocalInterface;
                }
            }
            return asInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads its arguments in the order its Proxy method wrote them
         * and calls the implementation. It then writes the no-exception header before any result,
         * because the Proxy calls readException first and only then reads the returned String.
         */
        @Override
        public boolean onTransact(int key, Parcel params, Parcel result, int flag)
                throws RemoteException {
            boolean onTransact;
            switch (key) {
                case 1:
                    // enforceInterface consumes the token written by writeInterfaceToken and
                    // throws SecurityException when it does not match, so a parcel built for
                    // another interface is rejected before any argument is read.
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    // The leading int is a null flag: 0 means no entity and nothing more for it,
                    // while any other value means a FileEntity follows. A null callback binder
                    // becomes a null DownloadCallback.
                    startDownload(params.readInt() != 0 ? FileEntity.CREATOR.createFromParcel(params) : null, DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    onTransact = true;
                    break;
                case 2:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String pauseResult = pauseDownload(params.readString());
                    result.writeNoException();
                    result.writeString(pauseResult);
                    onTransact = true;
                    break;
                case 3:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String resumeResult = resumeDownload(params.readString(), DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    result.writeString(resumeResult);
                    onTransact = true;
                    break;
                case 4:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String cancelResult = cancelDownload(params.readString());
                    result.writeNoException();
                    result.writeString(cancelResult);
                    onTransact = true;
                    break;
                case 5:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String updateResult = updateCallback(params.readString(), DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    result.writeString(updateResult);
                    onTransact = true;
                    break;
                case 6:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    pauseAll();
                    result.writeNoException();
                    onTransact = true;
                    break;
                case 7:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    resumeAll();
                    result.writeNoException();
                    onTransact = true;
                    break;
                // Answers the framework's descriptor query with the same string used for the
                // token, without enforcing an interface.
                case INTERFACE_TRANSACTION:
                    result.writeString("com.jalmelio.downloader.IService");
                    onTransact = true;
                    break;
                // Codes outside 1 to 7 are left to Binder's own handling, and its return value is
                // passed back.
                default:
                    onTransact = super.onTransact(key, params, result, flag);
                    break;
            }
            return onTransact;
        }

        public Stub() {
            attachInterface(this, "com.jalmelio.downloader.IService");
        }

        /**
         * Client side for a binder in another process. Each method obtains a request and a reply
         * parcel, writes the token and then its arguments, and blocks in transact. The finally
         * block recycles both parcels whether the call succeeds or throws.
         */
        private static class Proxy implements IService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String pauseDownload(String id) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(id);
                    // Flag 0 makes the call synchronous: transact returns only after the service
                    // has written its reply.
                    this.remote.transact(2, obtain, obtain2, 0);
                    // readException rethrows an exception that the service wrote in place of the
                    // no-exception header; it must run before the result is read.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String cancelDownload(String id) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(id);
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void startDownload(FileEntity entity, DownloadCallback callback) throws RemoteException {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    // Writes 1 followed by the entity, or a lone 0, which is the format case 1
                    // expects.
                    if (entity != null) {
                        obtain.writeInt(1);
                        entity.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    // A null binder is written when there is no callback, and the service side
                    // then receives null.
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String updateCallback(String id, DownloadCallback cb) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(id);
                    // The token, id and callback binder are written in this order because case 5
                    // reads them in the same order.
                    obtain.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String resumeDownload(String id, DownloadCallback callback) throws RemoteException {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(id);
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Returns the remote binder, so handing this proxy to another binder call passes on
             * the service itself.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void resumeAll() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    this.remote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void pauseAll() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Each String result crosses the process boundary unchanged; the service side writes whatever
     * the implementation returns, null included.
     */
    public abstract String pauseDownload(String id) throws RemoteException;

    public abstract String cancelDownload(String id) throws RemoteException;

    public abstract void startDownload(FileEntity entity, DownloadCallback callback) throws RemoteException;

    public abstract void resumeAll() throws RemoteException;

    public abstract void pauseAll() throws RemoteException;

    public abstract String resumeDownload(String id, DownloadCallback callback) throws RemoteException;

    public abstract String updateCallback(String id, DownloadCallback callback) throws RemoteException;
}
