package com.prilavia.network.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prilavia.network.geometry.GeometryPoint;

import java.lang.reflect.Type;

/**
 * Classe di adapter per il Gson del formato della geometria dei punti:
 * <pre>
                   service format: [longitude, latitude]
                   -> local format: GeometryPoint
 * </pre>
 */

public class GsonGeometryPointSerializerDeserializer implements JsonDeserializer<GeometryPoint>, JsonSerializer<GeometryPoint> {

    /**
     * Metodo che utilizza Gson per tradurre l'array di coordinate di un punto, da server
     * in oggetto locale. Il server invia i punti nella forma [long, lat], noi poi la traduciamo in {@link GeometryPoint}.
     * Chiamato da Gson.
     */
    @Override
    public GeometryPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray array = json.getAsJsonArray();
        // Swaps the wire order into the constructor: for [12.5, 41.9] the first argument is 41.9
        // and the second 12.5. Extra elements are ignored; fewer than two throws.
        return new GeometryPoint(array.get(1).getAsDouble(), array.get(0).getAsDouble());
    }

    /**
     * Metodo che utilizza Gson per tradurre l'oggetto GeometryPoint in array di coordinate punto,
     * ovvero serializzando con l'ordine [longitude, latitude].
     * Chiamato da Gson.
     */
    @Override
    public JsonElement serialize(GeometryPoint src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        // Longitude first, mirroring deserialize, so a point written here reads back unchanged.
        array.add(src.getLongitude());
        array.add(src.getLatitude());
        return array;
    }
}
