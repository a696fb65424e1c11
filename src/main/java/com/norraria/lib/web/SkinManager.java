/*
 * Stores and reads reseller branding: a colour in the "skin" shared preferences and a PNG icon in
 * the app's files directory. Whether the colour key exists decides whether the skin is on. The
 * icon is decoded on each getBrandIcon call and is null if missing or unreadable.
 */
package com.norraria.lib.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norraria.util.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SkinManager {

    private static final String COLOR = "brand_color", ICON = "brand_icon.png";

    public static boolean enableResellerSkin(Context context) {
        return context.getSharedPreferences("skin", 0).contains(COLOR);
    }

    public static int getBrandColor(Context context) {
        return context.getSharedPreferences("skin", 0).getInt(COLOR, 0);
    }

    public static Drawable getBrandIcon(Context context) {
        Bitmap icon = BitmapFactory.decodeFile(new File(context.getFilesDir(), ICON).getPath());
        return icon == null ? null : new BitmapDrawable(context.getResources(), icon);
    }

    public static void saveSkin(Context context, int brandColor, byte[] iconPng) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), ICON))) {
            out.write(iconPng);
        } catch (IOException e) {
            ALog.out(e.toString());
        }
        // The colour is saved even if writing the icon failed, and the skin then counts as enabled
        // without an icon.
        context.getSharedPreferences("skin", 0).edit().putInt(COLOR, brandColor).apply();
    }
}
