package com.cydanix.api.util.gson;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Names JSON keys after fields, without the Android member prefix: {@code mNextPage} is read from "nextPage".
 */
public class AndroidNamingStrategy implements FieldNamingStrategy {

    @Override
    public String translateName(Field field) {
        final String name = field.getName();
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            return Character.toLowerCase(name.charAt(1)) + name.substring(2);
        }
        return name;
    }
}
