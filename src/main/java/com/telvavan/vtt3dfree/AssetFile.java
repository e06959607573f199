/*
 * Result of one asset load: its byte count and the buffer holding it.
 */
package com.telvavan.vtt3dfree;

import java.nio.ByteBuffer;

class AssetFile
{
	int numBytes;
	ByteBuffer bytebuffer;

	AssetFile()
	{
		bytebuffer = null;
	}
}
