/*
 * Holds the Gson instance and the target Class given at construction. Every read decodes into that
 * one class, and each write streams JSON into the caller's OutputStream.
 */
package app.backup;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import storage.ObjectStore;

/**
 * Converts objects to and from JSON with Gson.
 */
public class GsonConverter<T> implements ObjectStore.Converter<T> {
    private final Gson gson;
    private final Class<T> type;

    public GsonConverter(Gson gson, Class<T> type) {
        this.gson = gson;
        this.type = type;
    }


    @Override
    public void write(T t, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out);
        gson.toJson(t, writer);
        // Closing the writer flushes the buffered JSON into the stream and also closes the
        // caller's stream.
        writer.close();
    }


    @Override
    public T read(byte[] bytes) {
        // The reader and the writer in write both use the default charset, so bytes written here
        // read back the same way.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        return gson.fromJson(reader, type);
    }
}
