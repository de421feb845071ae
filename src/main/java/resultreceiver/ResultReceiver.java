/*
 * A Parcelable wrapper that carries a result callback through a binder. The first time it is
 * written to a parcel, it creates a MainThreadResultReceiver stub and writes that stub's binder.
 * The reading side turns the binder back into an IResultReceiver. Delivered results reach
 * onReceiveResult, either directly or through ReceiveResultRunnable when a handler is present.
 */
package resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {

    IResultReceiver receiver;
    /**
     * Final and null, so deliverResult always calls onReceiveResult directly on the calling thread
     * and never posts a runnable.
     */
    final Handler handler = null;

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ResultReceiver(Parcel parcel) {
        // This gives a proxy when the binder is remote, or the original stub when it is in the
        // same process.
        this.receiver = IResultReceiver.IResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    class MainThreadResultReceiver extends IResultReceiver.IResultReceiverStub {

        @Override
        public void deliverResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ReceiveResultRunnable(resultCode, resultData));
            }
            else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ReceiveResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ReceiveResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that concurrent writes create only one stub, and every parcel carries
        // that same binder.
        synchronized (this) {
            if (this.receiver == null) {
                receiver = new MainThreadResultReceiver();
            }

            parcel.writeStrongBinder(receiver.asBinder());
        }
    }
}
