package ru.jalnezo.simedpatientcommon;

/** Names the app's activities for code that opens them, such as notifications. */
public interface IApplicationViewProvider {
    Class getSplashActivityClass();
}
