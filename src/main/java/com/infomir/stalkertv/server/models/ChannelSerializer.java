/*
 * Gson adapter that turns a Channel into a flat JSON object with one property per getter.
 * ChannelDeserializer reads the same keys back, so a key renamed here must be renamed there too.
 */
package com.infomir.stalkertv.server.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import unnamed.Channel;

/**
 * Writes a channel for ChannelDatabase's JSON cache, under the keys the portal uses.
 */
public class ChannelSerializer implements JsonSerializer<Channel> {

    @Override
    public JsonElement serialize(Channel channel, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("id", channel.getId());
        // name, url and logo may be null; the other values are primitives and are always written.
        json.addProperty("name", channel.getName());
        json.addProperty("number", channel.getNumber());
        json.addProperty("url", channel.getUrl());
        json.addProperty("logo", channel.getLogo());
        json.addProperty("categoryId", channel.getCategoryId());
        json.addProperty("favorite", channel.isFavorite());
        return json;
    }
}
