/*
 * Supplies a branch id and a clinic id through two int getters.
 */
package ru.jalnezo.simedpatientcommon.quicklyIntent;

public interface PhoneCallArgument {
    int getBranch();

    int getClinic();
}
