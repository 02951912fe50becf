package com.prilavia.network.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prilavia.enums.EnumReport;

import java.lang.reflect.Type;

/**
 * Classe di adapter per il Gson dei tipi delle segnalazioni, scambiati con il server come codice intero.
 */

public class GsonEnumReportSerializerDeserializer implements JsonDeserializer<EnumReport>, JsonSerializer<EnumReport> {

    /**
     * Metodo che utilizza Gson per tradurre il codice del tipo ricevuto dal server in oggetto locale.
     * Chiamato da Gson.
     */
    @Override
    public EnumReport deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Fails when the element cannot be read as an int; a code with no matching type yields
        // whatever EnumReport.get returns.
        return EnumReport.get(json.getAsInt());
    }

    /**
     * Metodo che utilizza Gson per tradurre l'enumerazione dei tipi delle segnalazioni nel codice intero per il server.
     * Chiamato da Gson.
     */
    @Override
    public JsonElement serialize(EnumReport src, Type typeOfSrc, JsonSerializationContext context) {
        // Must stay the inverse of EnumReport.get so a serialized type reads back unchanged.
        return new JsonPrimitive(src.getCode());
    }
}
