package com.melbetro.biblequoteswallpapers;

import android.app.Activity;
import android.content.Context;

/**
 * Base class of the app's screens: inflates the content, sets the title and loads the ad banner
 * when the screen allows ads. Its {@link AdManager} is a stand-in for an ad network: no ad service
 * is part of this app.
 */
public abstract class AndromoActivity extends Activity
{
    protected void initViews()
    {
        inflateContentView();
        setTitle(getActivityTitle());

        if (isAdsEnabled() && shouldShowAds()) {
            loadAdBanner();
        }
    }

    public void loadAdBanner()
    {
    }

    protected abstract boolean shouldShowAds();

    protected abstract boolean isAdsEnabled();

    protected abstract void inflateContentView();

    protected abstract String getActivityTitle();

    protected abstract String getScreenName();

    public abstract String[] getActivityClassNames();

    /**
     * Stand-in for an ad network's placement rules: no ad service is part of this app, so no
     * placement ever shows ads.
     */
    public static class AdManager
    {
        public boolean shouldShowAds(Context context, String placement)
        {
            return false;
        }
    }
}
