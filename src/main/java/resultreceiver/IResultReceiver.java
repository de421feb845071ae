/*
 * A binder interface that delivers a result code and an optional Bundle across processes. The stub
 * is the receiving side: it attaches itself under the descriptor string, and onTransact unpacks a
 * FIRST_CALL_TRANSACTION into deliverResult. asInterface returns the local object when the binder
 * lives in this process; otherwise it wraps the binder in a proxy that writes the same fields, in
 * the same order, as a one-way call.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

  void deliverResult(int resultCode, Bundle resultData) throws RemoteException;

  abstract class IResultReceiverStub extends Binder implements IResultReceiver {
    public IResultReceiverStub() {
      // Attaching lets queryLocalInterface find this object, so in-process callers call
      // deliverResult directly with no parceling.
      attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    public static IResultReceiver asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }

      IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
      if (iInterface == null || !(iInterface instanceof IResultReceiver)) {
        return new IResultReceiverProxy(iBinder);
      }
      return (IResultReceiver) iInterface;
    }

    public static IResultReceiver getDefaultImpl() {
      return IResultReceiverProxy.sDefaultImpl;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == IBinder.INTERFACE_TRANSACTION) {
        reply.writeString("android.support.v4.os.IResultReceiver");
        return true;
      }
      else if (code == IBinder.FIRST_CALL_TRANSACTION) {
        data.enforceInterface("android.support.v4.os.IResultReceiver");
        // Reads in the order the proxy writes: the result code, then a presence flag, then the
        // Bundle only when the flag is nonzero. A zero flag delivers null.
        deliverResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        return true;
      }
      else {
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class IResultReceiverProxy implements IResultReceiver {
      /**
       * Fallback receiver used when transact reports failure. If it is null, the result is
       * dropped.
       */
      public static IResultReceiver sDefaultImpl;
      private IBinder mRemote;

      IResultReceiverProxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      @Override
      public void deliverResult(int resultCode, Bundle resultData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
          data.writeInt(resultCode);
          if (resultData != null) {
            data.writeInt(1);
            resultData.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // FLAG_ONEWAY returns without waiting for the receiver, which is why no reply parcel is
          // passed.
          if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
              && getDefaultImpl() != null) {
            getDefaultImpl().deliverResult(resultCode, resultData);
            return;
          }
        }
        finally {
          data.recycle();
        }
      }
    }
  }
}
