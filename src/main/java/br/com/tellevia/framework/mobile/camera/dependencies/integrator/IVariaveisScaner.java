package br.com.tellevia.framework.mobile.camera.dependencies.integrator;

/**
 * Message codes of the scanner: returnScanResult carries the result intent to the caller's handler,
 * the others run between the scanner handler and its decode thread.
 */
public interface IVariaveisScaner {

	int returnScanResult = 0x5CA0;
	int decode = 0x5CA1;
	int decodeSucceeded = 0x5CA2;
	int decodeFailed = 0x5CA3;
}
