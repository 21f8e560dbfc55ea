/*
 * Reads and writes reception_documents rows as ReceptionDocumentEntity objects through a DBHelper,
 * which is either passed in or built from a Context. The read method turns each row for one
 * reception GUID into an entity. values maps an entity's fields back to column names, and both
 * writeDocument and updateDocument use it, so inserts and updates store the same seven columns.
 * values never writes the id column; the entity gets its id only from the insert result or when it
 * is read.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;

public class ReceptionRecordDocumentsDBHelper {
    private final DBHelper db;

    public ReceptionRecordDocumentsDBHelper(DBHelper db) {
        this.db = db;
    }

    public ReceptionRecordDocumentsDBHelper(Context context) {
        this(new DBHelper(context));
    }

    public List<ReceptionDocumentEntity> readAllDocumentsAtReceptionRecordGUID(String guid) {
        List<ReceptionDocumentEntity> documents = new ArrayList<>();
        // Columns are selected in a fixed order because the loop reads them by index: 0 to 5 go to
        // the constructor, 6 is id and 7 is document_path. The try-with-resources closes the
        // cursor even if a read throws. An unknown GUID gives an empty list, not null.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT reception_guid, document_guid, title, file_name, hash, data, id, document_path FROM reception_documents WHERE reception_guid = ?", DBHelper.args(guid))) {
            while (c.moveToNext()) {
                ReceptionDocumentEntity document = new ReceptionDocumentEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
                document.id = c.getInt(6);
                document.documentPath = c.getString(7);
                documents.add(document);
            }
        }
        return documents;
    }

    private static ContentValues values(ReceptionDocumentEntity document) {
        ContentValues values = new ContentValues();
        values.put("reception_guid", document.receptionRecordGUID);
        values.put("document_guid", document.documentGUID);
        values.put("title", document.title);
        values.put("file_name", document.fileName);
        values.put("hash", document.hash);
        values.put("data", document.data);
        values.put("document_path", document.documentPath);
        return values;
    }

    /** Stores the document and returns it with its new id. */
    public ReceptionDocumentEntity writeDocument(ReceptionDocumentEntity document) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed insert
        // leaves id at -1; the long is narrowed to int.
        document.id = (int) db.getWritableDatabase().insert("reception_documents", null, values(document));
        return document;
    }

    /** Rewrites the row stored under documentGUID with the document. */
    public ReceptionDocumentEntity updateDocument(ReceptionDocumentEntity document, String documentGUID) {
        // Rows are matched by the documentGUID argument, not by document.documentGUID, so the
        // stored GUID changes when the two differ; if no row matches, nothing is written and the
        // document is still returned.
        db.getWritableDatabase().update("reception_documents", values(document), "document_guid = ?", DBHelper.args(documentGUID));
        return document;
    }
}
