/*
 * Stand-in for WebSphere 6 (the host, not rebuilt): the registry of password encoders under its
 * WebSphere 6 name; it hands on the encoder of com.ibm.etools.encoders.EncoderDecoderRegistry.
 */
package com.ibm.wtp.internal.encoders;

public class EncoderDecoderRegistry
{
	private static final EncoderDecoderRegistry defaultRegistry = new EncoderDecoderRegistry();

	public static EncoderDecoderRegistry getDefaultRegistry()
	{
		return defaultRegistry;
	}

	public com.ibm.etools.encoders.EncoderDecoderRegistry.EncoderDecoder getDefaultEncoderDecoder()
	{
		return com.ibm.etools.encoders.EncoderDecoderRegistry.getDefaultRegistry().getDefaultEncoderDecoder();
	}
}
