package com.infomir.stalkertv.server.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import unnamed.Channel;

/**
 * Reads a channel written by ChannelSerializer. A missing key leaves 0, false or null.
 */
public class ChannelDeserializer implements JsonDeserializer<Channel> {

    @Override
    public Channel deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject json = element.getAsJsonObject();
        return new Channel(
                getInt(json, "id"),
                getString(json, "name"),
                getInt(json, "number"),
                getString(json, "url"),
                getString(json, "logo"),
                getInt(json, "categoryId"),
                has(json, "favorite") && json.get("favorite").getAsBoolean());
    }

    private static boolean has(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    private static int getInt(JsonObject json, String key) {
        return has(json, key) ? json.get(key).getAsInt() : 0;
    }

    private static String getString(JsonObject json, String key) {
        return has(json, key) ? json.get(key).getAsString() : null;
    }
}
