/*
 * Inherits onUpdate, whose reason string becomes PlayerSmallWidgetDarkProvider.onUpdate through
 * getSimpleName.
 */
package com.hv.galsarel.widgets;

public class PlayerSmallWidgetDarkProvider extends PlayerWidgetProvider {
}
