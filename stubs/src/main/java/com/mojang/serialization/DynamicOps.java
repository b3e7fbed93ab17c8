// Stand-in for Mojang serialization's DynamicOps: reads and writes one data format (JSON, NBT) for the codecs.
package com.mojang.serialization;

import java.util.*;

public interface DynamicOps<T>
{
	T createInt(int value);
	T createLong(long value);
	T createFloat(float value);
	T createBoolean(boolean value);
	T createString(String value);
	T createList(List<T> values);
	T createMap(Map<String, T> values);

	DataResult<Number> getNumberValue(T input);
	DataResult<Boolean> getBooleanValue(T input);
	DataResult<String> getStringValue(T input);
	DataResult<List<T>> getList(T input);
	DataResult<Map<String, T>> getMap(T input);
}
