/*
 * Holds a branch's workers, and the doctors derived from them, as LiveData for the UI. Repository
 * states are collected on a background coroutine: a network answer replaces the list and an error
 * posts an exception. Both end loading, which a load sets to true at its start. stateJob holds the
 * one running collection, and a new load cancels the previous one before starting its own.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository;

/**
 * Shows the branch's cached workers at once, then the server's list. The doctors are the distinct
 * specialties of the workers shown.
 */
public class WorkersViewModel extends AndroidViewModel {
    public final MutableLiveData<Integer> selectedDoctorIndex = new MutableLiveData<>();
    private final MutableLiveData<List<WorkerDataModel>> workers = new MutableLiveData<>();
    private final MutableLiveData<List<DoctorModel>> doctors = new MutableLiveData<>();
    private final MutableLiveData<Exception> exception = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<WorkerDataModel> selectedWorker = new MutableLiveData<>();
    private Job stateJob;
    private Integer loadedBranchId;
    private int clinicId;

    public WorkersViewModel(Application application) {
        super(application);
    }

    /**
     * Runs on the Default dispatcher, hence postValue. States other than PostHttp and Error are
     * ignored and leave loading as it is.
     */
    private void onState(WorkerRepository.State state) {
        if (state instanceof WorkerRepository.State.PostHttp) {
            setWorkers(((WorkerRepository.State.PostHttp) state).getWorkers());
            loading.postValue(false);
        } else if (state == WorkerRepository.State.Error.INSTANCE) {
            exception.postValue(new Exception("Workers are not loaded"));
            loading.postValue(false);
        }
    }

    private void setWorkers(List<WorkerDataModel> list) {
        // LinkedHashSet drops repeats by DoctorModel's equals and hashCode and keeps first-seen
        // order: workers with doctors [A, B] and [B, C] give [A, B, C].
        Set<DoctorModel> distinct = new LinkedHashSet<>();
        for (WorkerDataModel worker : list) {
            if (worker.doctors != null) distinct.addAll(worker.doctors);
        }
        workers.postValue(list);
        doctors.postValue(new ArrayList<>(distinct));
    }

    /**
     * Loads the branch's workers unless they were already loaded for this branch. Each load has its
     * own repository, so that its answer is seen even when it equals the previous one.
     */
    public void startHTTPLoadingIfNotExist(int branchId) {
        // The Integer is unboxed for the comparison. The id is stored before loading, so a second
        // call for the same branch returns at once.
        if (loadedBranchId != null && loadedBranchId == branchId) return;
        loadedBranchId = branchId;
        // setValue needs the main thread, so this method must be called from it.
        loading.setValue(true);
        WorkerRepository repository = new WorkerRepository(getApplication());
        setWorkers(repository.getWorker(branchId));
        // Cancels the collection of the previous load, so its states no longer reach this model.
        onCleared();
        stateJob = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                (scope, continuation) -> repository.getState().collect((state, c) -> {
                    onState(state);
                    return Unit.INSTANCE;
                }, continuation));
        repository.networkUpdateWorker(branchId);
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public LiveData<Exception> getException() {
        return exception;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<List<WorkerDataModel>> getWorkers() {
        return workers;
    }

    public LiveData<List<DoctorModel>> getDoctors() {
        return doctors;
    }

    public MutableLiveData<WorkerDataModel> getSelectedWorker() {
        return selectedWorker;
    }

    @Override
    protected void onCleared() {
        // Also called by the framework when the model is destroyed; the job is cancelled with a
        // null cause.
        if (stateJob != null) stateJob.cancel(null);
    }
}
