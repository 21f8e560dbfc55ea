/*
 * Hosts one fragment at a time in the activity's content view. It starts with WorkersFragment for
 * the clinic id read by DataPathDefault and swaps fragments when they ask through
 * OnChangeFragmentListener.
 */
package ru.jalnezo.simedpatientcommon.start;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.clinics.baseFragments.BaseWorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;

public class SplashActivity extends FragmentActivity implements BaseWorkersFragment.OnChangeFragmentListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after re-creation the fragment manager restores the fragment
        // that was shown, and adding another would replace it.
        if (savedInstanceState == null) {
            ChangeFragment(WorkersFragment.newInstance(DataPathDefault.clinicIdLoadFromXml(this), 0), WorkersFragment.TAG, false);
        }
    }

    @Override
    public void ChangeFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // replace removes the fragment currently in android.R.id.content. With addToBackStack, the
        // back button restores it; otherwise it is dropped.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit runs asynchronously and throws IllegalStateException if it is called after the
        // activity has saved its state.
        transaction.commit();
    }
}
