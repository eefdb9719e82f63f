package com.melbetro.biblequoteswallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for an ad network's banner loader: no ad service is part of this app, so the banner
 * area is hidden.
 */
public final class AdLoader
{
    public static void loadBanner(Activity activity, LinearLayout adLayout)
    {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
