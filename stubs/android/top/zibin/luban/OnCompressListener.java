// Our own stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
// Written from the app's calls only.
package top.zibin.luban;

import java.io.File;

/** Receives the outcome of {@link Luban.Builder#launch()}, always on the main thread. */
public interface OnCompressListener {

    /** Called before the compression starts. */
    void onStart();

    /** The compressed file, or the original file when it was left as it is. */
    void onSuccess(File file);

    void onError(Throwable e);
}
