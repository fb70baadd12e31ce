/*
 * Converts ExchangeTokenResponse to and from JSON with Gson's streaming reader and writer, mapping
 * the keys id_token and token_type onto the idToken and tokenType fields. read walks the object
 * key by key, and write emits only the fields that are not null. A round trip therefore keeps the
 * same values but drops explicit nulls and unknown keys.
 */
package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated
public class ExchangeTokenResponse_StaticGsonTypeAdapter extends TypeAdapter<ExchangeTokenResponse> {
    public ExchangeTokenResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<ExchangeTokenResponse> type) {
    }

    @Override
    public ExchangeTokenResponse read(JsonReader reader) throws IOException {
        ExchangeTokenResponse instance = new ExchangeTokenResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id_token":
                    // A JSON null is consumed and leaves the field at its default null; for
                    // example {"id_token":"abc","token_type":null,"expires_in":3600} yields
                    // idToken "abc" and tokenType null, and expires_in is skipped.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        instance.idToken = reader.nextString();
                    }
                    break;
                case "token_type":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        instance.tokenType = reader.nextString();
                    }
                    break;
                default:
                    // Unknown keys are skipped whole, including nested objects or arrays, so extra
                    // fields in the server reply do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return instance;
    }

    @Override
    public void write(JsonWriter writer, ExchangeTokenResponse value) throws IOException {
        writer.beginObject();
        if (value.tokenType != null) {
            writer.name("token_type");
            writer.value(value.tokenType);
        }
        if (value.idToken != null) {
            writer.name("id_token");
            writer.value(value.idToken);
        }
        writer.endObject();
    }
}
