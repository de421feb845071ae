/*
 * Checks the binder plumbing of the custom tabs service interface. asInterface maps null to null.
 * It returns an interface already attached under the descriptor, and otherwise wraps the binder in
 * a proxy. The nested Service binder plays the remote end: it records the transaction code and
 * argument of each call and replies with a fixed boolean, so the test can read back what the proxy
 * sent.
 */
package customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsServiceTest {
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** The service's side: records each call and answers with the given boolean. */
    static class Service extends Binder {
        final boolean answer;
        int code;
        long duration;
        IBinder callback;

        Service(boolean answer) {
            this.answer = answer;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the proxy wrote this same descriptor token first, so a call made under
            // another interface name fails here.
            data.enforceInterface(DESCRIPTOR);
            this.code = code;
            // Code 2 is keepAlive, which carries a long; any other code, here 3 from
            // attachCallback, is read as a callback binder.
            if (code == 2) {
                duration = data.readLong();
            } else {
                callback = data.readStrongBinder();
            }
            // The reply must hold the exception header and then the int, the order in which the
            // proxy reads it; 1 reads back as true, 0 as false.
            reply.writeNoException();
            reply.writeInt(answer ? 1 : 0);
            return true;
        }
    }

    /**
     * Returns itself as its binder, so within one process the service reads back the very object
     * passed in, which the assertSame on service.callback relies on.
     */
    static class Callback extends Binder implements ICustomTabsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void asInterfaceGivesNullTheLocalServiceOrAProxyThatSendsEachCall() throws Exception {
        assertNull(ICustomTabsService.CustomTabsServiceStub.asInterface(null));

        Binder holder = new Binder();
        ICustomTabsService local = ICustomTabsService.CustomTabsServiceStub.asInterface(new Service(true));
        // Attached under the descriptor, the holder answers a local lookup with this object, so
        // asInterface returns it instead of building a proxy.
        holder.attachInterface(local, DESCRIPTOR);
        assertSame(local, ICustomTabsService.CustomTabsServiceStub.asInterface(holder));

        Service service = new Service(true);
        ICustomTabsService proxy = ICustomTabsService.CustomTabsServiceStub.asInterface(service);
        assertSame(service, proxy.asBinder());
        assertTrue(proxy.keepAlive(42));
        assertEquals(2, service.code);
        assertEquals(42, service.duration);
        Callback callback = new Callback();
        assertTrue(proxy.attachCallback(callback));
        assertEquals(3, service.code);
        assertSame(callback, service.callback);

        Service refusing = new Service(false);
        assertFalse(ICustomTabsService.CustomTabsServiceStub.asInterface(refusing).keepAlive(1));
    }
}
