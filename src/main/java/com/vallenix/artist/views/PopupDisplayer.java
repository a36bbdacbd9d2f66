/*
 * Declares an empty class with no fields or methods.
 */
package com.vallenix.artist.views;

public class PopupDisplayer {
}
