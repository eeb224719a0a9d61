package br.com.tellevia.framework.mobile.camera.dependencies.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the scanner (the back one when there is one): opens it on the preview surface,
 * runs the preview and hands single preview frames (NV21) to a handler.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final PreviewCallback previewCallback = new PreviewCallback();
	private FrameLayout container;
	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	private CameraManager() {
	}

	/**
	 * Makes the manager once; later calls only point it at the container whose middle is the framing
	 * rectangle, so an open camera stays with it.
	 */
	public static void init(Context context, FrameLayout container, ZXingLibConfig config) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		cameraManager.container = container;
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * rotation is the display's (Surface.ROTATION_*), to turn the preview upright.
	 */
	public void openDriver(int rotation, SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		int numero = Camera.getNumberOfCameras();
		if (numero == 0) {
			throw new IOException("Nenhuma camera encontrada.");
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = 0;
		for (int i = numero - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				id = i;
			}
		}
		Camera.getCameraInfo(id, info);
		Camera aberta = Camera.open(id);
		if (aberta == null) {
			throw new IOException("Nao foi possivel abrir a camera " + id + ".");
		}
		try {
			aberta.setPreviewDisplay(holder);
			int graus = rotation * 90;
			aberta.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - (info.orientation + graus) % 360) % 360
					: (info.orientation - graus + 360) % 360);
			Camera.Parameters parameters = aberta.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				aberta.setParameters(parameters);
			}
			Camera.Size size = parameters.getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		} catch (IOException | RuntimeException e) {
			aberta.release();
			throw e;
		}
		camera = aberta;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			previewCallback.setHandler(null, 0);
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message: obj the NV21 bytes, arg1/arg2 width/height.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The middle of the container (3/4 of its width, 1/2 of its height), where the viewfinder asks for
	 * the code; null before the container is laid out.
	 */
	public Rect getFramingRect() {
		int width = container == null ? 0 : container.getWidth();
		int height = container == null ? 0 : container.getHeight();
		if (width == 0 || height == 0) {
			return null;
		}
		int left = width / 8;
		int top = height / 4;
		return new Rect(left, top, width - left, height - top);
	}

	/**
	 * The whole frame is searched: a code anywhere in the preview is read.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	private final class PreviewCallback implements Camera.PreviewCallback {

		private Handler handler;
		private int message;

		void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler destino = handler;
			if (destino != null) {
				handler = null;
				destino.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
			}
		}
	}
}
