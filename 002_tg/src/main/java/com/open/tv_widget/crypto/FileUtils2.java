/*
 * Reads and writes whole text files, with a data folder under the BrowserUtils storage path as the
 * usual location. Reads and writes both use the platform default charset, so their encodings
 * match.
 */
package com.open.tv_widget.crypto;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tg.zhibodi.browser.utils.BrowserUtils;

public class FileUtils2 {

    private static String folderName = "/tvlive/";

    public FileUtils2() {
    }

    public static String getDataDir() {
        return BrowserUtils.getStoragePath() + folderName;
    }

    /**
     * Missing files throw from FileInputStream before the try. Each line gets a trailing "\n", so
     * "a\r\nb" becomes "a\nb\n", and an empty file appends nothing.
     */
    public static void readFileInto(StringBuffer content, String path) throws IOException {
        InputStream is = new FileInputStream(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                content.append(line);
                content.append("\n");
            }
        } finally {
            reader.close();
            is.close();
        }
    }

    public static String readFile(String path) throws IOException {
        StringBuffer content = new StringBuffer();
        readFileInto(content, path);

        String source = content.toString();
        return source;
    }

    /**
     * Missing folders and the file are created first. FileOutputStream then truncates, so the file
     * holds only str afterwards.
     */
    public static void writeFile(String str, String fileName, String dataDir) throws IOException {
        File dirFile = new File(dataDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File file = new File(dataDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(file));
        try {
            buffer.write(str.toString().getBytes());
            buffer.flush();
        } finally {
            // Closing in finally releases the file even when the write throws.
            buffer.close();
        }
    }
}
