/*
 * Reads and writes ApiTokenClaim as a JSON object using short keys, such as iss for the issuer and
 * exp for the expiration, in place of the field names. Strings are handled directly, and both
 * dates go through Gson's own Date adapter, so their JSON form follows that Gson instance's date
 * settings. Reading tolerates nulls and extra keys; writing leaves out every null field.
 */
package com.garnevo.skewer.token;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

@StaticGsonGenerated
public class ApiTokenClaim_StaticGsonTypeAdapter extends TypeAdapter<ApiTokenClaim> {

  /**
   * Fetched once from Gson in the constructor and reused for both iat and exp, in reading and in
   * writing.
   */
  private final TypeAdapter<Date> dateTypeAdapter;

  public ApiTokenClaim_StaticGsonTypeAdapter(Gson gson, TypeToken<ApiTokenClaim> typeToken) {
    dateTypeAdapter = gson.getAdapter(TypeToken.get(Date.class));
  }

  @Override
  public ApiTokenClaim read(JsonReader in) throws IOException {
    // Starts from an empty instance, so any key absent from the input leaves its field null; a
    // repeated key overwrites the earlier value.
    ApiTokenClaim instance = new ApiTokenClaim();

    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {

        case "iss":
          // A JSON null is consumed and the field is left null, since calling nextString on a null
          // token would throw.
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.issuer = in.nextString();
          break;

        case "sub":
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.subject = in.nextString();
          break;

        case "aud":
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.audience = in.nextString();
          break;

        case "iat":
          // Dates skip the null check here and leave null handling to the Date adapter.
          instance.issuedAt = dateTypeAdapter.read(in);
          break;

        case "exp":
          instance.expiration = dateTypeAdapter.read(in);
          break;

        case "request_hash":
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.requestHash = in.nextString();
          break;

        case "token_id":
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.tokenId = in.nextString();
          break;

        case "origin_client_id":
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            break;
          }
          instance.originClientId = in.nextString();
          break;

        default:
          // Keys other than the eight known ones are skipped along with their values, so unknown
          // keys do not break parsing.
          in.skipValue();
          break;
      }
    }
    in.endObject();

    return instance;
  }

  @Override
  public void write(JsonWriter out, ApiTokenClaim instance) throws IOException {
    out.beginObject();

    if (instance.issuer != null) {
      out.name("iss");
      out.value(instance.issuer);
    }

    if (instance.subject != null) {
      out.name("sub");
      out.value(instance.subject);
    }

    if (instance.audience != null) {
      out.name("aud");
      out.value(instance.audience);
    }

    if (instance.issuedAt != null) {
      out.name("iat");
      dateTypeAdapter.write(out, instance.issuedAt);
    }

    if (instance.expiration != null) {
      out.name("exp");
      dateTypeAdapter.write(out, instance.expiration);
    }

    if (instance.requestHash != null) {
      out.name("request_hash");
      out.value(instance.requestHash);
    }

    if (instance.tokenId != null) {
      out.name("token_id");
      out.value(instance.tokenId);
    }

    if (instance.originClientId != null) {
      out.name("origin_client_id");
      out.value(instance.originClientId);
    }

    out.endObject();
  }
}
