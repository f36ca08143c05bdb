/* Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (crash reporting): does nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
