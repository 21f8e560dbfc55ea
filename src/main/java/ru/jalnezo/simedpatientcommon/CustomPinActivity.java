package ru.jalnezo.simedpatientcommon;

import senatorov.roman.simedpatient_security.managers.AppLockActivity;

/** The app's PIN screen, shown by the app lock. */
public class CustomPinActivity extends AppLockActivity {
}
