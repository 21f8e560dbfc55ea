/*
 * Reads, writes and deletes rows of the actions table through a DBHelper, mapping them to
 * ActionEntity. Action types are stored by enum name and turned back with valueOf, so a stored
 * name must match a current constant.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;

public class ActionsDBHelper {
    private final DBHelper db;

    public ActionsDBHelper(DBHelper db) {
        this.db = db;
    }

    public ActionsDBHelper(Context context) {
        this(new DBHelper(context));
    }

    public List<ActionEntity> readActionsAt(String guid) {
        List<ActionEntity> actions = new ArrayList<>();
        // Columns are read by position, so the select list must stay in the order of the
        // ActionEntity constructor's arguments.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT id, clinic_patient_id, action_type, simple_action_type, guid, data, date, source, processed, reception_guid FROM actions WHERE guid = ?", DBHelper.args(guid))) {
            while (c.moveToNext()) {
                // valueOf throws if a stored type name no longer matches a constant. processed
                // reads as true for any non-zero integer.
                actions.add(new ActionEntity(c.getInt(0), c.getInt(1), PatientActionType.valueOf(c.getString(2)), PatientSimpleActionType.valueOf(c.getString(3)),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8) != 0, c.getString(9)));
            }
        }
        return actions;
    }

    /**
     * The id is left out so that AUTOINCREMENT assigns it. actionType and simpleActionType must
     * not be null, since name() is called on them.
     */
    public void writeAction(ActionEntity action) {
        ContentValues values = new ContentValues();
        values.put("clinic_patient_id", action.clinicPatientId);
        values.put("action_type", action.actionType.name());
        values.put("simple_action_type", action.simpleActionType.name());
        values.put("guid", action.guid);
        values.put("data", action.data);
        values.put("date", action.date);
        values.put("source", action.source);
        values.put("processed", action.processed);
        values.put("reception_guid", action.receptionGUID);
        db.getWritableDatabase().insert("actions", null, values);
    }

    public void deleteActionsAtGUID(String guid) {
        // Deletes every action with this guid.
        db.getWritableDatabase().delete("actions", "guid = ?", DBHelper.args(guid));
    }
}
