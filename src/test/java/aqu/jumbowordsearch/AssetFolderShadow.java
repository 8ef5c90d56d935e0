package aqu.jumbowordsearch;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists every file below an asset folder by its relative path ("pack1/colors.xml");
 * Android lists the folder's own entries ("pack1"). This gives Android's answer, which JumboDB
 * relies on.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetFolderShadow extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        final LinkedHashSet<String> entries = new LinkedHashSet<>();
        for(String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
