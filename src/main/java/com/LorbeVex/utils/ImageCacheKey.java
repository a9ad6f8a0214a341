/*
 * Gives Glide a signature made from the installed version code, so images cached under one version
 * miss under another. The constructor works out the string once, and updateDiskCacheKey, equals
 * and hashCode all use it, which keeps disk and memory keys consistent.
 */
package com.LorbeVex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide signature tied to the installed app version, so cached images are refetched after an
 * update.
 */
public class ImageCacheKey implements Key {

    private final String version;

    public ImageCacheKey(Context context) {
        String name;
        try {
            name = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the key falls back to the package name, which then
            // stays the same from one version to the next.
            name = context.getPackageName();
        }
        version = name;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(version.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageCacheKey && version.equals(((ImageCacheKey) o).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }
}
