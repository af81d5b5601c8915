/*
 * Response body carrying a single nullable level number, which toString appends after the
 * inherited text.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class LevelData extends ApiResponseBody {
	public Integer level;

	@NonNull
	@Override
	public String toString() {
		return super.toString() + ", level=" + level;
	}
}
