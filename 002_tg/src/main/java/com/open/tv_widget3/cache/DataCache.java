package com.open.tv_widget3.cache;

import android.content.Context;

import com.open.tv_widget.crypto.RequestSigner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The app's disk cache: one file per key under <cacheDir>/datacache, named by fileName (which
 * BrowserUtils.getCacheFile uses too), holding the bytes as they are.
 * An entry put with a lifetime gets a sidecar file with its deadline; past it the entry is gone.
 */
public class DataCache {
    private static final String DIR_NAME = "datacache";
    private static final String DEADLINE_SUFFIX = ".deadline";

    private static DataCache instance;

    private final File dir;

    private DataCache(File dir) {
        this.dir = dir;
    }

    public static synchronized DataCache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new DataCache(dir);
        }
        return instance;
    }

    /** The hex MD5 of key: a file name that fits however long the key (a request's parameters) is. */
    public static String fileName(String key) {
        try {
            return RequestSigner.md5Hex(key);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private File fileOf(String key) {
        return new File(dir, fileName(key));
    }

    private File deadlineOf(String key) {
        return new File(dir, fileOf(key).getName() + DEADLINE_SUFFIX);
    }

    /**
     * Stores value under key for lifetimeSeconds (0 or less: with no deadline).
     */
    public synchronized void put(String key, byte[] value, int lifetimeSeconds) {
        if (value == null) {
            return;
        }
        dir.mkdirs();
        File deadline = deadlineOf(key);
        try {
            writeBytes(fileOf(key), value);
            if (lifetimeSeconds > 0) {
                long end = System.currentTimeMillis() + lifetimeSeconds * 1000L;
                writeBytes(deadline, Long.toString(end).getBytes("UTF-8"));
            } else {
                deadline.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileOf(key).delete();
            deadline.delete();
        }
    }

    public void put(String key, String value, int lifetimeSeconds) {
        if (value == null) {
            return;
        }
        try {
            put(key, value.getBytes("UTF-8"), lifetimeSeconds);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bytes stored under key, or null when there are none or their lifetime is over.
     */
    public synchronized byte[] getBytes(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            File deadline = deadlineOf(key);
            if (deadline.exists()) {
                long end = Long.parseLong(new String(readBytes(deadline), "UTF-8").trim());
                if (System.currentTimeMillis() > end) {
                    file.delete();
                    deadline.delete();
                    return null;
                }
            }
            return readBytes(file);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAsString(String key) {
        byte[] bytes = getBytes(key);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The object serialized under key, or null when there is none or it cannot be read.
     */
    public Object getObject(String key) {
        byte[] bytes = getBytes(key);
        if (bytes == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeBytes(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return buffer;
        } finally {
            in.close();
        }
    }
}
