/*
 * Holds one action as plain public fields, all set at once by the constructor, whose parameters
 * follow the field order.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;

/** An action exchanged with the server, stored under its GUID. */
public class ActionEntity {
    public int id;
    public int clinicPatientId;
    public PatientActionType actionType;
    public PatientSimpleActionType simpleActionType;
    public String guid;
    public String data;
    public String date;
    /**
     * Holds a direction string such as "Out" when the action is written and "In" once a response
     * has been handled, as the action tests read it back.
     */
    public String source;
    public boolean processed;
    /**
     * Ties the action to a reception record by its GUID.
     */
    public String receptionGUID;

    public ActionEntity(int id, int clinicPatientId, PatientActionType actionType, PatientSimpleActionType simpleActionType, String guid, String data, String date, String source, boolean processed, String receptionGUID) {
        this.id = id;
        this.clinicPatientId = clinicPatientId;
        this.actionType = actionType;
        this.simpleActionType = simpleActionType;
        this.guid = guid;
        this.data = data;
        this.date = date;
        this.source = source;
        this.processed = processed;
        this.receptionGUID = receptionGUID;
    }
}
