/*
 * Inherits onUpdate, whose reason string becomes PlayerBigWidgetDarkProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerBigWidgetDarkProvider extends PlayerWidgetProvider {
}
