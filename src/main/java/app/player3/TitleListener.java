/*
 * Callback that receives a title string, which is never null.
 */
package app.player3;

import androidx.annotation.NonNull;

public interface TitleListener {
	void onTitle(@NonNull String title);
}
