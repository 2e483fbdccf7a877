/*
 * Turns an object into gzip-compressed Java serialization bytes and back; byteArray2object expects
 * exactly the bytes objectToByteArray produces.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class for compressing serialized data
 */

public class SerializationCompressUtil {
	
	public static byte[] objectToByteArray (Object obj) throws IOException
	{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream outObj = new ObjectOutputStream(new GZIPOutputStream(out));
        outObj.writeObject(obj);
        // Closing flushes the object stream and writes the gzip trailer; reading the byte array
        // before this would give truncated data.
        outObj.close();
        return out.toByteArray();
    }

    public static Object byteArray2object(byte[] arr) throws IOException, ClassNotFoundException{
        ByteArrayInputStream in = new ByteArrayInputStream(arr);
        ObjectInputStream inObj = new ObjectInputStream(new GZIPInputStream(in));
        return inObj.readObject();
    }
}
