/*
 * Drives SplashActivity under Robolectric against a ClinicServer that serves two workers, and
 * checks the workers screen. The tests cover loading, filtering by specialty, opening a worker,
 * recording for a patient, a preset specialty and branch, and a failed load. Loading is
 * asynchronous, so each test advances the main looper with idleUntil until the awaited state
 * shows. Other tests also use the static helpers to start the server, start a loaded activity and
 * read the rows shown.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest.SURGEON;
import static ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest.THERAPIST;
import static ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest.worker;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import clinicserver.ClinicServer;
import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.doctorSelection.DoctorSelectionFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection.WorkerFragment;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkersFragmentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ClinicServer server = ClinicServer.start();
        // Clearing first leaves exactly the two workers added below, whatever the server already
        // held.
        server.workers.clear();
        // The first worker has branch [1] and one specialty. The second has branches [1,2] and
        // both specialties, so filtering by the second specialty leaves only the second worker.
        server.addWorker(1, worker(1, "Иванов", "[1]", THERAPIST));
        server.addWorker(1, worker(2, "Петров", "[1,2]", THERAPIST + "," + SURGEON));
    }

    @Before
    public void forgetEarlierApplication() throws Exception {
        // The default view model factory is static and would keep an earlier test's Application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private, so access must be forced before it can be set.
        factory.setAccessible(true);
        // With the field null, the next ViewModelProvider builds a fresh factory around the
        // current test's Application.
        factory.set(null, null);
    }

    /**
     * Each poll first runs every pending main-looper task, so posted LiveData updates and fragment
     * transactions are done before the condition is checked. WorkerRepositoryTest.waitFor repeats
     * the poll until the condition holds.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        WorkerRepositoryTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }

    static Fragment shown(SplashActivity activity) {
        // The fragment now in the content view, where SplashActivity.ChangeFragment places every
        // fragment.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns the names of the rows currently laid out, joined with ", ", so two rows give "A, B";
     * rows not yet bound or scrolled off are not counted.
     */
    public static String rows(SplashActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.andromeda_workers_rv_workers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.worker_name)).getText().toString());
        }
        return String.join(", ", names);
    }

    public static SplashActivity startLoaded() throws Exception {
        // setup takes the activity through create, start and resume, so SplashActivity has added
        // WorkersFragment by the time get returns.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Fetches the view model at activity scope to watch its loading flag.
        WorkersViewModel vm = new ViewModelProvider(activity).get(WorkersViewModel.class);
        // Waits until loading has finished and both server workers are shown in server order.
        idleUntil(() -> Boolean.FALSE.equals(vm.isLoading().getValue()) && rows(activity).equals("Иванов, Петров"));
        return activity;
    }

    @Test
    public void listLoadsAndSpinnerFiltersBySpecialty() throws Exception {
        SplashActivity activity = startLoaded();
        Spinner spinner = activity.findViewById(R.id.andromeda_workers_sp_doctors);
        // After loading, the progress bar is hidden; with no branch given, the branch name is
        // hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.andromeda_workers_pb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.andromeda_workers_tv_branch_name).getVisibility());
        // Position 0 is the all-specialties entry, followed by each specialty once.
        assertEquals("Все специальности Терапевт Хирург", spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1) + " " + spinner.getItemAtPosition(2));
        // Position 2 is the second specialty, which only the second worker has.
        spinner.setSelection(2);
        idleUntil(() -> rows(activity).equals("Петров"));
        // Going back to position 0 removes the filter.
        spinner.setSelection(0);
        idleUntil(() -> rows(activity).equals("Иванов, Петров"));
    }

    @Test
    public void infoOpensWorkerAndBackReturnsToList() throws Exception {
        SplashActivity activity = startLoaded();
        ((RecyclerView) activity.findViewById(R.id.andromeda_workers_rv_workers)).getChildAt(1).findViewById(R.id.worker_info).performClick();
        // Tapping info on the second row opens WorkerFragment. Its view is a TextView with the
        // name, then the specialties joined by ", " on the next line.
        idleUntil(() -> shown(activity) instanceof WorkerFragment);
        assertEquals("Петров\nТерапевт, Хирург", ((TextView) shown(activity).getView()).getText().toString());
        // Back pops the transaction, so WorkersFragment returns and shows its rows again.
        activity.onBackPressed();
        idleUntil(() -> shown(activity) instanceof WorkersFragment && rows(activity).equals("Иванов, Петров"));
        // The view model still holds the tapped worker, id 2, after the return to the list.
        assertEquals(2, new ViewModelProvider(activity).get(WorkersViewModel.class).getSelectedWorker().getValue().workerId);
    }

    @Test
    public void recordAsksForPatientThenListsWorkerSpecialties() throws Exception {
        SplashActivity activity = startLoaded();
        // A patient row is written straight into the database so the choice dialog has exactly one
        // entry.
        new DBHelper(activity).getWritableDatabase().execSQL("INSERT INTO clinic_patients (id, name) VALUES (7, 'Смирнова Анна')");
        ((RecyclerView) activity.findViewById(R.id.andromeda_workers_rv_workers)).getChildAt(1).findViewById(R.id.worker_record).performClick();
        // The record button opens an AlertDialog that lists the stored patients.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView patients = dialog.getListView();
        assertEquals("Смирнова Анна", patients.getAdapter().getItem(0));
        // Clicking item 0 chooses the only patient.
        patients.performItemClick(null, 0, 0);
        idleUntil(() -> shown(activity) instanceof DoctorSelectionFragment);
        ListView doctors = (ListView) shown(activity).getView();
        // The second worker has two specialties, so the list shows two rows in that order.
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("Терапевт Хирург", doctors.getAdapter().getItem(0) + " " + doctors.getAdapter().getItem(1));
        // The dialog has closed by the time the next fragment shows.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void predefinedSpecialtyAndBranchNameAreShown() throws Exception {
        SplashActivity activity = startLoaded();
        DBHelper db = new DBHelper(activity);
        // A clinic and a branch, both with id 1, are inserted so that the branch name can be
        // found.
        db.getWritableDatabase().execSQL("INSERT INTO clinics (id, name) VALUES (1, 'Клиника')");
        db.getWritableDatabase().execSQL("INSERT INTO branches (id, clinic_id, name) VALUES (1, 1, 'Центральный филиал')");
        // These arguments lead to the second specialty being preselected and branch 1's name being
        // shown, as the assertions below check.
        activity.ChangeFragment(WorkersFragment.newInstance(1, 1, 2), WorkersFragment.TAG, false);
        // Waits for the new fragment's view and for the filter to leave only the second worker.
        idleUntil(() -> shown(activity).getView() != null && rows(activity).equals("Петров"));
        Spinner spinner = activity.findViewById(R.id.andromeda_workers_sp_doctors);
        assertEquals("Хирург", spinner.getSelectedItem());
        assertEquals("Центральный филиал", ((TextView) activity.findViewById(R.id.andromeda_workers_tv_branch_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.andromeda_workers_tv_branch_icon).getVisibility());
    }

    @Test
    public void failedLoadHidesProgressAndToastsError() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Points the app at clinic 99 before the activity starts; the awaited toast shows that the
        // load then fails. commit writes synchronously.
        context.getSharedPreferences(DataPathDefault.SETTINGS, Context.MODE_PRIVATE).edit().putInt("clinicId", 99).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> "Ошибка загрузки списка врачей. Проверьте подключение к интернету".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden on failure as well.
        assertEquals(View.GONE, activity.findViewById(R.id.andromeda_workers_pb).getVisibility());
        ((WorkersFragment) shown(activity)).onAsynchronousProcessingChangesListener.onError(new Exception());
        // Calling the fragment's listener onError directly shows a different message from the
        // failed load, so the two error paths can be told apart.
        assertEquals("Не загружен список врачей. Проверьте подключение к интернету", ShadowToast.getTextOfLatestToast());
    }
}
