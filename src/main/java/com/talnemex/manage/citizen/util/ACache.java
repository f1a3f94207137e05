/*
 * Disk cache that writes each Serializable value to its own Java-serialized file. The files live
 * in an ACache folder under the app cache directory and are named by the md5 of the key. get
 * returns an instance bound to that folder. put overwrites any earlier file for the key,
 * getAsObject deserializes it, and remove deletes it. Failures are logged: a failed write deletes
 * the file, and a failed read returns null.
 */
package com.talnemex.manage.citizen.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的磁盘缓存：每个 key 一个文件，进程结束后仍然保留
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    public void put(String key, Serializable value) {
        File file = fileOf(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            MLog.e("ACache put " + key + ": " + e);
            // Deletes a partly written file, so a later read finds no file instead of a corrupt
            // one.
            file.delete();
        }
    }

    /**
     * @return 缓存的对象，没有或读不出时返回 null
     */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            MLog.e("ACache get " + key + ": " + e);
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file exists for the key.
        return fileOf(key).delete();
    }

    // key 取 md5 作为文件名
    private File fileOf(String key) {
        // Hashing gives fixed 32-character names, so a key containing slashes or other path
        // characters still maps to a single file.
        return new File(cacheDir, LecoUtils.md5(key));
    }
}
