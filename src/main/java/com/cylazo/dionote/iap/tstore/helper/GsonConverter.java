package com.cylazo.dionote.iap.tstore.helper;

import com.cylazo.dionote.iap.tstore.pdu.CommandRequest;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.cylazo.dionote.iap.tstore.pdu.VerifyReceipt;

import java.io.IOException;
import java.io.StringWriter;

import unnamed.ahd;
import unnamed.ahp;
import unnamed.ahq;
import unnamed.ahz;
import unnamed.aiz;
import unnamed.alw;
import unnamed.amc;

public class GsonConverter implements Converter {

    private final ahd mGson;

    public GsonConverter() {
        mGson = new ahd();
    }
    
    // Serializes the request with the Gson settings, restoring the writer flags afterwards
    public String toJson(CommandRequest obj) {
        String json;
        // A null request is not rejected; jsonNull is written in its place.
        if (obj == null) {
            ahq jsonNull = ahq.a;
            StringWriter writer = new StringWriter();
            try {
                amc jsonWriter = mGson.a(aiz.a(writer));
                // Each flag is read before its setter runs, so the finally block can put the
                // writer back as it was found.
                boolean oldLenient = jsonWriter.g();
                jsonWriter.b(true);
                boolean oldHtmlSafe = jsonWriter.h();
                jsonWriter.c(mGson.c);
                boolean oldSerializeNulls = jsonWriter.i();
                jsonWriter.d(mGson.b);
                try {
                    aiz.a(jsonNull, jsonWriter);
                } catch (IOException e) {
                    throw new ahp(e);
                } finally {
                    jsonWriter.b(oldLenient);
                    jsonWriter.c(oldHtmlSafe);
                    jsonWriter.d(oldSerializeNulls);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            json = writer.toString();
        } else {
            Class type = obj.getClass();
            StringWriter writer = new StringWriter();
            try {
                amc jsonWriter = mGson.a(aiz.a(writer));
                // The adapter is looked up from obj.getClass(), the runtime class, not the
                // declared CommandRequest type.
                ahz adapter = mGson.a(alw.a(type));
                boolean oldLenient = jsonWriter.g();
                jsonWriter.b(true);
                boolean oldHtmlSafe = jsonWriter.h();
                jsonWriter.c(mGson.c);
                boolean oldSerializeNulls = jsonWriter.i();
                jsonWriter.d(mGson.b);
                try {
                    adapter.a(jsonWriter, obj);
                } catch (IOException e) {
                    throw new ahp(e);
                } finally {
                    jsonWriter.b(oldLenient);
                    jsonWriter.c(oldHtmlSafe);
                    jsonWriter.d(oldSerializeNulls);
                }
            } catch (IOException e) {
                throw new ahp(e);
            }
            json = writer.toString();
        }
        return json;
    }

    public Response fromJson(String json) {
        return (Response) mGson.a(json, Response.class);
    }

    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        return (VerifyReceipt) mGson.a(json, VerifyReceipt.class);
    }
}
