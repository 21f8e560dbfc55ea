/*
 * Shows a list of workers that can be narrowed to one medical specialty with a spinner, and starts
 * a detail view or appointment booking from a row. Its data lives in a WorkersViewModel scoped to
 * the activity. initUI must run before initData, because initUI obtains that model and the views
 * that initData uses to start the HTTP load and to observe the loading flag, the error, the worker
 * list, the doctor list and the selected spinner index. The spinner's entries are rebuilt whenever
 * doctors arrive, and a preset doctor id is turned into a spinner position through the shared
 * index. A record click fills a separate ReceptionRecordViewModel before the booking flow
 * continues.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.ToastMaster;
import ru.jalnezo.simedpatientcommon.adapters.WorkerRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseWorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerMapper;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager;
import ru.jalnezo.simedpatientcommon.core.entities.BranchDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.ClinicDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.profile.newProfile.NextFragment;
import ru.jalnezo.simedpatientcommon.profile.newProfile.SelectUserFragment;
import ru.jalnezo.simedpatientcommon.quicklyIntent.PhoneCallArgument;

public class WorkersFragment extends BaseWorkersFragment implements PhoneCallArgument, WorkerRVAdapter.OnWorkerReceptionRecordClickListener, WorkerRVAdapter.OnWorkerInfoClickListener {
    public static final String TAG = "WorkersFragment";
    /**
     * Label of the spinner's first entry, meaning no filter; doctorFilter always puts it first,
     * and onItemSelected recognizes it by position 0 together with string equality.
     */
    private final String ALL_DOCTORS = "Все специальности";

    // View
    private ProgressBar mPb;
    private NestedScrollView mNestedSV;
    private RecyclerView mRvWorkers;
    private TextView mTvBranchName;
    private Spinner mSpinner;
    private ImageView mIvBranchIcon;


    // Data
    private WorkerRVAdapter workerRVAdapter;
    /**
     * Workers currently shown: either the model's full list or the subset that matches the
     * selected doctor.
     */
    private List<WorkerDataModel> mWorkers;


    public WorkersFragment() {
    }

    /**
     * Stores the arguments under keys spelled like the fields; this variant leaves out the doctor
     * id key.
     */
    public static WorkersFragment newInstance(int clinicId, int branchId) {
        WorkersFragment fragment = new WorkersFragment();
        Bundle args = new Bundle();
        args.putInt("mClinicId", clinicId);
        args.putInt("mBranchId", branchId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same arguments as the two-argument variant, plus a doctor id.
     */
    public static WorkersFragment newInstance(int clinicId, int branchId, int doctorId) {
        WorkersFragment fragment = new WorkersFragment();
        Bundle args = new Bundle();
        args.putInt("mClinicId", clinicId);
        args.putInt("mBranchId", branchId);
        args.putInt("mDoctorId", doctorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation is the clinic id replaced by the one stored through
        // DataPathDefault; after a state restore this code leaves it unchanged.
        if (savedInstanceState == null) {
            mClinicId = DataPathDefault.clinicIdLoadFromXml(requireContext());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workers;
    }

    @Override
    protected void initUI(View view) {
        mPb = view.findViewById(R.id.andromeda_workers_pb);
        mRvWorkers = view.findViewById(R.id.andromeda_workers_rv_workers);
        // This manager only supplies the orientation for the divider; the list itself gets the
        // separate vertical manager created below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mRvWorkers.getContext(), linearLayoutManager.getOrientation());
        mRvWorkers.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        mRvWorkers.setLayoutManager(llm);
        // Turns off the list's own nested scrolling, so scroll gestures are left to a scrolling
        // parent.
        mRvWorkers.setNestedScrollingEnabled(false);
        mTvBranchName = view.findViewById(R.id.andromeda_workers_tv_branch_name);

        mSpinner = view.findViewById(R.id.andromeda_workers_sp_doctors);
        mIvBranchIcon = view.findViewById(R.id.andromeda_workers_tv_branch_icon);
        // Scoped to the activity, so the loaded workers, doctors and selected index outlive this
        // fragment's view and are shared with other fragments of the same activity.
        vm = new ViewModelProvider(requireActivity()).get(WorkersViewModel.class);
        // Resets the stored spinner index to the "all" entry each time the view is built;
        // postValue delivers the 0 later on the main thread, not at once.
        vm.selectedDoctorIndex.postValue(0);
        // A branch id of 0 hides both the branch icon and the branch name.
        if (mBranchId == 0) {
            mIvBranchIcon.setVisibility(View.GONE);
            mTvBranchName.setVisibility(View.GONE);
        } else {
            mIvBranchIcon.setVisibility(View.VISIBLE);
            mTvBranchName.setVisibility(View.VISIBLE);
        }
        mNestedSV = view.findViewById(R.id.nestedscrollview);
    }

    @Override
    protected void initData(View view) {
        // The branch name is looked up in the first locally stored clinic (index 0), not by
        // mClinicId; if either lookup returns null, no name is set.
        ClinicDataModel clinic = ApplicationDataManager.getInstance(view.getContext()).getClinicManager().getLocalClinicNum(0);

        Log.d(TAG, "StartHttp");
        vm.startHTTPLoadingIfNotExist(mBranchId);
        if (clinic != null) {
            BranchDataModel branch = clinic.getLocalBranchAt(mBranchId);
            if (branch != null) {
                mTvBranchName.setText(branch.name);
            }
        }
        vm.setClinicId(mClinicId);


        // Until doctors arrive, the spinner holds only the "all" entry, so position 0 means
        // unfiltered.
        List<String> doctorList = new ArrayList<>();
        doctorList.add(ALL_DOCTORS);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, doctorList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(arrayAdapter);
        initRVAdapter();


        // Any non-null error shows the list again and raises a connection-error toast.
        vm.getException().observe(getViewLifecycleOwner(), e -> {
            if (e != null)
                onStopLoading("Ошибка загрузки списка врачей. Проверьте подключение к интернету");
        });
        vm.isLoading().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                onStartLoading();
            } else {
                // An empty message makes onStopLoading skip the toast.
                onStopLoading("");
            }
        });
        // Each new worker list is shown in full, whatever the spinner holds, and then the list
        // scrolls back to the previously selected worker.
        vm.getWorkers().observe(getViewLifecycleOwner(), workerDataModels -> {
            Log.i(TAG, "getWorkers");
            mWorkers = workerDataModels;
            workerRVAdapter.submitList(workerDataModels);
            restoreState();
        });

        // Setting the new adapter moves the spinner back to position 0, and the two calls after it
        // restore a selection. updateSelectedDoctorIndexAtPredefinedDoctorId only posts an index,
        // which reaches the spinner later through the selectedDoctorIndex observer.
        // restoreDoctorSelection at once reapplies an index above 0 that is already stored.
        vm.getDoctors().observe(getViewLifecycleOwner(), doctorModels -> {

            List<String> doctorNames = doctorFilter(doctorModels);
            ArrayAdapter doctorsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, doctorNames);
            doctorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(doctorsAdapter);
            updateSelectedDoctorIndexAtPredefinedDoctorId();
            restoreDoctorSelection();
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 holding the "all" label brings back the model's full list.
                if (i == 0 && adapterView.getItemAtPosition(i).equals(ALL_DOCTORS)) {
                    mWorkers = vm.getWorkers().getValue();
                    workerRVAdapter.submitList(mWorkers);
                } else {
                    String selectedValue = (String) adapterView.getItemAtPosition(i);
                    // Finds the doctor by the name shown in the spinner; with duplicate names the
                    // last match wins, and an unknown name leaves the current list unchanged.
                    DoctorModel selectedDoctor = null;
                    for (DoctorModel d : vm.getDoctors().getValue()) {
                        if (Objects.equals(d.name, selectedValue)) {
                            selectedDoctor = d;
                        }
                    }
                    if (selectedDoctor == null || !selectedDoctor.name.equals(selectedValue)) return;
                    // Keeps each worker that has a doctor entry with the selected id. Example: for
                    // doctor id 5, worker A with ids [5] and worker B with [7] leave only A; a
                    // worker listing id 5 twice would be added twice.
                    mWorkers = new ArrayList<>();

                    List<WorkerDataModel> vmWorkers = vm.getWorkers().getValue();
                    for (WorkerDataModel worker : vmWorkers) {
                        if (worker.doctors != null) {
                            for (DoctorModel workerDoctor : worker.doctors) {
                                Log.i("WorkesSelect", workerDoctor.name + " " + workerDoctor.id);
                                if (workerDoctor.id == selectedDoctor.id) {
                                    mWorkers.add(worker);
                                }
                            }
                        }

                    }
                    workerRVAdapter.submitList(mWorkers);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Moves the spinner only when the index differs from the current one and fits the current
        // entries. Example: index 3 arriving while the spinner holds only the "all" entry (count
        // 1) is ignored here.
        vm.selectedDoctorIndex.observe(getViewLifecycleOwner(), integer -> {
            Log.d(TAG, "changeDoctorIndex " + integer);
            if (mSpinner.getSelectedItemPosition() != integer) {
                if (mSpinner.getCount() > integer) mSpinner.setSelection(integer);
            }
        });


    }

    /**
     * Builds the spinner entries: the "all" label at position 0, then every doctor name sorted,
     * with duplicates kept. Example: names "b", "A", "c" give [all, "A", "b", "c"], so doctor
     * positions start at 1.
     */
    private List<String> doctorFilter(List<DoctorModel> doctorModels) {
        Log.i(TAG, "getDoctors size = " + doctorModels.size());
        List<String> doctorList = new ArrayList<>();
        doctorList.add(ALL_DOCTORS);
        ArrayList<String> forSort = new ArrayList<>();
        for (DoctorModel doctor : doctorModels) {

            forSort.add(doctor.name);
        }
        Collections.sort(forSort, String.CASE_INSENSITIVE_ORDER); //сортировка без учета регистра
        doctorList.addAll(forSort);
        return doctorList;
    }

    private void restoreState() {
        scrollToSelectedWorker();
    }

    /**
     * Acts only when no index above 0 is stored and a doctor id above 0 was preset. It finds the
     * doctor with that id, rebuilds the sorted entries and takes the first position holding that
     * doctor's name. Example: doctors {9, "Surgeon"} and {4, "Dentist"} with id 4 give [all,
     * "Dentist", "Surgeon"], so index 1 is posted. If the id is absent or no doctors are loaded, 0
     * is posted.
     */
    private void updateSelectedDoctorIndexAtPredefinedDoctorId() {
        int selectedDoctorIndex = 0;
        Log.d(TAG, "prefer di = " + mDoctorId);
        if (vm != null && (vm.selectedDoctorIndex.getValue() == null || vm.selectedDoctorIndex.getValue() <= 0) && mDoctorId > 0) {
            if (vm.getDoctors().getValue() != null)
                for (int i = 0; i < vm.getDoctors().getValue().size(); i++) {
                    if (vm.getDoctors().getValue().get(i).id == mDoctorId) {
                        List<String> l = doctorFilter(vm.getDoctors().getValue());
                        for (int j = 0; j < l.size(); j++) {
                            if (l.get(j).equals(vm.getDoctors().getValue().get(i).name)) {
                                selectedDoctorIndex = j;
                                break;
                            }
                        }
                        break;
                    }
                }
            vm.selectedDoctorIndex.postValue(selectedDoctorIndex);
            Log.d(TAG, "selectDictor " + selectedDoctorIndex);
        }

    }


    /**
     * Applies a stored index above 0 to the newly set adapter at once; an index of 0 needs
     * nothing, because a new adapter already starts there.
     */
    private void restoreDoctorSelection() {
        Log.d(TAG, "restore " + vm.selectedDoctorIndex.getValue());
        if (vm != null && vm.selectedDoctorIndex != null && vm.selectedDoctorIndex.getValue() != null && vm.selectedDoctorIndex.getValue() > 0) {
            mSpinner.setSelection(vm.selectedDoctorIndex.getValue());
            Log.d(TAG, "select dt index = " + vm.selectedDoctorIndex.getValue());
        }
    }

    /**
     * Finds the selected worker's position by id in the model's unfiltered list. Example: id 12 in
     * workers with ids [3, 12, 8] gives index 1. If the id is absent, the index ends equal to the
     * list size, and the scroll happens only when the adapter holds more items than that index.
     */
    private void scrollToSelectedWorker() {

        if (vm == null || vm.getSelectedWorker() == null || vm.getSelectedWorker().getValue() == null || vm.getWorkers().getValue() == null)
            return;
        int selectedWorkerId = vm.getSelectedWorker().getValue().workerId;
        int index = 0;
        for (WorkerDataModel worker : vm.getWorkers().getValue()) {
            if (worker.workerId == selectedWorkerId) {
                break;
            }
            index++;
        }
        if (mRvWorkers.getAdapter() != null && mRvWorkers.getAdapter().getItemCount() > index) {
            mRvWorkers.getLayoutManager().scrollToPosition(index);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        if (mWorkers != null && mWorkers.size() > position) {

        }

    }


    /**
     * When this runs from initData, initUI has already set vm, so the adapter receives mDoctorId.
     * The adapter reports row, record and info clicks to this fragment.
     */
    public void initRVAdapter() {
        if (vm != null)
            workerRVAdapter = new WorkerRVAdapter(requireContext(), mDoctorId);
        else
            workerRVAdapter = new WorkerRVAdapter(requireContext(), 0);


        mRvWorkers.setAdapter(workerRVAdapter);
        // Keeps up to 20 detached row views of view type 0 for reuse.
        mRvWorkers.getRecycledViewPool().setMaxRecycledViews(0, 20);
        workerRVAdapter.setOnItemClickListener(this);
        workerRVAdapter.setOnWorkerReceptionRecordClickListener(this);
        workerRVAdapter.setOnWorkerInfoClickListener(this);
    }

    @Override
    public void onStartLoading() {
        // While loading, the list is hidden and only the progress bar shows.
        mRvWorkers.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStopLoading(String message) {
        mRvWorkers.setVisibility(View.VISIBLE);
        mPb.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message))
            ToastMaster.Message(getContext(), message);
    }

    @Override
    protected RecyclerView.Adapter getAdapter(List<WorkerDataModel> workers) {
        WorkerRVAdapter workerRVAdapter;
        if (vm != null)
            workerRVAdapter = new WorkerRVAdapter(getContext(), mDoctorId);
        else
            workerRVAdapter = new WorkerRVAdapter(getContext(), 0);
        workerRVAdapter.setOnItemClickListener(this);
        workerRVAdapter.setOnWorkerReceptionRecordClickListener(this);
        return workerRVAdapter;
    }

    /**
     * Callback for loading a single worker. A null result, a cancellation and an error all end in
     * the same toast, while a loaded worker becomes the selected worker of the activity-scoped
     * ReceptionRecordViewModel.
     */
    OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER> onAsynchronousProcessingChangesListener = new OnAsynchronousProcessingChangesListener<WorkersHTTPLoader.WORKER>() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void doInBackground() {

        }

        @Override
        public void onPostExecute(WorkersHTTPLoader.WORKER result) {
            if (result == null) {
                ToastMaster.Message(getContext(), "Не загружен список врачей. Проверьте подключение к интернету");
            } else {
                ReceptionRecordViewModel rrvm = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
                rrvm.setSelectedWorker(result);
            }
        }


        @Override
        public void onCancelled() {
            onPostExecute(null);
        }

        @Override
        public void onError(Exception ex) {
            onPostExecute(null);
        }
    };


    @Override
    public void onInfoClick(WorkerDataModel worker) {
        // Storing the worker lets scrollToSelectedWorker return to its row when the list is shown
        // again.
        vm.getSelectedWorker().postValue(worker);
        WorkerFragment fragment = WorkerFragment.newInstance(worker.workerId, mClinicId, mBranchId);
        mListener.ChangeFragment(fragment, TAG, true);
    }

    @Override
    public void onRecordClick(WorkerDataModel worker) {
        // Collects the starting values for the booking flow: clinic, worker, branch, preset doctor
        // id, and the ids of all doctor entries the worker has.
        ReceptionRecordViewModel.PredefinedValues pv = new ReceptionRecordViewModel.PredefinedValues();
        pv.medorgId = mClinicId;
        pv.workerId = worker.workerId;
        pv.branchId = mBranchId;
        pv.workerDoctors.clear();
        pv.doctorId = mDoctorId;
        if (worker.doctors != null)
            for (DoctorModel doctor : worker.doctors) {
                pv.workerDoctors.add(doctor.id);
            }

        // The worker is recorded in two models: in this screen's model for scrolling back, and in
        // the booking model in its mapped HTTP form, after init has run.
        vm.getSelectedWorker().postValue(worker);
        ReceptionRecordViewModel rvVm = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class);
        rvVm.init();
        rvVm.setPredefinedValues(pv);
        rvVm.setSelectedWorker(WorkerMapper.INSTANCE.modelToHttp(worker));
        // The user-choice dialog is shown first; opening DoctorSelectionFragment for this clinic
        // is handed to it as the next step rather than done here.
        SelectUserFragment selectUserFragment = new SelectUserFragment();
        selectUserFragment.setNextFragment(new NextFragment() {
            @Override
            public void startNextFragment() {
                mListener.ChangeFragment(DoctorSelectionFragment.newInstance(mClinicId),TAG,true);
            }
        });
        selectUserFragment.show(requireActivity().getSupportFragmentManager(),TAG);

    }

    /**
     * Supplies the current branch and clinic ids for PhoneCallArgument.
     */
    @Override
    public int getBranch() {

        return mBranchId;
    }

    @Override
    public int getClinic() {
        return mClinicId;
    }

}
