/*
 * Holds the decoding state for one TelleviaScanner. The constructor picks a beep manager and the
 * barcode formats from the configuration, and startDecoding and stopDecoding create and quit the
 * decode handler, whose presence isDecoding reports. On a result, handleDecode beeps, draws the
 * result points onto the frame, shows it in the viewfinder, sets the status text and posts the
 * result intent after a delay.
 */
package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import br.com.tellevia.framework.mobile.camera.dependencies.BeepManager;
import br.com.tellevia.framework.mobile.camera.dependencies.DecodeFormatManager;
import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Vector;

/**
 * Links a TelleviaScanner to a decode handler: beeps, marks the result points on the frame and posts
 * the result intent.
 */
class TelleviaDecoder {

  /**
   * Delay in ms between drawing the result and delivering the result message.
   */
  private static final long INTENT_RESULT_DURATION = 1500L;
  /**
   * Built from a config with beep and vibration turned off; it is used when no beep sound is
   * configured.
   */
  private BeepManager beepManagerNull;
  private TelleviaScannerHandler handler;
  private TelleviaScanner scanner;
  private Vector<BarcodeFormat> decodeFormats;
  private BeepManager beepManager;
  private boolean isDecoding;
  private TelleviaConfigScanner conf;

  public TelleviaDecoder(TelleviaScanner scanner, TelleviaConfigScanner conf) {
    this.scanner = scanner;
    this.conf = conf;
    ZXingLibConfig silentConfig = new TelleviaConfigScanner();
    silentConfig.playBeepOnDecoded = false;
    silentConfig.vibrateOnDecoded = false;
    beepManagerNull = new BeepManager(null, 0, silentConfig);
    // An idBeepCode of 0 selects the silent manager; any other value is handed to BeepManager as
    // the sound for the parent activity.
    if (conf.idBeepCode == 0)
      beepManager = beepManagerNull;
    else
      beepManager =  new BeepManager(scanner.getParentActivity(), conf.idBeepCode, conf);
    
    // Writes conf.tipoCodigo into the activity's own launch intent as SCAN_FORMATS so that the
    // intent-based parser can read it; the extra stays on that intent afterwards.
    Intent dummyIntent = scanner.getParentActivity().getIntent();
    dummyIntent.putExtra("SCAN_FORMATS", conf.tipoCodigo);
	decodeFormats = DecodeFormatManager.parseDecodeFormats(dummyIntent);
    beepManager.updatePrefs();
    isDecoding = false;
  }
  
  private  static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
    canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
  }
  
  /**
   * Draws on the bitmap itself: a white 3 px border inset by 2 px, then the points. Two points
   * become one line, four points from UPC-A or EAN-13 become two separate lines, and any other
   * count becomes 10 px dots. With no points nothing is drawn, not even the border.
   */
  private void drawResultPoints(Bitmap barcode, Result rawResult) {
    ResultPoint[] points = rawResult.getResultPoints();
    if (points != null && points.length > 0) {
      Canvas canvas = new Canvas(barcode);
      
      Paint paint = new Paint();
      
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(3);
      paint.setStyle(Paint.Style.STROKE);
      // For a 640x480 frame the border runs from (2,2) to (638,478).
      Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
      canvas.drawRect(border, paint);

      paint.setColor(0xC0FFFF00);
      if (points.length == 2) {
        paint.setStrokeWidth(4);
        drawLine(canvas, paint, points[0], points[1]);
      } else if (points.length == 4 &&
                 (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A) ||
                  rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
        drawLine(canvas, paint, points[0], points[1]);
        drawLine(canvas, paint, points[2], points[3]);
      } else {
        paint.setStrokeWidth(10);
        for (ResultPoint point : points) {
          canvas.drawPoint(point.getX(), point.getY(), paint);
        }
      }
    }
  }
  
	public Handler getHandler() {
		return handler;
	}
  
	/**
	 * The bitmap must be mutable, because a Canvas is drawn onto it.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Activity activity = scanner.getParentActivity();
		// scanner.getHandler returns this decoder's own handler, so the result message goes back
		// to the handler created in startDecoding.
		Handler toSendHandler = scanner.getHandler();
		
		beepManager.playBeepSoundAndVibrate();
		
		drawResultPoints(barcode, rawResult);
		scanner.getViewfinderView().drawResultBitmap(barcode);
		
		String resultado = rawResult.toString();
		
		if (conf.copyToClipboard) {
		      ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		      clipboard.setText(resultado);
		}
		
		scanner.setStatusText("Resultado => "+resultado);
		
		// The result intent takes the action of the activity's launch intent.
		Intent intent = new Intent(activity.getIntent().getAction());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("SCAN_RESULT", resultado);
	    intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
	    byte[] rawBytes = rawResult.getRawBytes();
	    // Raw bytes are added only when the result has at least one.
	    if (rawBytes != null && rawBytes.length > 0) {
	      intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
	    }

	    Message message = Message.obtain(toSendHandler, IVariaveisScaner.returnScanResult);
	    message.obj = intent;
	    toSendHandler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
	  
	}

	public boolean isDecoding() {
		return isDecoding;
	}
	
	/**
	 * Builds the handler only when none is held, so a second call while decoding does nothing.
	 */
	public void startDecoding(){
		  if (handler == null) {
			  isDecoding = true;
			  handler = new TelleviaScannerHandler(scanner, decodeFormats, "");
		  }
	}
	
	/**
	 * The handler is quit before the field is cleared; afterwards startDecoding builds a new one.
	 */
	public void stopDecoding(){
		  if (handler != null) {
			handler.quitSynchronously();
		    handler = null;
		    isDecoding = false;
		  }
	}

  
}
