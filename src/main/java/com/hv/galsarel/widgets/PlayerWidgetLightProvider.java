/*
 * Inherits onUpdate, whose reason string becomes PlayerWidgetLightProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerWidgetLightProvider extends PlayerWidgetProvider {
}
