/*
 * Keeps the worker chosen for a record as LiveData, along with the preset ids. Fragments share it
 * through the activity-scoped ViewModelProvider, and init clears both so that a new record starts
 * empty.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;

/** What a reception record being made holds. */
public class ReceptionRecordViewModel extends ViewModel {
    private final MutableLiveData<WorkersHTTPLoader.WORKER> selectedWorker = new MutableLiveData<>();
    private PredefinedValues predefinedValues;

    public static class PredefinedValues {
        public int medorgId;
        public int workerId;
        public int branchId;
        public int doctorId;
        /**
         * Starts as an empty list, not null.
         */
        public List<Integer> workerDoctors = new ArrayList<>();
    }

    public void init() {
        // Resets the preset values and the selected worker together; setValue requires the main
        // thread.
        predefinedValues = null;
        selectedWorker.setValue(null);
    }

    public void setPredefinedValues(PredefinedValues values) {
        predefinedValues = values;
    }

    public void setSelectedWorker(WorkersHTTPLoader.WORKER worker) {
        selectedWorker.setValue(worker);
    }

    public LiveData<WorkersHTTPLoader.WORKER> getSelectedWorker() {
        return selectedWorker;
    }
}
