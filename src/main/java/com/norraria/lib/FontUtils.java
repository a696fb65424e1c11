/*
 * Applies the Roboto asset font to a view tree: a TextView gets it directly, and a ViewGroup is
 * walked recursively so every TextView beneath it is covered.
 */
package com.norraria.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    private static Typeface sRoboto;

    public static void setRobotoFont(Context context, View view) {
        // The typeface is loaded from assets once and reused on later calls; views that are
        // neither TextView nor ViewGroup are left unchanged.
        if (sRoboto == null) {
            sRoboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(sRoboto);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setRobotoFont(context, group.getChildAt(i));
            }
        }
    }
}
