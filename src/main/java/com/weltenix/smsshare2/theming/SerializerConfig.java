/*
 * Supplies one shared Android FST configuration that can serialize Bitmap values. It is built on
 * the first getConfiguration call and reused after that. BitmapSerializer writes each image as a
 * length followed by JPEG bytes, and rebuilds it entirely in instantiate.
 */
package com.weltenix.smsshare2.theming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTBasicObjectSerializer;
import org.nustaq.serialization.FSTClazzInfo;
import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

public class SerializerConfig {

  static private FSTConfiguration configuration;

  public static FSTConfiguration getConfiguration() {
    if (configuration == null) {
      configuration = FSTConfiguration.createAndroidDefaultConfiguration();
      configuration.registerSerializer(Bitmap.class, new BitmapSerializer(), true);
    }
    return configuration;
  }

  // Stores bitmaps as length-prefixed JPEG bytes
  private static class BitmapSerializer extends FSTBasicObjectSerializer {

    @Override
    public void writeObject(FSTObjectOutput out,
                            Object toWrite,
                            FSTClazzInfo clzInfo,
                            FSTClazzInfo.FSTFieldInfo referencedBy,
                            int streamPosition) throws IOException {
      Bitmap bitmap = (Bitmap) toWrite;

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Quality 80 JPEG is lossy and has no alpha channel, so images come back slightly altered
      // and without transparency.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      byte[] byteArray = stream.toByteArray();

      out.writeInt(byteArray.length);
      out.write(byteArray);
    }

    /**
     * Empty because instantiate already reads the bytes and returns the finished Bitmap.
     */
    @Override
    public void readObject(FSTObjectInput in,
                           Object to,
                           FSTClazzInfo clzInfo,
                           FSTClazzInfo.FSTFieldInfo referencedBy) {
    }

    @Override
    public Object instantiate(Class objectClass,
                              FSTObjectInput in,
                              FSTClazzInfo serializationInfo,
                              FSTClazzInfo.FSTFieldInfo referencedBy,
                              int streamPositioin) throws Exception {

      // Must mirror writeObject: first the int length, then that many bytes. A negative length is
      // rejected.
      int size = in.readInt();
      if (size < 0) {
        throw new IOException("Invalid bitmap length " + size);
      }
      // Read in chunks so the buffer only grows with bytes actually present
      ByteArrayOutputStream stream = new ByteArrayOutputStream(Math.min(size, 8192));
      byte[] buffer = new byte[8192];
      int remaining = size;
      // A 20000-byte image is read as 8192, 8192 and 3616 bytes; readFully fails if the stream
      // ends early.
      while (remaining > 0) {
        int count = Math.min(remaining, buffer.length);
        in.readFully(buffer, 0, count);
        stream.write(buffer, 0, count);
        remaining -= count;
      }
      byte[] bytes = stream.toByteArray();

      // Returns null when the bytes do not decode, including when the length is zero.
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
  }
}
