package br.com.tellevia.framework.mobile.camera.dependencies.config;

/**
 * What the scanner does once a code is read.
 */
public class ZXingLibConfig {

	public boolean copyToClipboard = false;
	public boolean playBeepOnDecoded = true;
	public boolean vibrateOnDecoded = false;
}
