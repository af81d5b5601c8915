/*
 * Inherits onUpdate, whose reason string becomes PlayerBigWidgetLightProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerBigWidgetLightProvider extends PlayerWidgetProvider {
}
