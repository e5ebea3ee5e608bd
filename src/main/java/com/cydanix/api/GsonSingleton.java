/*
 * Lazily builds one shared Gson, set up with a custom field naming strategy and a Date
 * deserializer, and hands the same instance to every caller. Date fields in JSON are parsed from
 * strings, and unparseable values become null fields.
 */
package com.cydanix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.cydanix.api.util.gson.AndroidNamingStrategy;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GsonSingleton {

    private static Gson sGson;

    private GsonSingleton() {
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized Gson get() {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .setFieldNamingStrategy(new AndroidNamingStrategy())
                    .registerTypeAdapter(Date.class, new DateJsonDeserializer())
                    .create();
        }

        return sGson;
    }

    /**
     * Date format should be "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
     */
    private static class DateJsonDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            // A new formatter on each call keeps parsing thread-safe, because SimpleDateFormat
            // holds mutable state; the Z part accepts numeric offsets such as +0000.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            Date result = null;

            try {
                result = simpleDateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // unparseable dates are returned as null
            }

            return result;
        }
    }

}
