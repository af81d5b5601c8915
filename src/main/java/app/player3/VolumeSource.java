/*
 * Supplies a volume value as a float when asked.
 */
package app.player3;

public interface VolumeSource {
	float getVolume();
}
