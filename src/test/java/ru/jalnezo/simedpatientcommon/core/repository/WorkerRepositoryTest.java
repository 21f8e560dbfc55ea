/*
 * Tests WorkerRepository against ClinicServer on the loopback port, which setUp seeds with two
 * workers for clinic 1. synced() builds a repository and calls networkUpdateWorker(0). It then
 * polls for State.PostHttp and for the cached workers to match a text form built by describe().
 * The tests cover a full sync, a resync that replaces the cache, an update of one branch, and the
 * Error state for an unknown clinic id.
 */
package ru.jalnezo.simedpatientcommon.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import clinicserver.ClinicServer;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.adapters.WorkerRVAdapter;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkerRepositoryTest {
    public static final String THERAPIST = "{\"id\":1,\"name\":\"Терапевт\"}";
    public static final String SURGEON = "{\"id\":2,\"name\":\"Хирург\"}";
    private ClinicServer server;
    private Context context;

    /**
     * branchIDs is raw JSON array text, and doctors holds comma-joined doctor objects that are
     * wrapped in brackets. For example, worker(2, "Петров", "[2]", THERAPIST + "," + SURGEON)
     * gives Петров two doctors.
     */
    public static String worker(int id, String name, String branchIDs, String doctors) {
        return "{\"workerId\":" + id + ",\"name\":\"" + name + "\",\"branchIDs\":" + branchIDs + ",\"doctors\":[" + doctors + "]}";
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times at 25 ms, about 5 s in all, then asserts the condition once more
        // so that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(25);
        assertTrue(condition.call());
    }

    /**
     * Each worker becomes "id name branchIDs doctorNames", joined with "; ", for example "1 Иванов
     * [1] [Терапевт]". An empty list gives "".
     */
    static String describe(List<WorkerDataModel> workers) {
        List<String> rows = new ArrayList<>();
        for (WorkerDataModel worker : workers) {
            rows.add(worker.workerId + " " + worker.name + " " + worker.branchIDs + " " + WorkerRVAdapter.doctorNames(worker.doctors));
        }
        return String.join("; ", rows);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ClinicServer.start();
        // start() returns the same server for every test, so workers left by an earlier test must
        // be cleared.
        server.workers.clear();
        server.addWorker(1, worker(1, "Иванов", "[1]", THERAPIST));
        server.addWorker(1, worker(2, "Петров", "[2]", THERAPIST + "," + SURGEON));
    }

    private WorkerRepository synced(String expected) throws Exception {
        WorkerRepository repository = new WorkerRepository(context);
        repository.networkUpdateWorker(0);
        waitFor(() -> repository.getState().getValue() instanceof WorkerRepository.State.PostHttp);
        // Branch 0 means all branches, because the server returns every worker of the clinic when
        // branchId is 0.
        waitFor(() -> describe(repository.getWorker(0)).equals(expected));
        return repository;
    }

    @Test
    public void networkUpdateFillsCacheAndEmitsPostHttp() throws Exception {
        WorkerRepository repository = synced("1 Иванов [1] [Терапевт]; 2 Петров [2] [Терапевт, Хирург]");
        assertEquals(2, ((WorkerRepository.State.PostHttp) repository.getState().getValue()).getWorkers().size());
        assertEquals("2 Петров [2] [Терапевт, Хирург]", describe(repository.getWorker(2)));
    }

    @Test
    public void resyncRewritesChangedDropsMissingAndRestartsAtFirst() throws Exception {
        synced("1 Иванов [1] [Терапевт]; 2 Петров [2] [Терапевт, Хирург]");
        // Worker 1 changes, worker 2 disappears and worker 3 is new, so the resync must rewrite,
        // drop and add rows.
        server.workers.clear();
        server.addWorker(1, worker(1, "Иванова", "[1,3]", SURGEON));
        server.addWorker(1, worker(3, "Сидоров", "[3]", THERAPIST));
        synced("1 Иванова [1, 3] [Хирург]; 3 Сидоров [3] [Терапевт]");
        // The doctor and branch rows of the dropped worker 2 must be gone too, not only the worker
        // itself.
        assertTrue(new DBHelper(context).getWorkerDoctor(2).isEmpty());
        assertEquals("", describe(new DBHelper(context).getWorkerBranchForBranch(2)));

        // A new repository on the same database still starts in State.First.
        WorkerRepository restarted = new WorkerRepository(context);
        waitFor(() -> restarted.getState().getValue() instanceof WorkerRepository.State.First);
    }

    @Test
    public void branchUpdateKeepsWorkersOfOtherBranches() throws Exception {
        WorkerRepository repository = synced("1 Иванов [1] [Терапевт]; 2 Петров [2] [Терапевт, Хирург]");
        // Worker 3 belongs to branch 1, so updating branch 1 must give workers 1 and 3.
        server.addWorker(1, worker(3, "Сидоров", "[1]", SURGEON));
        repository.networkUpdateWorker(1);
        waitFor(() -> repository.getWorker(1).size() == 2);
        // The branch 1 update must leave branch 2's worker in the cache.
        assertEquals("2 Петров [2] [Терапевт, Хирург]", describe(repository.getWorker(2)));
    }

    @Test
    public void failedLoadEmitsError() throws Exception {
        // Clinic 99 has no entry on the server, which answers 404. commit() writes the setting
        // before the repository is built.
        context.getSharedPreferences(DataPathDefault.SETTINGS, Context.MODE_PRIVATE).edit().putInt("clinicId", 99).commit();
        WorkerRepository repository = new WorkerRepository(context);
        repository.networkUpdateWorker(0);
        waitFor(() -> repository.getState().getValue() == WorkerRepository.State.Error.INSTANCE);
    }
}
