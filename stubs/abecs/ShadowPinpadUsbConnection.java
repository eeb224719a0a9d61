package abecs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the USB link to an ABECS pinpad: bulk transfers on an {@link AbecsPinpad}'s endpoints reach
 * that pinpad, IN ones included (Robolectric's own shadow writes every bulk transfer to its outgoing stream).
 * A Robolectric shadow of UsbDeviceConnection, registered in src/test/resources/robolectric.properties.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPinpadUsbConnection extends ShadowUsbDeviceConnection {
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (!(endpoint instanceof AbecsPinpad.Endpoint)) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        AbecsPinpad pinpad = ((AbecsPinpad.Endpoint) endpoint).pinpad;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return pinpad.transmit(buffer, offset, length, timeout);
        }
        pinpad.receive(buffer, offset, length);
        return length;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
