/*
 * Shows one worker, read from the local database by the workerId argument, as its name above its
 * doctors' names. The clinic and branch ids are stored in the arguments alongside it.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.jalnezo.simedpatientcommon.adapters.WorkerRVAdapter;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

public class WorkerFragment extends Fragment {
    public static WorkerFragment newInstance(int workerId, int clinicId, int branchId) {
        WorkerFragment fragment = new WorkerFragment();
        Bundle args = new Bundle();
        args.putInt("workerId", workerId);
        args.putInt("mClinicId", clinicId);
        args.putInt("mBranchId", branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(requireContext());
        // setPadding takes pixels; setTextSize with a plain number takes sp.
        view.setPadding(32, 32, 32, 32);
        view.setTextSize(18);
        // findWorker matches on the primary key, so the loop runs at most once; with no match the
        // text stays empty. The query runs on the calling thread.
        for (WorkerDataModel worker : new DBHelper(requireContext()).findWorker(requireArguments().getInt("workerId"))) {
            view.setText(worker.name + "\n" + String.join(", ", WorkerRVAdapter.doctorNames(worker.doctors)));
        }
        return view;
    }
}
