/*
 * Answers two lookups against string arrays in the app's resources: whether a URL is an ad and
 * whether a feature tag is enabled. Both read the array again on each call.
 */
package com.dorbevik.linksoft.util;

import android.content.Context;

import com.dorbevik.linksoft.R;

public class ADFilterTool {

    /**
     * A request is an ad when its URL holds one of the hosts of R.array.adUrls.
     */
    public static boolean hasAd(Context context, String url) {
        for (String adUrl : context.getResources().getStringArray(R.array.adUrls)) {
            // A plain substring match, so an ad host anywhere in the URL, even inside a query
            // string, counts as an ad.
            if (url.contains(adUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A feature tag is on when R.array.enabledTags lists it; none is listed by default.
     */
    public static boolean isTagEnable(Context context, String tag) {
        for (String enabled : context.getResources().getStringArray(R.array.enabledTags)) {
            // An exact, case-sensitive match.
            if (enabled.equals(tag)) {
                return true;
            }
        }
        return false;
    }
}
