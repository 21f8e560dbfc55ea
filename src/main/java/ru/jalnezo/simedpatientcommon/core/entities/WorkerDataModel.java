/*
 * Holds a worker with its branch ids and doctor entries and compares workers by value. equals and
 * hashCode use the same four fields, so lists of workers can be compared as a whole.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkerDataModel {
    public int workerId;
    public String name;
    public List<Integer> branchIDs = new ArrayList<>();
    public List<DoctorModel> doctors = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WorkerDataModel)) return false;
        WorkerDataModel w = (WorkerDataModel) o;
        // List equality depends on order, so the same branch ids in another order make two workers
        // unequal; doctors compare through DoctorModel.equals.
        return workerId == w.workerId && Objects.equals(name, w.name) && Objects.equals(branchIDs, w.branchIDs) && Objects.equals(doctors, w.doctors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(workerId, name, branchIDs, doctors);
    }

    /** The server's answer to the workers request. */
    public static class WorkerListModel {
        /**
         * Starts as an empty list, so a newly built object never holds null here.
         */
        public List<WorkerDataModel> workers = new ArrayList<>();
    }
}
