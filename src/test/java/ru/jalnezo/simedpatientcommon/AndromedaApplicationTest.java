/*
 * Checks that application start-up alone fills the workers cache from the clinic server.
 */
package ru.jalnezo.simedpatientcommon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragmentTest;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest;

@RunWith(RobolectricTestRunner.class)
public class AndromedaApplicationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses WorkersFragmentTest's server setup, which serves exactly two workers, so the
        // expected count is 2.
        WorkersFragmentTest.startServer();
    }

    @Test
    public void startFillsWorkersCache() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Polls until the database holds two workers. Nothing in this test requests them, so they
        // must come from the application's own start.
        WorkerRepositoryTest.waitFor(() -> db.getWorker().size() == 2);
    }
}
