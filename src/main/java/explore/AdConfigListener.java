/*
 * Callback that receives a list's ad parameters, which may be null.
 */
package explore;

import androidx.annotation.Nullable;

import app.remote2.ExploreListData;

public interface AdConfigListener {
    void onAdConfig(@Nullable ExploreListData.ExploreListAdParams data);
}
