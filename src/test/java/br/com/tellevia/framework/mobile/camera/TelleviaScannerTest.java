/*
 * Drives TelleviaScanner against a shadow camera. It starts the scanner in a FrameLayout, runs an
 * asynchronous read, and feeds synthetic NV21 preview frames until a result Intent reaches the
 * caller's Handler as a returnScanResult message. Each test registers one back camera before the
 * activity is built, and the camera that CameraManager's singleton holds is read by reflection.
 * Besides decoding, the tests cover parameter parsing, continueLeitura, camera release by
 * finalizarLeitura, and a read retried after the camera failed to open.
 */
package br.com.tellevia.framework.mobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric so the Camera, Looper and view classes have shadows, and preview
 * callbacks can be invoked by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaScannerTest {

    private Activity act;
    private FrameLayout tela;
    private TelleviaScanner scanner;
    /**
     * Results arrive in order, and ler compares the list size before and after to find the one new
     * result.
     */
    private final List<Intent> lidos = new ArrayList<>();
    /**
     * The handler runs on the main looper, so results are delivered only when the test idles that
     * looper. Only returnScanResult messages are recorded, and every message is consumed.
     */
    private final Handler chamador = new Handler(Looper.getMainLooper(), m -> {
        if (m.what == IVariaveisScaner.returnScanResult) {
            lidos.add((Intent) m.obj);
        }
        return true;
    });

    @Before
    public void abreTela() {
        // A camera must be registered before the scanner tries to open one. Back facing with
        // orientation 90 describes an ordinary portrait device.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        tela = new FrameLayout(act);
        act.setContentView(tela);
    }

    @After
    public void fecha() {
        // Releasing the camera in every test keeps the CameraManager singleton from carrying an
        // open camera into the next test. Tests that only initialise leave scanner null.
        if (scanner != null) {
            scanner.finalizarLeitura();
        }
    }

    private static Camera camera() {
        // Reads CameraManager's private camera field. It is null when no camera is open, which the
        // release and open-failure tests check.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** An NV21 preview frame of the camera's size showing the code (texto null: a blank frame). */
    private static byte[] quadro(String texto, BarcodeFormat formato) throws Exception {
        // The frame must have the preview size the decoder expects, so the size is read from the
        // open camera.
        Camera.Size size = camera().getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 is a full Y plane followed by interleaved chroma at half that size. For 640x480
        // that is 307200 + 153600 = 460800 bytes. The whole buffer starts at 128, which leaves the
        // chroma neutral.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix matriz = texto == null ? null : new MultiFormatWriter().encode(texto, formato, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the luma plane is written: a set module becomes 0 (black), anything else
                // 255 (white). With no text the frame is all white and holds nothing to decode.
                nv21[y * w + x] = matriz != null && matriz.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Plays the camera: hands it the frame again and again, as a preview does, until a result arrives. */
    private Intent ler(byte[] frame) throws Exception {
        int antes = lidos.size();
        // Each pass delivers one preview frame, sleeps 10 ms so the decode thread can work, then
        // advances the main looper 100 ms to deliver any posted result. The loop stops at the
        // first new result or after 300 passes.
        for (int i = 0; i < 300 && lidos.size() == antes; i++) {
            shadowOf(camera()).invokePreviewCallback(frame);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Exactly one new result must have come, which also fails the test when all 300 passes
        // find nothing.
        assertEquals(antes + 1, lidos.size());
        return lidos.get(antes);
    }

    @Test
    public void iniciaNaTelaComESemParametros() {
        assertNotNull(TelleviaScanner.inicializar(act, tela));
        // Initialising adds three child views to the given container.
        assertEquals(3, tela.getChildCount());
        assertNotNull(TelleviaScanner.inicializar(act, new FrameLayout(act), "LEITOR"));

        FrameLayout outra = new FrameLayout(act);
        assertNotNull(TelleviaScanner.inicializar(act, outra, "LEITOR",
                "@SCAN(TIPOCODIGO=QR_CODE,EAN_13;TRATAEXCECAO=TRUE)"));
        assertEquals(3, outra.getChildCount());
        // The TIPOCODIGO list is copied as-is into the activity intent's SCAN_FORMATS extra.
        assertEquals("QR_CODE,EAN_13", act.getIntent().getStringExtra("SCAN_FORMATS"));
    }

    @Test
    public void parametroMalFormadoSegueOCaminhoDeErro() {
        // A parameter without the leading @ makes inicializar return null without adding any view.
        assertNull(TelleviaScanner.inicializar(act, tela, "LEITOR", "SCAN(TIPOCODIGO=QR_CODE)"));
        assertEquals(0, tela.getChildCount());
        try {
            // TIPOCODIGO has no '=' value, and because TRATAEXCECAO=TRUE the error is thrown and
            // names the parameter's position, 2.
            TelleviaScanner.inicializar(act, tela, "LEITOR", "@SCAN(TRATAEXCECAO=TRUE;TIPOCODIGO)");
            fail();
        } catch (TelleviaScanException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("parametro 2"));
        }
        try {
            // An unknown format name fails when the scanner is built and comes out as a
            // TelleviaException with that message prefix.
            TelleviaScanner.inicializar(act, tela, "LEITOR", "@SCAN(TRATAEXCECAO=TRUE;TIPOCODIGO=CODIGO_X)");
            fail();
        } catch (TelleviaException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Nao pode construir o Scaner."));
        }
        // None of the failing calls leave views behind in the container.
        assertEquals(0, tela.getChildCount());
    }

    @Test
    public void quadroComCodigoChegaAoHandlerDoChamador() throws Exception {
        scanner = TelleviaScanner.inicializar(act, tela);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(chamador));
        for (int i = 0; i < 3; i++) {
            // Blank frames must not send anything to the handler.
            shadowOf(camera()).invokePreviewCallback(quadro(null, null));
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(lidos.isEmpty());

        Intent lido = ler(quadro("CFe35240112345678000190", BarcodeFormat.QR_CODE));
        assertEquals("CFe35240112345678000190", lido.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", lido.getStringExtra("SCAN_RESULT_FORMAT"));
        assertNotNull(lido.getByteArrayExtra("SCAN_RESULT_BYTES"));
    }

    @Test
    public void continueLeituraLeOProximoCodigo() throws Exception {
        scanner = TelleviaScanner.inicializar(act, tela);
        scanner.lerCodigoDeBarrasAssincrono(chamador);
        ler(quadro("PRIMEIRO", BarcodeFormat.QR_CODE));
        // After a result the decoder stops until continueLeitura, so frames sent in between are
        // ignored.
        assertFalse(scanner.getDecode().isDecoding());

        scanner.continueLeitura();
        // A CODE_128 read succeeds when no format list was given.
        Intent lido = ler(quadro("7891234567895", BarcodeFormat.CODE_128));
        assertEquals("7891234567895", lido.getStringExtra("SCAN_RESULT"));
        assertEquals("CODE_128", lido.getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void finalizarLeituraSoltaACameraEUmaNovaLeituraAReabre() throws Exception {
        scanner = TelleviaScanner.inicializar(act, tela);
        scanner.lerCodigoDeBarrasAssincrono(chamador);
        Camera primeira = camera();
        // finalizarLeitura returns 0, releases the camera, stops decoding and clears the
        // singleton's field.
        assertEquals(0, scanner.finalizarLeitura());
        assertTrue(shadowOf(primeira).isReleased());
        assertFalse(scanner.getDecode().isDecoding());
        assertNull(camera());

        // A new read opens a new Camera object rather than reusing the released one.
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(chamador));
        assertNotSame(primeira, camera());
        assertEquals("DEPOIS", ler(quadro("DEPOIS", BarcodeFormat.QR_CODE)).getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void cameraQueNaoAbreETentadaDeNovoNaProximaLeitura() throws Exception {
        scanner = TelleviaScanner.inicializar(act, tela);
        // With no camera info registered the open fails: the read returns -1 and no camera is
        // kept.
        ShadowCamera.clearCameraInfo();
        assertEquals(-1, scanner.lerCodigoDeBarrasAssincrono(chamador));
        assertNull(camera());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering a camera again lets the next read open it, so the failure left no state
        // behind that blocks a retry.
        ShadowCamera.addCameraInfo(0, info);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(chamador));
        assertEquals("DEPOIS", ler(quadro("DEPOIS", BarcodeFormat.QR_CODE)).getStringExtra("SCAN_RESULT"));
    }
}
