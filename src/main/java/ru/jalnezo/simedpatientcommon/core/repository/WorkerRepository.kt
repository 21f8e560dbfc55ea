/*
 * Keeps a local database of workers in step with the server and reports progress through a state
 * flow. On creation it reads the stored workers in the background and publishes them as First. The
 * public networkUpdateWorker starts an HTTP load. A successful answer goes to the private
 * overload, which prunes workers missing from the response, upserts the rest with their branch and
 * doctor links, and publishes PostHttp. A load error publishes Error. getWorker reads the database
 * directly on the caller's thread.
 */
package ru.jalnezo.simedpatientcommon.core.repository

import android.content.Context
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.WorkersHTTPManager
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

class WorkerRepository(private val mContext: Context) {
    /**
     * Starts as Empty. Because StateFlow skips values equal to the current one, a second PostHttp
     * with an equal list does not reach collectors again.
     */
    private val _stateWorker = MutableStateFlow<State>(State.Empty)
    val state = _stateWorker.asStateFlow()

    private var lastBranchId = 0
    internal val db: DBHelper = DBHelper(mContext)
    private val workersHTTPManager: WorkersHTTPManager = WorkersHTTPManager.getInstance(mContext)
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        scope.launch {
            val workers = db.getWorker()
            // With no stored workers the state stays Empty; an answer that came first is kept.
            if (!workers.isNullOrEmpty()) {
                _stateWorker.compareAndSet(State.Empty, State.First(workers))
            }
        }
    }

    /**
     * A branchId of 0 means all stored workers; any other value returns only the workers linked to
     * that branch.
     */
    fun getWorker(branchId: Int): List<WorkerDataModel> {
        return if (branchId == 0) {
            db.getWorker()
        } else {
            db.getWorkerBranchForBranch(branchId)
        }
    }

    /**
     * The clinic id is read again on every call. A null answer is ignored, so the state stays as
     * it was.
     */
    fun networkUpdateWorker(branchId: Int) {
        val onWorkersLoadingListener: OnAsynchronousProcessingChangesListener<WorkerDataModel.WorkerListModel> =
            object : OnAsynchronousProcessingChangesListener<WorkerDataModel.WorkerListModel> {

                override fun onPreExecute() {

                }

                override fun doInBackground() {

                }

                override fun onPostExecute(workers: WorkerDataModel.WorkerListModel?) {
                    if (workers == null) return
                    networkUpdateWorker(workers.workers, branchId)
                }

                override fun onCancelled() {

                }

                // emit suspends, so it is launched on the repository scope instead of being called
                // from the listener.
                override fun onError(ex: Exception) {
                    scope.launch { _stateWorker.emit(State.Error) }
                }
            }

        workersHTTPManager.StartHttpLoading(
            onWorkersLoadingListener, DataPathDefault.clinicIdLoadFromXml(mContext),
            branchId
        )
    }

    internal fun addUpdateAllWorkers(workers: List<WorkerDataModel>) {
        workers.forEach {
            addUpdateWorker(it)
        }
    }

    /**
     * Branch links are added for new and existing workers alike. The row is edited only when the
     * incoming worker differs from the first stored match, so an unchanged worker causes no edit.
     */
    private fun addUpdateWorker(worker: WorkerDataModel) {
        val workers = db.findWorker(worker.workerId)
        addWorkerBranch(worker.workerId, worker.branchIDs)
        if (workers.size > 0) {
            if (worker != workers[0]) db.editWorker(worker)
        } else
            db.addWorker(worker)
    }

    val TAG = "WorkerRepository"
    private fun updateWorkerDoctor(worker: WorkerDataModel){
        Log.d(TAG, worker.toString())
        val storedDoctors = db.getWorkerDoctor(worker.workerId)
        // The set drops doctors listed twice. Matching against storedDoctors depends on the doctor
        // items' equality.
        val workerDoctors = worker.doctors.toHashSet()

        workerDoctors.forEach {
            // remove returns true for doctors already stored, which are then left alone. Whatever
            // remains in storedDoctors afterwards is no longer listed and gets deleted.
            if(!(storedDoctors.remove(it))) {
                db.addWorkerDoctor(worker.workerId,it.id)
            }
        }
        storedDoctors.forEach{
            db.removeWorkerDoctor(worker.workerId,it.id)
        }
    }

    /**
     * Workers missing from the response are dropped. For a branch update only their link to that
     * branch goes, plus the worker row when no branch link is left. A branchId of 0 removes them
     * outright.
     */
    private fun networkUpdateWorker(workers: List<WorkerDataModel>, branchId: Int) {
        scope.launch(Dispatchers.IO) {
            // Example: stored workers 1, 2 and 3 with response ids {1, 2} means only worker 3 goes
            // through the removal steps below.
            val idSet = workers.map { item -> item.workerId }.toSet()
            db.getWorker().forEach {
                if (!idSet.contains(it.workerId)) {
                    if (branchId != 0) {
                        db.removeWorkerBranch(it.workerId, branchId)
                    }
                    if (db.findWorker(it.workerId).all { w -> w.branchIDs.isEmpty() } || branchId == 0) {
                        db.removeWorkerBranch(it.workerId)
                        db.removeWorker(it.workerId)
                    }
                }
            }
            Log.d(TAG,"UPDATE_WORKER")
            // The upsert runs after pruning, so every worker in the response keeps or regains its
            // branch links.
            addUpdateAllWorkers(workers)
            updateWorkerDoctors(workers)
        }
        // This runs in a separate coroutine and does not wait for the IO work above, so collectors
        // may see PostHttp before the database writes finish.
        scope.launch{
            _stateWorker.emit(State.PostHttp(workers))
        }

    }

    internal fun updateWorkerDoctors(workers: List<WorkerDataModel>){
        workers.forEach{
            updateWorkerDoctor(it)
        }
    }

    /**
     * Each branch id in the list is passed to the database as a separate link. The list that
     * onEach returns is not used.
     */
    private fun addWorkerBranch(workerId: Int, branch: List<Int>) {
        branch.onEach { db.addWorkerBranch(workerId, it) }
    }

    sealed class State {
        object Empty : State()
        data class First(val workers: List<WorkerDataModel>) : State()
        data class PostHttp(val workers: List<WorkerDataModel>) : State()
        object Error : State()
    }

}
