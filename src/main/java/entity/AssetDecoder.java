/*
 * Keeps an archive name and a key in public static fields and offers static transforms for strings
 * and byte arrays. None of the methods reads either field, and the class is never instantiated.
 */
package entity;

/**
 * The game's hidden ids and data files go through here. This build decodes nothing: each caller
 * passes an output that is already a copy of its input, so the bytes and text go on as they are.
 */
public final class AssetDecoder {
    /** The archive the assets come from; RacerGame sets it to the package name. */
    public static String archiveName;
    public static String key = "";

    public static String decode(String text) {
        return text;
    }

    public static void decode(byte[] input, byte[] output, byte[] key) {
    }

    public static void decrypt(byte[] input, byte[] output, byte[] key) {
    }
}
