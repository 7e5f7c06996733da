/*
 * Mirrors an asset folder into internal storage by recursing over assets.list: a path with
 * children becomes a directory and each child is copied beneath it, while a path without children
 * is streamed byte for byte. The first IOException ends the whole copy and is only printed, so
 * files written before it stay in place.
 */
package com.seltavan.africaglam;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FileUtilities {
    /**
     * Copies the assets folder, nested folders included, to the same path under getFilesDir().
     */
    public static void copyAssetsToInternalStorage(String folder) {
        Context context = Cocos2dxActivity.getContext();
        try {
            copy(context.getAssets(), folder, new File(context.getFilesDir(), folder));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // An asset path with no children is a file.
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children.length == 0) {
            // Try-with-resources closes both streams even when a read or a write throws.
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return;
        }
        // mkdirs also creates any missing parent directories.
        target.mkdirs();
        for (String child : children) {
            copy(assets, path + "/" + child, new File(target, child));
        }
    }
}
