package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the custom tabs service.
 */
public interface ICustomTabsService extends IInterface {

   /**
    * Passes a {@link ICustomTabsCallback} object to the service.
    *
    * @param callback callback object, may be null.
    * @return the boolean reported by the service.
    */
   boolean attachCallback(ICustomTabsCallback callback) throws RemoteException;

   /**
    * Sends a long value to the service.
    *
    * @param duration value passed to the service.
    * @return the boolean reported by the service.
    */
   boolean keepAlive(long duration) throws RemoteException;

   /**
    * Stub that resolves a binder to a local service or a remote proxy.
    */
   abstract class CustomTabsServiceStub extends Binder implements ICustomTabsService {

      /**
       * Returns null for a null binder, so callers must handle a missing service.
       */
      public static ICustomTabsService asInterface(IBinder binder) {
         if (binder == null) return null;

         // A binder living in this process answers with its own object, which is then used
         // directly without parceling.
         IInterface iface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
         if (iface != null && iface instanceof ICustomTabsService)
            return (ICustomTabsService) iface;

         // Any other binder, including one whose local interface is of another type, is wrapped in
         // a proxy that marshals each call.
         return new CustomTabsServiceProxy(binder);
      }

      /**
       * Forwards calls to the remote service over the binder.
       */
      private static class CustomTabsServiceProxy implements ICustomTabsService {

         private IBinder remote;

         CustomTabsServiceProxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public boolean attachCallback(ICustomTabsCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;

            try {
               // The token must match the descriptor the service enforces, or the call is rejected
               // on the other side.
               _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
               // A null callback is sent as a null binder rather than failing here.
               _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               // Transaction code 3 must match the service's code for this method; the call is
               // synchronous (flags 0).
               remote.transact(3, _data, _reply, 0);

               // Rethrows any exception the service wrote into the reply before the result is
               // read.
               _reply.readException();
               // The service reports the boolean as an int, any non-zero value meaning true.
               _result = 0 != _reply.readInt();

            } finally {
               // Both parcels are recycled even when the transaction or reading throws.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public IBinder asBinder() {
            return remote;
         }

         @Override
         public boolean keepAlive(long duration) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;

            try {
               _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
               _data.writeLong(duration);
               // Transaction code 2 must match the service's code for this method.
               remote.transact(2, _data, _reply, 0);

               _reply.readException();
               _result = 0 != _reply.readInt();

            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }
}
