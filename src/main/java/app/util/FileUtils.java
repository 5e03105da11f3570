/*
 * Reads a whole file as one String: the byte array is sized to the file length, filled completely
 * and decoded with the platform default charset.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public static String lastContent;

    public static String readFile(File path) throws IOException {
        RandomAccessFile stream = new RandomAccessFile(path, "r");
        byte[] b = new byte[(int) stream.length()];
        stream.readFully(b);
        stream.close();
        return new String(b);
    }
}
