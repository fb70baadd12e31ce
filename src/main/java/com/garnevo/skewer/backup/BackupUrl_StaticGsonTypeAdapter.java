/*
 * Converts BackupUrl to and from JSON with Gson's streaming API, mapping request_url and user_id
 * onto requestUrl and userId. read accepts the keys in any order and skips unknown ones. write
 * emits request_url before user_id and leaves out any field that is null.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated
public class BackupUrl_StaticGsonTypeAdapter extends TypeAdapter<BackupUrl> {
    public BackupUrl_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupUrl> type) {
    }

    @Override
    public BackupUrl read(JsonReader reader) throws IOException {
        // Starting from an empty instance means a missing request_url makes getRequestUrl return
        // null rather than causing an error here.
        BackupUrl instance = new BackupUrl();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "user_id":
                    // Explicit nulls are consumed without assignment; for
                    // {"user_id":null,"request_url":"u","expires":60} the result has requestUrl
                    // "u" and userId null, and expires is skipped.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        instance.userId = reader.nextString();
                    }
                    break;
                case "request_url":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        instance.requestUrl = reader.nextString();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter writer, BackupUrl value) throws IOException {
        writer.beginObject();
        if (value.requestUrl != null) {
            writer.name("request_url");
            writer.value(value.requestUrl);
        }
        if (value.userId != null) {
            writer.name("user_id");
            writer.value(value.userId);
        }
        writer.endObject();
    }
}
