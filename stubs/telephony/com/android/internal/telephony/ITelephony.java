/*
 * Stand-in for the platform's hidden telephony interface (com.android.internal.telephony.ITelephony),
 * compile-time only: the android-all jar's copy lacks endCall. Only the member the app calls
 * (endCall, reached through Stub.asInterface) is declared.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony {

    /** 挂断当前通话 */
    boolean endCall() throws RemoteException;

    abstract class Stub {

        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        /** Returns the local interface behind the binder, or null when there is none. */
        public static ITelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITelephony ? (ITelephony) local : null;
        }
    }
}
