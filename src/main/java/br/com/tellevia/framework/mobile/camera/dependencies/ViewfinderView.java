/*
 * A View drawn over the camera preview. Each onDraw gets the framing rectangle from CameraManager
 * and paints around it. drawViewfinder and drawResultBitmap switch between the outlined live frame
 * and a still image, and both call invalidate to trigger a redraw.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;

/**
 * Darkens the preview outside the framing rectangle and shows there the frame or, after a read, the
 * marked frame.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap resultBitmap;

	public ViewfinderView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		// With no manager, or a container not yet laid out, there is no frame and nothing is
		// drawn.
		Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		// The mask is darker after a read, with alpha 0xB0 instead of 0x60.
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		// Four rectangles cover the areas above, left of, right of and below the frame. On an
		// 800x600 view the frame is (100,150,700,450), so the bands are 0–150 on top, 0–100 and
		// 700–800 at the sides, and 450–600 at the bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			// The whole bitmap is scaled into the framing rectangle, since the source rectangle is
			// null.
			canvas.drawBitmap(resultBitmap, null, frame, null);
		} else {
			paint.setColor(FRAME_COLOR);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(frame, paint);
		}
	}

	/**
	 * Clears the result so the next draw shows the live frame outline again.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Shows the read frame in place of the live preview; null goes back to the frame.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
