/*
 * Rewrites a mixed list in place, inserting DashAdapter.AdItem entries between content items
 * according to FavoriteAdParams. Insertion runs only when status is 1 and the list holds at least
 * pos Station objects; pos is the first ad slot and multiple the repeat interval after it. The
 * first item always stays in front, and slot positions count the items after it. Light and dark
 * themes are cycled with separate indexes, one step per inserted ad.
 */
package app.dash;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.ads.FavoriteAdParams;
import app.storage.Station;

public class AdInserter {

    private final Context context;

    public AdInserter(Context context) {
        this.context = context;
    }

    public void insertAds(ArrayList<Object> items, @NonNull FavoriteAdParams config) {

        if (config.status == 1) {
            ArrayList<Object> newItems = new ArrayList<>();

            // Only Station objects count for this check, but slot positions count every item after
            // the first, whatever its type.
            int childCount = 0;
            for (Object object : items) {
                if (object instanceof Station) {
                    childCount++;
                }
            }

            // With pos null or fewer stations than pos, the list is left unchanged.
            if (childCount > 0 && config.pos != null && childCount >= config.pos) {
                int countLight = config.lightThemeCount();
                int countDark = config.darkThemeCount();

                int themeLightPosition = 0; // index of the next light theme
                int themeDarkPosition = 0; // index of the next dark theme

                newItems.add(items.get(0)); // the first item always stays in front

                int currentContentPosition = 0;
                // Trace with pos 2 and multiple 3 on [H,a,b,c,d,e,f]: an ad goes before c
                // (position 2) and before f (position 5), giving [H,a,b,Ad,c,d,e,Ad,f]. An ad is
                // only placed before an existing item, so a slot equal to the number of items
                // after the first gets none.
                for (int i = 1; i < items.size(); i++) {

                    FavoriteAdParams.Theme lightTheme = config.getLightThemeByIndex(themeLightPosition);
                    FavoriteAdParams.Theme darkTheme = config.getDarkThemeByIndex(themeDarkPosition);

                    if (currentContentPosition == config.pos) {
                        newItems.add(new DashAdapter.AdItem(
                                currentContentPosition,
                                lightTheme,
                                darkTheme
                        ));
                        // Each theme index wraps to 0 once it reaches its count, so themes repeat
                        // in order.
                        themeLightPosition++;
                        themeDarkPosition++;
                        if (themeLightPosition >= countLight) {
                            themeLightPosition = 0;
                        }
                        if (themeDarkPosition >= countDark) {
                            themeDarkPosition = 0;
                        }
                    } else if (config.multiple != null && config.multiple > 0 && currentContentPosition >= config.pos + config.multiple && (currentContentPosition - config.pos) % config.multiple == 0) {
                        newItems.add(new DashAdapter.AdItem(
                                currentContentPosition,
                                lightTheme,
                                darkTheme
                        ));
                        themeLightPosition++;
                        themeDarkPosition++;
                        if (themeLightPosition >= countLight) {
                            themeLightPosition = 0;
                        }
                        if (themeDarkPosition >= countDark) {
                            themeDarkPosition = 0;
                        }
                    }

                    newItems.add(items.get(i));
                    currentContentPosition++;
                }

                // Filled in place so the caller's list reference sees the inserted ads.
                items.clear();
                items.addAll(newItems);
            }
        }
    }

}
