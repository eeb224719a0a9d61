package com.alnolix.lar.larlib.format.function;

/**
 * Where a FormatFunction works on a field: before, on or after its body.
 */
public enum SideFunction {
	PREFIX,
	BODY,
	SUFFIX
}
