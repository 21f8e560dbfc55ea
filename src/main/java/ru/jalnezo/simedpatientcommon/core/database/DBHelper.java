/*
 * Keeps the app's local SQLite database: workers with their branch and doctor links, doctors,
 * clinics with their branches, patients, notifications, actions and reception documents. Worker
 * reads go through readWorkers, which runs the given query and then loads each worker's branch ids
 * and doctors, so every worker comes back complete. Row writes replace on conflict and link writes
 * ignore it, so writing the same data twice leaves one row. Cursors are closed by
 * try-with-resources, while the open database is left to SQLiteOpenHelper.
 */
package ru.jalnezo.simedpatientcommon.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "simed.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file and calls
     * onUpgrade when this one is higher.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** The app opens several helpers at once on a new database: a later onCreate finds the tables made. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS workers (id INTEGER PRIMARY KEY, name TEXT)");
        // The pair is the primary key, so each worker-branch link exists at most once;
        // addWorkerBranch relies on this to ignore repeats.
        db.execSQL("CREATE TABLE IF NOT EXISTS worker_branches (worker_id INTEGER, branch_id INTEGER, PRIMARY KEY (worker_id, branch_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS doctors (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS worker_doctors (worker_id INTEGER, doctor_id INTEGER, PRIMARY KEY (worker_id, doctor_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS clinics (id INTEGER PRIMARY KEY, name TEXT)");
        // A branch id is unique only within its clinic, because the key is the id and the clinic
        // id together.
        db.execSQL("CREATE TABLE IF NOT EXISTS branches (id INTEGER, clinic_id INTEGER, name TEXT, PRIMARY KEY (id, clinic_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS clinic_patients (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, medorg_id INTEGER, title TEXT, content TEXT, date TEXT, type TEXT, memorandum TEXT, object_type INTEGER, object_id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS actions (id INTEGER PRIMARY KEY AUTOINCREMENT, clinic_patient_id INTEGER, action_type TEXT, simple_action_type TEXT, guid TEXT, data TEXT, date TEXT, source TEXT, processed INTEGER, reception_guid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS reception_documents (id INTEGER PRIMARY KEY AUTOINCREMENT, reception_guid TEXT, document_guid TEXT, title TEXT, file_name TEXT, hash TEXT, data TEXT, document_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Turns each value into a string for use as selection arguments: args(12, 3) gives {"12",
     * "3"}, and no values give an empty array.
     */
    static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = String.valueOf(values[i]);
        return result;
    }

    /** Workers of the query (first column: the worker id), each with its branch ids and doctors. */
    private List<WorkerDataModel> readWorkers(String sql, String... selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        List<WorkerDataModel> workers = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                WorkerDataModel worker = new WorkerDataModel();
                // Callers' queries must select the id first and the name second.
                worker.workerId = c.getInt(0);
                worker.name = c.getString(1);
                // A second query runs for each worker while the outer cursor is open, so n workers
                // cost 2n + 1 queries, which is 7 for 3 workers. Branch ids come out in ascending
                // order.
                try (Cursor b = db.rawQuery("SELECT branch_id FROM worker_branches WHERE worker_id = ? ORDER BY branch_id", args(worker.workerId))) {
                    while (b.moveToNext()) worker.branchIDs.add(b.getInt(0));
                }
                worker.doctors = getWorkerDoctor(worker.workerId);
                workers.add(worker);
            }
        }
        return workers;
    }

    public List<WorkerDataModel> getWorker() {
        return readWorkers("SELECT id, name FROM workers");
    }

    public List<WorkerDataModel> getWorkerBranchForBranch(int branchId) {
        // Returns only workers linked to the branch; the link key keeps any worker from appearing
        // twice.
        return readWorkers("SELECT w.id, w.name FROM workers w JOIN worker_branches b ON b.worker_id = w.id WHERE b.branch_id = ?", args(branchId));
    }

    public List<WorkerDataModel> findWorker(int workerId) {
        // id is the primary key, so the list holds one worker or none.
        return readWorkers("SELECT id, name FROM workers WHERE id = ?", args(workerId));
    }

    /** Writes the worker's row and the names of its doctors. */
    public void addWorker(WorkerDataModel worker) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", worker.workerId);
        values.put("name", worker.name);
        // REPLACE overwrites an existing row with the same id, so a changed name is kept.
        db.insertWithOnConflict("workers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // worker.doctors must not be null. Doctor rows are keyed by id and shared, so the name
        // last written for an id wins.
        for (DoctorModel doctor : worker.doctors) {
            ContentValues d = new ContentValues();
            d.put("id", doctor.id);
            d.put("name", doctor.name);
            db.insertWithOnConflict("doctors", null, d, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Rewrites the worker's row, its doctors' names and its branch links. */
    public void editWorker(WorkerDataModel worker) {
        addWorker(worker);
        // All links are cleared and rebuilt, so they end up exactly matching branchIDs: stored {1,
        // 2} with branchIDs [2, 3] gives {2, 3}.
        removeWorkerBranch(worker.workerId);
        for (int branchId : worker.branchIDs) addWorkerBranch(worker.workerId, branchId);
    }

    public void removeWorker(int workerId) {
        // Doctor rows stay, since other workers may link to them; only this worker's doctor links
        // are removed.
        getWritableDatabase().delete("workers", "id = ?", args(workerId));
        getWritableDatabase().delete("worker_doctors", "worker_id = ?", args(workerId));
    }

    public void addWorkerBranch(int workerId, int branchId) {
        ContentValues values = new ContentValues();
        values.put("worker_id", workerId);
        values.put("branch_id", branchId);
        // IGNORE leaves an existing pair in place, so adding it again changes nothing.
        getWritableDatabase().insertWithOnConflict("worker_branches", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Removes one link; the overload below removes all of the worker's branch links.
     */
    public void removeWorkerBranch(int workerId, int branchId) {
        getWritableDatabase().delete("worker_branches", "worker_id = ? AND branch_id = ?", args(workerId, branchId));
    }

    public void removeWorkerBranch(int workerId) {
        getWritableDatabase().delete("worker_branches", "worker_id = ?", args(workerId));
    }

    public List<DoctorModel> getWorkerDoctor(int workerId) {
        List<DoctorModel> doctors = new ArrayList<>();
        // The join drops links whose doctor row is missing, and doctors come ordered by id.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT d.id, d.name FROM worker_doctors w JOIN doctors d ON d.id = w.doctor_id WHERE w.worker_id = ? ORDER BY d.id", args(workerId))) {
            while (c.moveToNext()) {
                DoctorModel doctor = new DoctorModel();
                doctor.id = c.getInt(0);
                doctor.name = c.getString(1);
                doctors.add(doctor);
            }
        }
        return doctors;
    }

    public void addWorkerDoctor(int workerId, int doctorId) {
        ContentValues values = new ContentValues();
        values.put("worker_id", workerId);
        values.put("doctor_id", doctorId);
        // Linking a doctor that is already linked changes nothing.
        getWritableDatabase().insertWithOnConflict("worker_doctors", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeWorkerDoctor(int workerId, int doctorId) {
        getWritableDatabase().delete("worker_doctors", "worker_id = ? AND doctor_id = ?", args(workerId, doctorId));
    }

    /** The n-th clinic stored locally with its branches, or null. */
    public ClinicDataModel readLocalClinic(int n) {
        SQLiteDatabase db = getReadableDatabase();
        // OFFSET is zero-based over rowid order: n = 0 gives the first stored clinic and n = 2 the
        // third, while n past the end returns null.
        try (Cursor c = db.rawQuery("SELECT id, name FROM clinics ORDER BY rowid LIMIT 1 OFFSET ?", args(n))) {
            if (!c.moveToFirst()) return null;
            ClinicDataModel clinic = new ClinicDataModel();
            clinic.id = c.getInt(0);
            clinic.name = c.getString(1);
            // Branches are matched by clinic id only, in no set order.
            try (Cursor b = db.rawQuery("SELECT id, name FROM branches WHERE clinic_id = ?", args(clinic.id))) {
                while (b.moveToNext()) {
                    BranchDataModel branch = new BranchDataModel();
                    branch.id = b.getInt(0);
                    branch.name = b.getString(1);
                    clinic.branches.add(branch);
                }
            }
            return clinic;
        }
    }

    public Clinic_PatientDataModel ReadClinic_Patient(int id) {
        // Returns the first match by primary key, or null when there is none.
        List<Clinic_PatientDataModel> patients = readClinic_Patients("SELECT id, name FROM clinic_patients WHERE id = ?", args(id));
        return patients.isEmpty() ? null : patients.get(0);
    }

    public List<Clinic_PatientDataModel> readClinic_Patients() {
        return readClinic_Patients("SELECT id, name FROM clinic_patients ORDER BY name");
    }

    /**
     * Queries must select the id first and the name second.
     */
    private List<Clinic_PatientDataModel> readClinic_Patients(String sql, String... selectionArgs) {
        List<Clinic_PatientDataModel> patients = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                Clinic_PatientDataModel patient = new Clinic_PatientDataModel();
                patient.Id = c.getInt(0);
                patient.name = c.getString(1);
                patients.add(patient);
            }
        }
        return patients;
    }

    /** Stores the notification and returns its row id. */
    public long AddNotification(NotificationApp notification) {
        ContentValues values = new ContentValues();
        values.put("medorg_id", notification.medorgId);
        values.put("title", notification.title);
        values.put("content", notification.content);
        values.put("date", notification.date);
        // The type is stored by enum name, so it must not be null; insert returns -1 when the row
        // cannot be written.
        values.put("type", notification.type.name());
        values.put("memorandum", notification.memorandumValue);
        values.put("object_type", notification.objectType);
        values.put("object_id", notification.objectId);
        return getWritableDatabase().insert("notifications", null, values);
    }
}
