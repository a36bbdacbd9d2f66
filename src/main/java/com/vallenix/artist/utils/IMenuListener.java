/*
 * A callback contract with two notifications, refresh and localizationChanged, that implementers
 * act on.
 */
package com.vallenix.artist.utils;

public interface IMenuListener {

    public void refresh();

    public void localizationChanged();
}
