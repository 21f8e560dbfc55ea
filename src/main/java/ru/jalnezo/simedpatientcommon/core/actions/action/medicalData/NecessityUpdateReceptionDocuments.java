/*
 * Receives the documents-updated broadcast from GetMedicalDataResponseAction and passes it to one
 * listener, if one is set.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.SLogger;

public class NecessityUpdateReceptionDocuments extends BroadcastReceiver {
    /**
     * The action string used by the sender's Intent. Registration must use the same value.
     */
    public final static String RECEPTION_RECORD_DOCUMENTS_BROADCAST = "ru.jalnezo.reception_record_documents";

    private final static String TAG = "UpdateReceptionDocuments";
    /**
     * Only one listener is kept. Setting a new one replaces it, and null stops forwarding.
     */
    private INecessityUpdateReceptionDocumentsListener mListener = null;

    public void setListener(INecessityUpdateReceptionDocumentsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs each receipt at error level, even when no listener is set.
        SLogger.e(TAG, "Сработал приёмник широковещательного сообщения на обновление медицинских данных!");
        if (mListener != null) {
            mListener.onReceive();
        }
    }

    public interface INecessityUpdateReceptionDocumentsListener {
        void onReceive();
    }

}
