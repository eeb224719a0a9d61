/*
 * A main-thread Handler paired with its own background decode thread. The constructor starts the
 * shared camera's preview and asks for a single frame for the decode thread. That thread decodes
 * the frame and posts decodeSucceeded or decodeFailed back to the scanner's handler. A failure
 * requests the next frame, a success goes to the scanner's decoder, and returnScanResult is
 * forwarded to the caller. quitSynchronously tears the thread down again.
 */
package br.com.tellevia.framework.mobile.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import br.com.tellevia.framework.mobile.camera.dependencies.ISendHandler;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * One read: starts the preview and a decode thread, asks the camera for frames until one holds a
 * code, hands the result to the decoder and, when the decoder posts it back, stops and passes it on to
 * the caller's handler.
 */
public final class TelleviaScannerHandler extends Handler {

	/**
	 * This is the Bundle key under which the decode thread stores the grey frame and handleMessage
	 * reads it back, so both sides must use this constant.
	 */
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private final TelleviaScanner scanner;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;

	/**
	 * The camera must already be open in CameraManager, because startPreview and
	 * requestPreviewFrame do nothing without one, and no frame would then arrive.
	 */
	TelleviaScannerHandler(TelleviaScanner scanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Binding to the main looper makes result handling, and the frame requests it triggers,
		// run on the UI thread whichever thread builds this handler.
		super(Looper.getMainLooper());
		this.scanner = scanner;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list leaves POSSIBLE_FORMATS unset, so the reader tries every
		// format it supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null && characterSet.length() > 0) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// getLooper waits until the thread's looper exists, so the thread must be started before
		// the DecodeHandler is built.
		decodeThread = new HandlerThread("TelleviaDecode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), scanner, hints);
		CameraManager.get().startPreview();
		// Only one frame is requested. The next request is made only after this one fails, so at
		// most one frame is decoded at a time.
		CameraManager.get().requestPreviewFrame(decodeHandler, IVariaveisScaner.decode);
		scanner.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case IVariaveisScaner.decodeSucceeded:
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			// No new frame is requested on success, so decoding pauses after this result.
			scanner.getDecode().handleDecode((Result) message.obj, barcode);
			break;
		case IVariaveisScaner.decodeFailed:
			// Asks for the next frame, keeping the decode loop going one frame at a time.
			CameraManager.get().requestPreviewFrame(decodeHandler, IVariaveisScaner.decode);
			break;
		case IVariaveisScaner.returnScanResult:
			// The read is over; continueLeitura starts the next one.
			scanner.getDecode().stopDecoding();
			// message.obj is passed on unchanged; with no callback handler set, the result is
			// dropped.
			Handler callBack = scanner.getCallBackHandle();
			if (callBack != null) {
				Message.obtain(callBack, IVariaveisScaner.returnScanResult, message.obj).sendToTarget();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview first, which also clears the frame callback's handler so no new frame
	 * reaches the decode thread. It then ends that thread, waiting at most 500 ms for it to
	 * finish.
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Drops any of these messages still queued on this handler, so none is handled after
		// quitting.
		removeMessages(IVariaveisScaner.decodeSucceeded);
		removeMessages(IVariaveisScaner.decodeFailed);
		removeMessages(IVariaveisScaner.returnScanResult);
	}

	/**
	 * Runs on the decode thread and acts only on decode messages.
	 */
	private static final class DecodeHandler extends Handler {

		private final ISendHandler sender;
		/**
		 * One reader serves every frame: the hints are set once here, and decodeWithState reuses
		 * them on each call.
		 */
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Looper looper, ISendHandler sender, Map<DecodeHintType, Object> hints) {
			super(looper);
			this.sender = sender;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == IVariaveisScaner.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		}

		private void decode(byte[] data, int width, int height) {
			// Frames arrive as NV21 bytes, with arg1 and arg2 holding the preview width and height
			// set by CameraManager's preview callback.
			PlanarYUVLuminanceSource source = sender.getCameraManager().buildLuminanceSource(data, width, height);
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				// reset clears the reader's per-frame state whether or not a code was found, so
				// the next frame starts fresh.
				multiFormatReader.reset();
			}
			// With no handler to post to, the outcome is dropped and no further frame is
			// requested, so the loop stops here.
			Handler handler = sender.getHandler();
			if (handler == null) {
				return;
			}
			if (rawResult == null) {
				Message.obtain(handler, IVariaveisScaner.decodeFailed).sendToTarget();
				return;
			}
			Message message = Message.obtain(handler, IVariaveisScaner.decodeSucceeded, rawResult);
			Bundle bundle = new Bundle();
			// The bitmap is built only on success, so failed frames cost no conversion.
			bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		}

		/** The frame in grey, full size, so the result points fall where they were read. */
		private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
			int width = source.getWidth();
			int height = source.getHeight();
			byte[] luminance = source.getMatrix();
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				// Copies each luminance byte into red, green and blue with full alpha, so 0x80
				// becomes 0xFF808080. The & 0xFF keeps bytes above 127 from turning negative, and
				// the loop reads only width*height bytes even if the matrix array is longer.
				pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride equals width because pixels is packed row after row.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
	}
}
