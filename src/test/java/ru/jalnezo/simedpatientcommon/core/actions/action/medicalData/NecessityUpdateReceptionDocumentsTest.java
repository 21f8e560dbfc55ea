/*
 * Checks that a NecessityUpdateReceptionDocuments receiver with a listener runs it once for each
 * broadcast of its action. A second receiver with no listener is registered on the same filter,
 * and it must not add to the count. Robolectric queues the broadcasts on the main looper, so they
 * are delivered only when that looper is idled, before the assertion.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NecessityUpdateReceptionDocumentsTest {
    @Test
    public void callsListenerOnEachBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST);
        NecessityUpdateReceptionDocuments receiver = new NecessityUpdateReceptionDocuments();
        // A one-element array lets the lambda change the counter, because a captured local must be
        // effectively final.
        int[] calls = {0};
        receiver.setListener(() -> calls[0]++);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(new NecessityUpdateReceptionDocuments(), filter, Context.RECEIVER_NOT_EXPORTED);
        context.sendBroadcast(new Intent(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST));
        context.sendBroadcast(new Intent(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST));
        // Without idling the main looper, neither broadcast would reach a receiver and the count
        // would stay 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls[0]);
    }
}
