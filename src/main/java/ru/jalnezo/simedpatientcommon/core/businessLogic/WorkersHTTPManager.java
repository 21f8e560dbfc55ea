/*
 * Sends the request for a clinic's workers to the server through one shared instance.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;

public class WorkersHTTPManager {
    private static WorkersHTTPManager instance;
    private final Context mContext;

    private WorkersHTTPManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It keeps the
     * application context rather than the caller's, because the static field outlives any
     * activity.
     */
    public static synchronized WorkersHTTPManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkersHTTPManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Asks the server for the workers of the clinic and branch (0: all branches). */
    public void StartHttpLoading(OnAsynchronousProcessingChangesListener<WorkerDataModel.WorkerListModel> listener, int clinicId, int branchId) {
        // The body is a map with the clinic id under medorgId and the branch id under branchId.
        Map<String, Integer> request = new HashMap<>();
        request.put("medorgId", clinicId);
        request.put("branchId", branchId);
        // The URL is the server_url resource with the get_workers resource appended, with no
        // separator added.
        String url = DataPathDefault.getServerUrl(mContext) + mContext.getString(R.string.get_workers);
        new HttpAsyncHelper<Map<String, Integer>, WorkerDataModel.WorkerListModel>(url, listener).post(request, WorkerDataModel.WorkerListModel.class);
    }
}
