/*
 * Stand-in for the app-lock module (the maker's own module, not served here): it keeps the
 * settings it is given and locks nothing.
 */
package senatorov.roman.simedpatient_security.managers;

import android.content.Context;

public class LockManager<T extends AppLockActivity> {
    private static final LockManager<?> instance = new LockManager<>();
    private AppLock appLock;

    @SuppressWarnings("unchecked")
    public static <T extends AppLockActivity> LockManager<T> getInstance() {
        return (LockManager<T>) instance;
    }

    public void enableAppLock(Context context, Class<T> activityClass) {
        appLock = new AppLock(activityClass);
    }

    public AppLock getAppLock() {
        return appLock;
    }

    public static class AppLock {
        public final Class<?> activityClass;
        public int logoId;
        public long timeout;

        AppLock(Class<?> activityClass) {
            this.activityClass = activityClass;
        }

        public void setLogoId(int logoId) {
            this.logoId = logoId;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }
    }
}
