package br.com.tellevia.framework.mobile.camera.dependencies;

import android.os.Handler;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;

/**
 * What the decode thread needs from its scanner: the camera that gives the frames and the handler
 * that gets the results.
 */
public interface ISendHandler {

	Handler getHandler();

	CameraManager getCameraManager();
}
