/*
 * A Jackson deserializer for sub ratings that delegates to the application's shared ObjectMapper,
 * which reads a JSON object into a Hashtable mapping each string key to an Integer.
 */
package com.calvinor.revinateandroid.ui;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.calvinor.revinateandroid.CalvinorApplication;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class SubRatingDeserializer extends JsonDeserializer<Map<String,Integer>> {

	/**
	 * The result is always a Hashtable, whatever Map type the target field declares.
	 */
	@Override
	public Map<String, Integer> deserialize(JsonParser jp,
			DeserializationContext ctxt) throws IOException,
			JsonProcessingException {
		// sub ratings are read as a map of integer values
		return CalvinorApplication.getObjectMapper().readValue(jp,
				new TypeReference<Hashtable<String, Integer>>() {
				});
	}

}
