// Stand-in for com.google.android.gms.nearby.connection.Payload (play-services-nearby is not
// served): a block of bytes or a file to send to a peer, with a random id.
package com.google.android.gms.nearby.connection;

import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.concurrent.ThreadLocalRandom;

public final class Payload {
    private final long id;
    private final int type;
    private final byte[] bytes;
    private final File file;

    private Payload(int type, byte[] bytes, File file) {
        this.id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        this.type = type;
        this.bytes = bytes;
        this.file = file;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(Type.BYTES, bytes, null);
    }

    /** Throws FileNotFoundException if javaFile is not a readable file. */
    public static Payload fromFile(java.io.File javaFile) throws FileNotFoundException {
        if (!javaFile.isFile() || !javaFile.canRead()) {
            throw new FileNotFoundException("Not a readable file: " + javaFile);
        }
        return new Payload(Type.FILE, null, new File(javaFile));
    }

    public long getId() {
        return id;
    }

    /** Type.BYTES or Type.FILE. */
    public int getType() {
        return type;
    }

    /** The bytes of a BYTES payload; null for a FILE payload. */
    public byte[] asBytes() {
        return bytes;
    }

    /** The file of a FILE payload; null for a BYTES payload. */
    public File asFile() {
        return file;
    }

    @Override
    public String toString() {
        return "Payload{id=" + id + ", type=" + (type == Type.BYTES ? "BYTES" : "FILE") + "}";
    }

    /** Payload kinds; compile-time constants so callers can switch on them. */
    public static final class Type {
        public static final int BYTES = 1;
        public static final int FILE = 2;

        private Type() {
        }
    }

    /** The file side of a FILE payload. */
    public static final class File {
        private final java.io.File javaFile;
        private ParcelFileDescriptor descriptor;

        private File(java.io.File javaFile) {
            this.javaFile = javaFile;
        }

        public java.io.File asJavaFile() {
            return javaFile;
        }

        /** A read-only descriptor, opened on first use; null if the file cannot be opened. */
        public synchronized ParcelFileDescriptor asParcelFileDescriptor() {
            if (descriptor == null) {
                try {
                    descriptor = ParcelFileDescriptor.open(javaFile, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
            return descriptor;
        }
    }
}
