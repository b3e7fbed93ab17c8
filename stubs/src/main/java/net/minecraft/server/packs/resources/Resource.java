// Stand-in for Minecraft's Resource: the content of one data file.
package net.minecraft.server.packs.resources;

import java.io.*;
import java.nio.charset.StandardCharsets;

public class Resource
{
	private final byte[] content;

	public Resource(final byte[] content)
	{
		this.content = content;
	}

	public InputStream open() { return new ByteArrayInputStream(this.content); }

	public BufferedReader openAsReader() { return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8)); }
}
