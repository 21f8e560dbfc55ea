/*
 * Binds a list of workers to RecyclerView rows, each showing the name and its doctors' names
 * joined by commas. ListAdapter diffs each submitted list by worker id and model equality, so only
 * changed rows are rebound. Row clicks, the info button and the record button each go to a
 * separately set listener, and a click with no listener set does nothing.
 */
package ru.jalnezo.simedpatientcommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.DoctorModel;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

/** A row a worker: the name, the specialties, an info and a record button. */
public class WorkerRVAdapter extends ListAdapter<WorkerDataModel, WorkerRVAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnWorkerReceptionRecordClickListener onRecordClickListener;
    private OnWorkerInfoClickListener onInfoClickListener;

    public WorkerRVAdapter(Context context, int doctorId) {
        // Two items are the same worker when their workerId matches; WorkerDataModel.equals then
        // decides whether a kept row must be rebound.
        super(new DiffUtil.ItemCallback<WorkerDataModel>() {
            @Override
            public boolean areItemsTheSame(WorkerDataModel oldItem, WorkerDataModel newItem) {
                return oldItem.workerId == newItem.workerId;
            }

            @Override
            public boolean areContentsTheSame(WorkerDataModel oldItem, WorkerDataModel newItem) {
                return oldItem.equals(newItem);
            }
        });
        inflater = LayoutInflater.from(context);
    }

    /**
     * Collects names in the list's order; a null list gives an empty list, so a worker with no
     * doctors shows an empty line. Example: doctors named A and B join to "A, B".
     */
    public static List<String> doctorNames(List<DoctorModel> doctors) {
        List<String> names = new ArrayList<>();
        if (doctors != null) {
            for (DoctorModel doctor : doctors) names.add(doctor.name);
        }
        return names;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnWorkerReceptionRecordClickListener(OnWorkerReceptionRecordClickListener listener) {
        onRecordClickListener = listener;
    }

    public void setOnWorkerInfoClickListener(OnWorkerInfoClickListener listener) {
        onInfoClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_worker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WorkerDataModel worker = getItem(position);
        holder.name.setText(worker.name);
        holder.doctors.setText(String.join(", ", doctorNames(worker.doctors)));
        // Listeners are set again on each bind so the captured worker matches the row now shown.
        // They are checked for null only at click time, so a listener set later still works. The
        // position is read at click time, the worker id goes in the id argument, and the
        // AdapterView argument is null.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), worker.workerId);
        });
        // The info and record buttons are looked up on every bind, unlike the two text views kept
        // in ViewHolder.
        holder.itemView.findViewById(R.id.worker_info).setOnClickListener(v -> {
            if (onInfoClickListener != null) onInfoClickListener.onInfoClick(worker);
        });
        holder.itemView.findViewById(R.id.worker_record).setOnClickListener(v -> {
            if (onRecordClickListener != null) onRecordClickListener.onRecordClick(worker);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView doctors;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.worker_name);
            doctors = itemView.findViewById(R.id.worker_doctors);
        }
    }

    public interface OnWorkerReceptionRecordClickListener {
        void onRecordClick(WorkerDataModel worker);
    }

    public interface OnWorkerInfoClickListener {
        void onInfoClick(WorkerDataModel worker);
    }
}
