/* Stand-in for the app-lock module's PIN activity type (the maker's own module, not served here). */
package senatorov.roman.simedpatient_security.managers;

import android.app.Activity;

public abstract class AppLockActivity extends Activity {
}
