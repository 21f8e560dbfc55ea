package ru.jalnezo.simedpatientcommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragmentTest;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;

/**
 * Starts the app as a user would (README): the clinic's server stand-in with a few workers, then
 * AndromedaApplication and the launcher SplashActivity from the manifest until the workers screen
 * has loaded. Prints what the screen shows and writes it to target/workers-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @BeforeClass
    public static void startServer() throws Exception {
        WorkersFragmentTest.startServer();
    }

    @Test
    public void run() throws Exception {
        SplashActivity activity = WorkersFragmentTest.startLoaded();
        TextView branch = activity.findViewById(R.id.andromeda_workers_tv_branch_name);
        System.out.println("Branch: " + (branch.getVisibility() == View.VISIBLE ? branch.getText() : "(all branches)"));
        Spinner spinner = activity.findViewById(R.id.andromeda_workers_sp_doctors);
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println("Specialty: " + spinner.getItemAtPosition(i));
        }
        System.out.println("Rows: " + WorkersFragmentTest.rows(activity));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/workers-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
