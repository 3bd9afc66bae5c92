package com.calvinor.revinateandroid.net;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Reads Unix time in seconds (number or numeric string). Values above 10^11 are taken as
 * milliseconds, the form Jackson writes when the app re-serialises these objects.
 */
public class UnixTimeDeserializer extends JsonDeserializer<Date> {
    private static final long MAX_SECONDS = 100000000000L;

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        long time = Long.parseLong(jp.getValueAsString().trim());
        return new Date(time > MAX_SECONDS ? time : time * 1000L);
    }
}
