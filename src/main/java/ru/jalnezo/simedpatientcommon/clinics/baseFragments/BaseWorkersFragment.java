/*
 * Base for screens that list a branch's workers: subclasses give the layout, set up views and
 * data, report when loading starts and stops, and build the adapter. The host activity must
 * implement OnChangeFragmentListener, which is used to swap fragments.
 */
package ru.jalnezo.simedpatientcommon.clinics.baseFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersViewModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

/** Reads the clinic, branch and doctor ids from the arguments, inflates the layout, then sets up its views and data. */
public abstract class BaseWorkersFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected int mClinicId;
    protected int mBranchId;
    protected int mDoctorId;
    /**
     * Not assigned in this class; subclasses set it before use.
     */
    protected WorkersViewModel vm;
    protected OnChangeFragmentListener mListener;

    public interface OnChangeFragmentListener {
        void ChangeFragment(Fragment fragment, String tag, boolean addToBackStack);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // OnChangeFragmentListener.
        mListener = (OnChangeFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set; a missing key reads as 0.
        Bundle args = requireArguments();
        mClinicId = args.getInt("mClinicId");
        mBranchId = args.getInt("mBranchId");
        mDoctorId = args.getInt("mDoctorId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs before initData, so data setup can rely on the views being ready.
        initUI(view);
        initData(view);
    }

    protected abstract int getLayoutId();

    protected abstract void initUI(View view);

    protected abstract void initData(View view);

    public abstract void onStartLoading();

    public abstract void onStopLoading(String message);

    protected abstract RecyclerView.Adapter getAdapter(List<WorkerDataModel> workers);
}
