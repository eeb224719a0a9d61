package com.alnolix.lar.larlib.format;

/**
 * Packing writes the fields' data into the buffer, unpacking reads it back.
 */
public enum FormatDirection {
	FORMAT_PACK,
	FORMAT_UNPACK
}
