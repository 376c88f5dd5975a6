package com.tnkfactory.ad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the TNK ad SDK's FileUtils: writes bytes to a file, making its folder first.
 */
public class FileUtils {

    public static void writeFile(byte[] data, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
