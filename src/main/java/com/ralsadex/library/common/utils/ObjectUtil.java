/*
 * Deep-copies an object by writing it to an in-memory byte array with Java serialization and
 * reading it back. When the object is not Serializable or the round trip throws, the same instance
 * is returned instead of a copy.
 */
package com.ralsadex.library.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object extension utils
 */
public class ObjectUtil {

    /**
     * clone basic object through serialization
     * @param obj the object to clone; only Serializable objects are copied,
     *            otherwise or on failure the object itself is returned
     */
    @SuppressWarnings("unchecked")
    public static <T> T cloneObject(T obj) {

        if (obj == null) {
            return null;
        }

        // The instanceof check only covers the top-level object; a non-serializable field inside
        // it still makes writeObject throw inside the try.
        if (obj instanceof Serializable) {
            ByteArrayOutputStream byteOut = null;
            ObjectOutputStream outStream = null;
            ByteArrayInputStream byteIn = null;
            ObjectInputStream inStream = null;
            try {
                byteOut = new ByteArrayOutputStream();
                outStream = new ObjectOutputStream(byteOut);
                outStream.writeObject(obj);
                byteIn = new ByteArrayInputStream(byteOut.toByteArray());
                inStream = new ObjectInputStream(byteIn);
                return (T)inStream.readObject();
            } catch (Exception e) {
                // Any failure, such as a non-serializable field or a class that cannot be read
                // back, is printed and falls through to return the original object.
                e.printStackTrace();
            } finally {
                // Only the object streams are closed; close errors are swallowed so they cannot
                // replace the returned copy with an exception.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return obj;
    }

}
