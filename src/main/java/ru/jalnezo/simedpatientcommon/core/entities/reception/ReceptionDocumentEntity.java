/*
 * Holds one reception document as it is read from or written to reception_documents. The
 * constructor sets the six content fields. id and documentPath stay 0 and null until they are set
 * separately, as ReceptionRecordDocumentsDBHelper does after reading or inserting.
 */
package ru.jalnezo.simedpatientcommon.core.entities.reception;

/** A document of a reception record; documentPath is its saved file. */
public class ReceptionDocumentEntity {
    public int id;
    public String receptionRecordGUID;
    public String documentGUID;
    public String title;
    public String fileName;
    public String hash;
    public String data;
    public String documentPath;

    public ReceptionDocumentEntity(String receptionRecordGUID, String documentGUID, String title, String fileName, String hash, String data) {
        this.receptionRecordGUID = receptionRecordGUID;
        this.documentGUID = documentGUID;
        this.title = title;
        this.fileName = fileName;
        this.hash = hash;
        this.data = data;
    }
}
