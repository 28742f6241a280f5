/*
 * Gson adapter that builds a Channel from the object ChannelSerializer writes, reading the numbers
 * and the flag directly and the texts through getString.
 */
package com.infomir.stalkertv.server.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import unnamed.Channel;

/**
 * Reads a channel written by ChannelSerializer. Gson leaves out a null text, which reads back as
 * null.
 */
public class ChannelDeserializer implements JsonDeserializer<Channel> {

    @Override
    public Channel deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // id, number, categoryId and favorite must be present, since get returns null for a
        // missing key.
        JsonObject json = element.getAsJsonObject();
        return new Channel(
                json.get("id").getAsInt(),
                getString(json, "name"),
                json.get("number").getAsInt(),
                getString(json, "url"),
                getString(json, "logo"),
                json.get("categoryId").getAsInt(),
                json.get("favorite").getAsBoolean());
    }

    private static String getString(JsonObject json, String key) {
        // has tests only whether the key is present.
        return json.has(key) ? json.get(key).getAsString() : null;
    }
}
