/*
 * Stand-in for WebSphere (the host, not rebuilt): the registry of password encoders. Its one
 * encoder writes "{xor}" and the Base64 form of the UTF-8 bytes each XOR-ed with '_', the form
 * the client property files take; a value already in that form is returned as it is.
 */
package com.ibm.etools.encoders;

public class EncoderDecoderRegistry
{
	private static final EncoderDecoderRegistry defaultRegistry = new EncoderDecoderRegistry();
	private final EncoderDecoder defaultEncoder = new EncoderDecoder();

	public static EncoderDecoderRegistry getDefaultRegistry()
	{
		return defaultRegistry;
	}

	public EncoderDecoder getDefaultEncoderDecoder()
	{
		return defaultEncoder;
	}

	public static class EncoderDecoder
	{
		public String encode(String value)
		{
			if (value == null || value.startsWith("{xor}"))
			{
				return value;
			}
			byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] ^= '_';
			}
			return "{xor}" + java.util.Base64.getEncoder().encodeToString(bytes);
		}
	}
}
