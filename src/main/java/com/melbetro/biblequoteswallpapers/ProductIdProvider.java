package com.melbetro.biblequoteswallpapers;

import android.content.Context;

/**
 * Supplies the app's product id, kept in the integer resource product_id
 */
public final class ProductIdProvider
{
    public static int getId(Context context)
    {
        return context.getResources().getInteger(R.integer.product_id);
    }
}
