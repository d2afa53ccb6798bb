package de.bradetor.mobil.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies all bytes from in to out in chunks of the buffer size. An IOException while copying
     * reaches the caller, so a partial copy is not taken for a whole one. Each stream is closed
     * only when its flag is set.
     */
    public static void copy(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput) throws IOException {
        try {
            int numRead = 0;
            byte[] buffer = new byte[65536 - 1];
            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
            }
        } finally {
            if (closeInput && in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (closeOutput && out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getFileExt(String fileStr) {
        int lastDot = fileStr.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1, so the whole string comes back. For example,
        // "a.tar.gz" gives "gz".
        return fileStr.substring(lastDot + 1, fileStr.length());
    }

    public static String getFileName(String fileStr) {
        if (!fileStr.contains("."))
            return "";
        // Returns the text before the first dot, so "a.tar.gz" gives "a". Without any dot the
        // result is "".
        return fileStr.split("\\.")[0];
    }

}
