/*
 * An AppLockActivity used as it is, adding no behavior of its own.
 */
package ru.jalnezo.simedpatientcommon;

import senatorov.roman.simedpatient_security.managers.AppLockActivity;

public class CustomPinActivity extends AppLockActivity {
}
