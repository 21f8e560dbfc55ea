/*
 * Callback that SelectUserFragment calls once a patient has been chosen.
 */
package ru.jalnezo.simedpatientcommon.profile.newProfile;

public interface NextFragment {
    void startNextFragment();
}
