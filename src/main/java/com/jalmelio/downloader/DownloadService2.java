package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主服务 *
 */
public interface DownloadService2 extends IInterface {

    public abstract class Stub extends Binder implements DownloadService2 {
        public static DownloadService2 asInterface(IBinder obj) {
            DownloadService2 asInterface;
            if (obj == null) {
                asInterface = null;
            } else {
                IInterface queryLocalInterface = obj.queryLocalInterface("com.jalmelio.downloader.IService");
                if (queryLocalInterface == null || !(queryLocalInterface instanceof DownloadService2)) {
                    asInterface = new Proxy(obj);
                } else {
                    asInterface = (DownloadService2) queryLocalInterface;
                }
            }
            return asInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int key, Parcel params, Parcel result, int flag)
                throws RemoteException {
            boolean onTransact;
            switch (key) {
                case 1:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    startDownload(params.readInt() != 0 ? FileEntity.CREATOR.createFromParcel(params) : null, DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    onTransact = true;
                    break;
                case 2:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String queryState = queryState(params.readString());
                    result.writeNoException();
                    result.writeString(queryState);
                    onTransact = true;
                    break;
                case 3:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String queryState2 = queryState(params.readString(), DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    result.writeString(queryState2);
                    onTransact = true;
                    break;
                case 4:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String taskPath = getTaskPath(params.readString());
                    result.writeNoException();
                    result.writeString(taskPath);
                    onTransact = true;
                    break;
                case 5:
                    params.enforceInterface("com.jalmelio.downloader.IService");
                    String taskPath2 = getTaskPath(params.readString(), DownloadCallback.Stub.asInterface(params.readStrongBinder()));
                    result.writeNoException();
                    result.writeString(taskPath2);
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
                    cancelAll();
                    result.writeNoException();
                    onTransact = true;
                    break;
                case 1598968902:
                    result.writeString("com.jalmelio.downloader.IService");
                    onTransact = true;
                    break;
                default:
                    onTransact = super.onTransact(key, params, result, flag);
                    break;
            }
            return onTransact;
        }

        public Stub() {
            attachInterface(this, "com.jalmelio.downloader.IService");
        }

        private static class Proxy implements DownloadService2 {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String queryState(String url) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(url);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String getTaskPath(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(str);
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
                    if (entity != null) {
                        obtain.writeInt(1);
                        entity.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String getTaskPath(String s, DownloadCallback cb) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(s);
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
            public String queryState(String str, DownloadCallback callback) throws RemoteException {
                IBinder iBinder = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.jalmelio.downloader.IService");
                    obtain.writeString(str);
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

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void cancelAll() throws RemoteException {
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

    public abstract String queryState(String str) throws RemoteException;

    public abstract String getTaskPath(String url) throws RemoteException;

    public abstract void startDownload(FileEntity entity, DownloadCallback callback) throws RemoteException;

    public abstract void cancelAll() throws RemoteException;

    public abstract void pauseAll() throws RemoteException;

    public abstract String queryState(String str, DownloadCallback callback) throws RemoteException;

    public abstract String getTaskPath(String str, DownloadCallback callback) throws RemoteException;
}
