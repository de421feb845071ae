/*
 * Checks both ends of the result receiver binder. A receiver written to a parcel exposes a binder
 * whose transaction 1 reaches onReceiveResult, and the proxy from asInterface sends deliverResult
 * as transaction 1. Both sides use one layout: descriptor token, result code, a nonzero flag int
 * when a bundle follows, then the bundle.
 */
package resultreceiver;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    /**
     * Builds incoming data in the layout the proxy uses; for example, result(7, "done") carries
     * the token, 7, flag 1 and a bundle whose value is "done", which the receiver turns into "7
     * done".
     */
    private static Parcel result(int code, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(code);
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        // Rewinds to the start, since writing left the position at the end and a read from there
        // would find nothing.
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void aReceiverWrittenToAParcelCarriesABinderThatDeliversResults() throws Exception {
        // Holds only a null binder, rewound so the ResultReceiver constructor can read it.
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        final List<String> received = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(empty) {
            @Override
            protected void onReceiveResult(int code, Bundle bundle) {
                received.add(code + " " + bundle.getString("value"));
            }
        };
        Parcel written = Parcel.obtain();
        // Writing the receiver and then reading the first binder back yields the binder it hands
        // to other processes.
        receiver.writeToParcel(written, 0);
        written.setDataPosition(0);
        IBinder binder = written.readStrongBinder();

        // Sent one-way with a null reply parcel, so the caller gets no answer back and only
        // onReceiveResult sees the result.
        binder.transact(1, result(7, "done"), null, IBinder.FLAG_ONEWAY);
        assertEquals("7 done", received.get(0));
    }

    @Test
    public void aRemoteReceiverGetsTheResultAsTransactionOne() throws Exception {
        final List<String> sent = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                // A zero flag means no bundle follows, so deliverResult(4, null) arrives as "1 4
                // null".
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                sent.add(code + " " + resultCode + " " + (bundle == null ? null : bundle.getString("value")));
                return true;
            }
        };
        IResultReceiver proxy = IResultReceiver.IResultReceiverStub.asInterface(remote);
        Bundle bundle = new Bundle();
        bundle.putString("value", "ok");
        proxy.deliverResult(3, bundle);
        proxy.deliverResult(4, null);
        assertEquals("1 3 ok", sent.get(0));
        assertEquals("1 4 null", sent.get(1));
    }
}
