package com.beldetra.remind.libaray.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Serializable objects under a key in the app's private files, and turns them into bytes
 * and back for sending between phone and watch.
 */
public class SerializableObject {

    /**
     * Writes the object to the private file named by the key, replacing what was there.
     */
    public static synchronized void saveObject(Context context, Object object, String key) {
        // Both methods lock the class, so within one process a read never overlaps a save.
        // MODE_PRIVATE truncates, replacing the old object.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the object saved under the key, or null when nothing is saved or it cannot be read.
     */
    public static synchronized Object readObject(Context context, String key) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            // The class must match the saved serialVersionUID; otherwise null is returned.
            return in.readObject();
        } catch (Exception e) {
            // A missing file ends here as null too.
            return null;
        }
    }

    /**
     * The object's serialized bytes, or null when it cannot be serialized.
     */
    public static byte[] object2Byte(Context context, Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This is read only after the stream is closed, which flushes the buffered data into
        // bytes.
        return bytes.toByteArray();
    }

    /**
     * The object read back from serialized bytes, or null when they cannot be read.
     */
    public static Object byte2Object(Context context, byte[] bytes) {
        // Null or cut bytes throw inside the try and give null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
