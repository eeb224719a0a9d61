/*
 * Drives `SatCr` against a Robolectric USB manager: with a shadow device attached, commands return
 * pipe-separated replies that begin with the session number sent, and without one a
 * `TelleviaException` reports that no SAT was detected. Each test first discards the shared
 * communication instance so that a device seen earlier is not reused.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SatCrTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void enviaComandoELeRespostaDoSat() {
        // Drops the cached communication so that the device added below is looked up again.
        SatCr.removerInstanciaComunicacao();
        UsbManager usb = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        // The shadow device is registered with permission granted (`true`).
        Shadows.shadowOf(usb).addOrUpdateUsbDevice(device, true);

        SatCr sat = new SatCr(ctx);
        // The reply echoes the session number 123456, followed by the code and the message.
        assertEquals("123456|08000|SAT em operação||", sat.enviarComando(123456, "ConsultarSAT"));
        // Extra arguments follow the command name; an AtivarSAT request returns code 99999.
        assertEquals("654321|99999|Função AtivarSAT não atendida||",
                sat.enviarComando(654321, "AtivarSAT", "1", "12345678", "16716114000172", "35"));
    }

    @Test
    public void semDispositivoSatNaoDetectado() {
        SatCr.removerInstanciaComunicacao();
        try {
            // No USB device is registered in this test, so detection fails.
            new SatCr(ctx).enviarComando(1, "ConsultarSAT");
            fail();
        } catch (TelleviaException e) {
            assertEquals("O dispositivo SAT não foi detectado", e.getMessage());
        }
    }
}
