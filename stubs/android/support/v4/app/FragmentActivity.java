// Stand-in for the Android support library's FragmentActivity (com.android.support, not served),
// for this project's runs and tests. zxing-android-embedded's IntentIntegrator names it in its
// support-fragment constructor, so the class has to exist for IntentIntegrator to load; the app
// starts scans from plain activities and never builds one of these.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
