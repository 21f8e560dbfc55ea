package ru.jalnezo.simedpatientcommon;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepository;

public class StartAction {
    private final Context mContext;

    public StartAction(Context context) {
        mContext = context;
    }

    /** Refreshes the workers cache of all branches from the clinic's server. */
    public void startRepositoryLoader() {
        new WorkerRepository(mContext).networkUpdateWorker(0);
    }
}
