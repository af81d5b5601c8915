/*
 * Inherits onUpdate, whose reason string becomes PlayerSmallWidgetLightProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerSmallWidgetLightProvider extends PlayerWidgetProvider {
}
