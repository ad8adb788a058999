// Our own stand-in for ByteDance's HumeSDK channel reader (com.bytedance.hume.readapk), which no registry
// serves. Written from the app's calls only: HumeSDK.getChannel(context).
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/** Reads the channel that the packager wrote into the installed APK, as the APK's zip comment. */
public final class HumeSDK {

    private HumeSDK() {
    }

    /** The channel string, or "" when the APK carries none or cannot be read. */
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return "";
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
