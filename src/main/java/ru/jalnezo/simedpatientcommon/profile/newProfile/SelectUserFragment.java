/*
 * Builds a patient choice dialog from the clinic_patients rows, read through DBHelper each time
 * the dialog is created. A tap on any name dismisses the dialog and calls the NextFragment set
 * beforehand. Which patient was tapped is not passed on.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;

/** Lists the stored patients; choosing one closes the dialog and starts the next fragment. */
public class SelectUserFragment extends DialogFragment {
    private NextFragment nextFragment;

    /**
     * Must be set before a choice is made; if it is unset, a tap only closes the dialog. The field
     * is not saved, so it is null again after the framework re-creates the fragment.
     */
    public void setNextFragment(NextFragment nextFragment) {
        this.nextFragment = nextFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Clinic_PatientDataModel> patients = new DBHelper(requireContext()).readClinic_Patients();
        // Names are copied into the array in list order, so the tapped index matches the patient's
        // index; an empty table gives a dialog with no items.
        String[] names = new String[patients.size()];
        for (int i = 0; i < names.length; i++) names[i] = patients.get(i).name;
        return new AlertDialog.Builder(requireContext())
                .setTitle("Выберите пациента")
                .setItems(names, (dialog, which) -> {
                    // Dismissed before the callback, so the next fragment starts with the dialog
                    // already closing.
                    dismiss();
                    if (nextFragment != null) nextFragment.startNextFragment();
                })
                .create();
    }
}
