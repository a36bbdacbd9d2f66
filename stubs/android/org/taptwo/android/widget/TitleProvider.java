/*
 * Stand-in for the android-viewflow library's TitleProvider, which no registry serves.
 */
package org.taptwo.android.widget;

public interface TitleProvider {
    String getTitle(int position);
}
