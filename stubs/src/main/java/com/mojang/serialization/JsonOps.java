// Stand-in for Mojang serialization's JsonOps: the codecs' view of gson's JsonElement.
package com.mojang.serialization;

import java.util.*;

import com.google.gson.*;

public final class JsonOps implements DynamicOps<JsonElement>
{
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {}

	@Override public JsonElement createInt(final int value) { return new JsonPrimitive(value); }
	@Override public JsonElement createLong(final long value) { return new JsonPrimitive(value); }
	@Override public JsonElement createFloat(final float value) { return new JsonPrimitive(value); }
	@Override public JsonElement createBoolean(final boolean value) { return new JsonPrimitive(value); }
	@Override public JsonElement createString(final String value) { return new JsonPrimitive(value); }

	@Override
	public JsonElement createList(final List<JsonElement> values)
	{
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(final Map<String, JsonElement> values)
	{
		JsonObject object = new JsonObject();
		values.forEach(object::add);
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(final JsonElement input)
	{
		return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(final JsonElement input)
	{
		if(input instanceof JsonPrimitive p && p.isBoolean())
			return DataResult.success(p.getAsBoolean());
		// Any nonzero int reads true, so 256 is true here but false in Mojang's JsonOps, which
		// tests the byte value; non-numbers fail as 'Not a number'.
		return getNumberValue(input).map(n -> n.intValue() != 0);
	}

	@Override
	public DataResult<String> getStringValue(final JsonElement input)
	{
		// Numbers fail here; Mojang's JsonOps returns their text.
		return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<List<JsonElement>> getList(final JsonElement input)
	{
		return input instanceof JsonArray a ? DataResult.success(a.asList()) : DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, JsonElement>> getMap(final JsonElement input)
	{
		return input instanceof JsonObject o ? DataResult.success(new LinkedHashMap<>(o.asMap())) : DataResult.error(() -> "Not a map: " + input);
	}
}
