// Our own stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
// Written from the app's calls only.
package top.zibin.luban;

/** Decides whether the image at a path is compressed; false hands the original file back. */
public interface CompressionPredicate {

    boolean apply(String path);
}
