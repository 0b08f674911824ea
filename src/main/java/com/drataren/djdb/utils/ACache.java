/*
 * Every put turns its value into bytes, and write() stores an 8-byte deadline plus those bytes in
 * a file named after the key's MD5. Every get goes through read(), which strips the deadline and
 * drops expired files. It then hands the bytes to a String, Java deserialisation or BitmapFactory.
 * Instances keep nothing in memory and share state only through the files.
 */
package com.drataren.djdb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 本地缓存: one file per key under the context's cache dir. Each file starts with the expiry time
 * in milliseconds (0 = never); an expired entry reads as null and is deleted.
 */
public class ACache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        // Builds a new instance on every call, which is cheap because all state lives in the
        // files.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // Strings are written as raw UTF-8 with a zero deadline, so they never expire.
        write(key, value.getBytes(UTF8), 0);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    /** saveTime in seconds */
    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            // Closing the ObjectOutputStream flushes its buffer, so toByteArray holds the whole
            // object.
            write(key, bos.toByteArray(), saveTime);
        } catch (IOException e) {
            Logs.e("ACache", e.toString());
        }
    }

    /** saveTime in seconds */
    public void put(String key, Bitmap value, int saveTime) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, bos);
        write(key, bos.toByteArray(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            Logs.e("ACache", e.toString());
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // Hashing turns any key into a 32-character file name, so a key may contain slashes or
        // other characters a file name cannot hold.
        return new File(dir, MyUtils.getMD5(key));
    }

    private void write(String key, byte[] data, int saveTime) {
        // saveTime 60 at clock 1,000,000 ms gives deadline 1,060,000. The 1000L keeps the product
        // in long, so a large saveTime does not overflow int.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
            out.writeLong(deadline);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Logs.e("ACache", e.toString());
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            long deadline = in.readLong();
            // The payload is everything after the 8-byte deadline, so a 108-byte file yields 100
            // bytes.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            in.close();
            // Expiry is checked only here, so an expired file stays on disk until its key is read
            // or removed.
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                file.delete();
                return null;
            }
            return data;
        } catch (IOException e) {
            Logs.e("ACache", e.toString());
            return null;
        }
    }
}
