// Stand-in for the crash-reporting SDK's kit, handed to Fabric.with: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
