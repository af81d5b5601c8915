/*
 * Inherits onUpdate, whose reason string becomes PlayerWidgetDarkProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerWidgetDarkProvider extends PlayerWidgetProvider {
}
