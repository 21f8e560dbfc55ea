/*
 * Lists the doctor names of the worker selected in the activity's shared ReceptionRecordViewModel
 * as a plain text list. newInstance stores the clinic id under mClinicId, the same key
 * BaseWorkersFragment reads.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ru.jalnezo.simedpatientcommon.adapters.WorkerRVAdapter;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.ReceptionRecordViewModel;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkersHTTPLoader;

public class DoctorSelectionFragment extends Fragment {
    public static DoctorSelectionFragment newInstance(int clinicId) {
        DoctorSelectionFragment fragment = new DoctorSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("mClinicId", clinicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the current value once instead of observing it, so a worker chosen after the view
        // is made does not change the list. With no worker selected, the list is empty.
        WorkersHTTPLoader.WORKER worker = new ViewModelProvider(requireActivity()).get(ReceptionRecordViewModel.class).getSelectedWorker().getValue();
        ListView view = new ListView(requireContext());
        view.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, WorkerRVAdapter.doctorNames(worker == null ? null : worker.doctors)));
        return view;
    }
}
