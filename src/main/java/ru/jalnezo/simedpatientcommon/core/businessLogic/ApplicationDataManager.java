/*
 * Gives access to locally stored clinics through ClinicManager, which reads them from DBHelper.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;

public class ApplicationDataManager {
    private final ClinicManager clinicManager;

    private ApplicationDataManager(Context context) {
        clinicManager = new ClinicManager(new DBHelper(context));
    }

    public static ApplicationDataManager getInstance(Context context) {
        // Builds a new manager on every call, each with its own DBHelper, so instances share no
        // state apart from the database file.
        return new ApplicationDataManager(context);
    }

    public ClinicManager getClinicManager() {
        return clinicManager;
    }

    public static class ClinicManager {
        private final DBHelper db;

        /**
         * Package-private, so code outside the package gets a ClinicManager through
         * ApplicationDataManager.
         */
        ClinicManager(DBHelper db) {
            this.db = db;
        }

        /** The n-th clinic stored locally, or null. */
        public ClinicDataModel getLocalClinicNum(int n) {
            return db.readLocalClinic(n);
        }
    }
}
