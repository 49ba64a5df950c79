/*
 * Implements the converter contract with one Gson instance created in the constructor.
 * Serialization writes the request through a JsonWriter from that Gson into a StringWriter. It
 * sets lenient mode and applies the Gson's HTML-safe and null-serialization settings for the
 * write. A null request yields the JSON literal null. Parsing maps text straight onto the Response
 * or VerifyReceipt class through Gson's reflection.
 */
package com.cylazo.dionote.iap.tstore.helper;

import com.cylazo.dionote.iap.tstore.pdu.CommandRequest;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.cylazo.dionote.iap.tstore.pdu.VerifyReceipt;

import java.io.IOException;
import java.io.StringWriter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

public class GsonConverter implements Converter {

    /**
     * Gson instances are thread-safe, so this one instance can serve every call, including when
     * the factory shares the converter.
     */
    private final Gson mGson;

    public GsonConverter() {
        mGson = new Gson();
    }
    
    // Serializes the request with the Gson settings, restoring the writer flags afterwards
    public String toJson(CommandRequest obj) {
        String json;
        // A null request is written as JsonNull, so the result is the text null rather than a null
        // String.
        if (obj == null) {
            JsonNull jsonNull = JsonNull.INSTANCE;
            StringWriter writer = new StringWriter();
            try {
                // writerForAppendable adapts the StringWriter so the JSON text collects in memory;
                // an IOException from newJsonWriter is caught by the outer handler.
                JsonWriter jsonWriter = mGson.newJsonWriter(Streams.writerForAppendable(writer));
                // Each flag is saved before it is overridden so the finally block can put it back.
                boolean oldLenient = jsonWriter.isLenient();
                jsonWriter.setLenient(true);
                boolean oldHtmlSafe = jsonWriter.isHtmlSafe();
                jsonWriter.setHtmlSafe(mGson.htmlSafe());
                boolean oldSerializeNulls = jsonWriter.getSerializeNulls();
                jsonWriter.setSerializeNulls(mGson.serializeNulls());
                try {
                    Streams.write(jsonNull, jsonWriter);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                } finally {
                    // The flags are restored even when writing fails, before the IOException is
                    // rethrown as JsonIOException.
                    jsonWriter.setLenient(oldLenient);
                    jsonWriter.setHtmlSafe(oldHtmlSafe);
                    jsonWriter.setSerializeNulls(oldSerializeNulls);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            json = writer.toString();
        } else {
            // The runtime class is used, so the fields of a CommandRequest subclass are serialized
            // too; the raw Class makes the adapter unchecked.
            Class type = obj.getClass();
            StringWriter writer = new StringWriter();
            try {
                JsonWriter jsonWriter = mGson.newJsonWriter(Streams.writerForAppendable(writer));
                // The adapter is looked up before any flag changes; Gson caches adapters per type.
                TypeAdapter adapter = mGson.getAdapter(TypeToken.get(type));
                boolean oldLenient = jsonWriter.isLenient();
                jsonWriter.setLenient(true);
                boolean oldHtmlSafe = jsonWriter.isHtmlSafe();
                jsonWriter.setHtmlSafe(mGson.htmlSafe());
                boolean oldSerializeNulls = jsonWriter.getSerializeNulls();
                jsonWriter.setSerializeNulls(mGson.serializeNulls());
                try {
                    adapter.write(jsonWriter, obj);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                } finally {
                    jsonWriter.setLenient(oldLenient);
                    jsonWriter.setHtmlSafe(oldHtmlSafe);
                    jsonWriter.setSerializeNulls(oldSerializeNulls);
                }
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            json = writer.toString();
        }
        return json;
    }

    public Response fromJson(String json) {
        // A null json string returns null; text that does not fit Response raises
        // JsonSyntaxException.
        return (Response) mGson.fromJson(json, Response.class);
    }

    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        // Same as fromJson but targets VerifyReceipt; Gson ignores JSON properties the class
        // lacks.
        return (VerifyReceipt) mGson.fromJson(json, VerifyReceipt.class);
    }
}
