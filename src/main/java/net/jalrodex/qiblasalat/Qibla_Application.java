/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package net.jalrodex.qiblasalat;

import android.app.Application;

public class Qibla_Application extends Application 
{
}
