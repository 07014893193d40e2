/*
 * Appends each entry to the end of the file and reads the whole file back into a list of byte
 * arrays whenever the head is needed. peek decodes only the first entry. remove rewrites the file
 * with every entry but the first. All three public methods are synchronized on the queue instance,
 * so calls through one instance never interleave, but two instances on the same file share no
 * lock.
 */
package queue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A first-in first-out queue of objects kept in one file, so that entries outlive the process.
 * Each entry is stored as its length and the bytes its Converter writes.
 */
public class PersistentQueue {

    public interface Converter {
        void write(Object data, OutputStream stream) throws IOException;

        Object read(byte[] data) throws IOException;
    }

    private final File file;
    private final Converter converter;

    public PersistentQueue(File file, Converter converter) {
        this.file = file;
        this.converter = converter;
    }

    public synchronized void add(Object entry) throws IOException {
        // The entry is encoded in memory first so that its length is known before writing; if the
        // Converter throws, the file stays untouched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        converter.write(entry, bytes);
        // true opens the file in append mode, so earlier entries are kept.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true))) {
            // writeInt writes the length as four big-endian bytes, and readAll reads it back with
            // readInt.
            out.writeInt(bytes.size());
            bytes.writeTo(out);
        }
    }

    /** The oldest entry, or null when the queue is empty. */
    public synchronized Object peek() throws IOException {
        List<byte[]> entries = readAll();
        return entries.isEmpty() ? null : converter.read(entries.get(0));
    }

    /** Drops the oldest entry. */
    public synchronized void remove() throws IOException {
        List<byte[]> entries = readAll();
        if (entries.isEmpty()) {
            return;
        }
        // Without append the stream truncates the file; removing the only entry leaves an empty
        // file, which readAll reads as no entries.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (byte[] entry : entries.subList(1, entries.size())) {
                out.writeInt(entry.length);
                out.write(entry);
            }
        }
    }

    private List<byte[]> readAll() throws IOException {
        List<byte[]> entries = new ArrayList<>();
        // A file that was never created reads as an empty queue, so peek returns null and remove
        // does nothing.
        if (!file.exists()) {
            return entries;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                int length;
                try {
                    // EOF at a length boundary is the normal end of the queue; EOF inside an entry
                    // comes from readFully and is thrown to the caller.
                    length = in.readInt();
                } catch (EOFException end) {
                    return entries;
                }
                byte[] entry = new byte[length];
                in.readFully(entry);
                entries.add(entry);
            }
        }
    }
}
