/*
 * Serialises queue entries to JSON with Gson, and read always deserialises into the class given at
 * construction. write uses the default charset and closes the writer, which also closes the stream
 * passed in.
 */
package backup;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import queue.PersistentQueue;

public class GsonConverter implements PersistentQueue.Converter {
    private final Gson gson;
    private final Class type;

    public GsonConverter(Gson gson, Class type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public void write(Object data, OutputStream stream) throws IOException {
        Writer writer = new OutputStreamWriter(stream);
        this.gson.toJson(data, writer);
        writer.close();
    }

    @Override
    public Object read(byte[] data) {
        return this.gson.fromJson(new InputStreamReader(new ByteArrayInputStream(data)), this.type);
    }
}
