/*
 * Reads and writes BackupNotifyResponse as a JSON object whose one known key, user_id, maps to the
 * userId field. read skips every other key, and write leaves the key out when userId is null.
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
public class BackupNotifyResponse_StaticGsonTypeAdapter extends TypeAdapter<BackupNotifyResponse> {
    public BackupNotifyResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupNotifyResponse> type) {
    }

    @Override
    public BackupNotifyResponse read(JsonReader reader) throws IOException {
        // The instance is created empty before parsing, so an object with no user_id key still
        // returns a response that is not null, with userId null.
        BackupNotifyResponse instance = new BackupNotifyResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "user_id":
                    // A JSON null is consumed and leaves userId null; for example
                    // {"user_id":null,"status":"ok"} yields userId null, and status is skipped.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        instance.userId = reader.nextString();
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
    public void write(JsonWriter writer, BackupNotifyResponse value) throws IOException {
        writer.beginObject();
        if (value.userId != null) {
            writer.name("user_id");
            writer.value(value.userId);
        }
        writer.endObject();
    }
}
