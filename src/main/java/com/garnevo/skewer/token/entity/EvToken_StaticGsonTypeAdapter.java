/*
 * Converts EvToken to and from a JSON object with one field, ev_token, using Gson's streaming
 * reader and writer. read walks the object's names, fills the field and skips everything else;
 * write emits the field only when it is set.
 */
package com.garnevo.skewer.token.entity;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated
public class EvToken_StaticGsonTypeAdapter extends TypeAdapter<EvToken> {

    /**
     * Neither argument is used, and the adapter keeps no state of its own.
     */
    public EvToken_StaticGsonTypeAdapter(final Gson gson, final TypeToken<EvToken> type) {

    }

    @Override
    public EvToken read(final JsonReader in) throws IOException {

        final EvToken out = new EvToken();

        in.beginObject();

        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {

                case "ev_token": {
                    // A JSON null is consumed and the field stays null; continue moves straight on
                    // to the next name.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        continue;
                    }
                    out.evToken = in.nextString();
                    break;
                }

                default: {
                    // Unknown keys are skipped whole, nested values included, so extra fields
                    // don't stop parsing.
                    in.skipValue();
                    break;
                }
            }
        }

        in.endObject();
        return out;
    }

    @Override
    public void write(final JsonWriter out, final EvToken value) throws IOException {


        out.beginObject();

        // A null token is left out of the object instead of being written as JSON null.
        if (value.evToken != null) {
            out.name("ev_token");
            out.value(value.evToken);
        }

        out.endObject();
    }
}
