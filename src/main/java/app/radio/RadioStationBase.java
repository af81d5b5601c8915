/*
 * Subclass of BaseItem with no fields and only a no-argument constructor.
 */
package app.radio;

import app.model2.BaseItem;

public class RadioStationBase extends BaseItem {

	public RadioStationBase() {
	}

}
