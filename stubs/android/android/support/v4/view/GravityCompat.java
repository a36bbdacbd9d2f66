/*
 * Stand-in for android.support.v4.view.GravityCompat (support-v4 r13 and later, which Maven
 * Central does not serve). Only the constant the app uses.
 */
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
}
