/*
 * Holds WORKER, a plain worker record of id, name and doctors, used by the reception-record
 * screens.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;

public class WorkersHTTPLoader {
    public static class WORKER {
        public int id;
        public String name;
        public List<DoctorModel> doctors;
    }
}
