// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served): the crash-report kit
// handed to Fabric.with. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
