package net.jalrodex.qiblasalat;

import androidx.multidex.MultiDexApplication;

/**
 * Adds no behavior of its own; everything comes from MultiDexApplication.
 */
public class AppApplication extends MultiDexApplication {
}
