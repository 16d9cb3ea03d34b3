package net.jalrodex.qiblasalat;

import w0.b_2;

/**
 * Adds no behavior of its own; everything comes from b_2.
 */
public class AppApplication extends b_2 {
}
