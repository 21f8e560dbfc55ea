/*
 * Saves a document's bytes under the app's private files directory and reports the outcome to a
 * listener. The file goes to documents/<documentGUID>/<fileName>, so two documents with the same
 * file name but different GUIDs do not overwrite each other. Exactly one of onError or
 * onPostExecute is called, on the caller's thread.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

/** Writes a document's bytes to a file of the app's storage and hands the file's Uri on. */
public class ReceptionDocumentStorageSaver {
    private final ReceptionDocumentEntity document;
    private final OnAsynchronousProcessingChangesListener<Uri> listener;

    public ReceptionDocumentStorageSaver(ReceptionDocumentEntity document, OnAsynchronousProcessingChangesListener<Uri> listener) {
        this.document = document;
        this.listener = listener;
    }

    public void save(Context context, byte[] data) {
        File file = new File(new File(context.getFilesDir(), "documents/" + document.documentGUID), document.fileName);
        // The mkdirs result is not checked; if the folders cannot be made, opening the stream
        // fails and the listener gets onError.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        listener.onPostExecute(Uri.fromFile(file));
    }
}
