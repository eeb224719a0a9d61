/*
 * Opens a USB serial link to the SAT device and moves raw bytes both ways. The constructor runs
 * open, which probes the attached USB devices, opens port 0 of a serial driver at 115200 8N1 and
 * starts a SerialInputOutputManager on its own thread with this object as listener. That reader
 * thread pushes each received chunk into incomingData through onNewData, and read drains the list
 * under the same lock. write sends straight to the port, and a failure there or in the reader goes
 * through onRunError, which tears the link down with disconnect.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import org.apache.commons.lang3.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

class SatCrComunicacao implements SatComunicacao, SerialInputOutputManager.Listener {
    /**
     * Action of the broadcast PendingIntent handed to UsbManager.requestPermission, so the user's
     * answer comes back as an intent with exactly this action.
     */
    private static final String INTENT_ACTION_GRANT_USB = "tellevia.com.br.darumamobilesat.GRANT_USB";
    private static final int LVL_MAIN = 2;
    private static final int LVL_FUNC = 3;
    /**
     * Timeout in milliseconds passed to each usbSerialPort.write call.
     */
    private static final int WRITE_WAIT_MILLIS = 1000;
    private SatCrLog UTIL = new SatCrLog();

    public enum UsbPermission {Unknown, Requested, Granted, Denied}
    private UsbPermission usbPermission = UsbPermission.Unknown;
    /**
     * Chunks from the reader thread, oldest first. Every access, from onNewData or read, holds
     * this list's own monitor, which is also the object read waits on.
     */
    private final List<byte[]> incomingData;

    private SerialInputOutputManager usbIoManager;
    private UsbSerialPort usbSerialPort;

    /**
     * incomingData must exist before open starts the reader, because onNewData can fire as soon as
     * the manager runs.
     */
    public SatCrComunicacao(Context context) {
        this.incomingData = new LinkedList<>();
        open(context);
    }

    //Metodo iniciarComunicacao == Connect == Método executado a fim de iniciar a comunicação com o USB
    public void open(Context context) {
        UTIL.inicio("iniciarComunicacao",LVL_MAIN,"");

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();

        for(final UsbDevice device : usbManager.getDeviceList().values())
        {
            final UsbSerialDriver driver = usbDefaultProber.probeDevice(device);

            if(driver != null) {
                // Only the first port of each driver is used. Every device that probes as serial
                // overwrites usbSerialPort, so the last one found in the loop is kept.
                // The port and reader opened for an earlier device are released first.
                if(usbIoManager != null) {
                    usbIoManager.stop();
                }
                usbIoManager = null;
                try {
                    if(usbSerialPort != null && usbSerialPort.isOpen()) {
                        usbSerialPort.close();
                    }
                } catch (IOException e) {}
                usbSerialPort = driver.getPorts().get(0);
                // openDevice returns null when the device cannot be opened, for example without
                // USB permission.
                UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());

                // With no connection and no permission, a permission request is raised and open
                // aborts with SecurityException, which also escapes the constructor, so open has
                // to run again once access is granted.
                if(usbConnection == null && usbPermission ==  UsbPermission.Unknown && !usbManager.hasPermission(driver.getDevice())) {
                    final PendingIntent intentRequestPermission = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_ACTION_GRANT_USB), PendingIntent.FLAG_IMMUTABLE);
                    usbManager.requestPermission(driver.getDevice(), intentRequestPermission);

                    throw new SecurityException("Usuário não tem permissão para acessar dispositivo");
                }

                // Any exception from opening, configuring or starting the reader ends in the
                // catch, which releases everything and logs, and the loop moves on to the next
                // device without rethrowing.
                try {
                    usbSerialPort.open(usbConnection);
                    // 115200 baud, 8 data bits, 1 stop bit, no parity.
                    usbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                    // A new single-thread executor is created for each opened port, and its reader
                    // loop keeps calling onNewData until usbIoManager.stop is called.
                    Executors.newSingleThreadExecutor().submit(usbIoManager);

                    UTIL.fim("iniciarComunicacao");
                } catch(Exception e) {
                    disconnect();
                    e.printStackTrace();
                    UTIL.mensagem(LVL_FUNC, "Erro iniciar comunicacao: " + e.getMessage());
                }

            }
        }
    }

    /**
     * Polls for up to 5000 ms, waiting 5000 / slicingFactor ms per pass with the queue open to
     * the reader. For example, slicingFactor 10 gives 500 ms slices, and 0 throws
     * ArithmeticException. Returns an empty array on timeout or interrupt.
     */
    public byte[] read(int slicingFactor) {
        // Integer division: slicingFactor 3 gives 1666 ms slices, and a factor above 5000 gives 0,
        // which makes wait(0) block until notified.
        final int slicedMilli = 5000 / slicingFactor;
        long currentMilli = System.currentTimeMillis();

        try {
            long timeoutMilli = currentMilli + 5000;
            List <Byte> byteList = new ArrayList<>();
            byte[] buffer;

            // The deadline is only checked between passes, so a call can run up to one slice past
            // 5000 ms.
            while(timeoutMilli > System.currentTimeMillis()) {
                synchronized (incomingData) {
                    // Drains every queued chunk, then waits one slice with the monitor released so
                    // the reader can append. If nothing arrived in that slice, the bytes so far
                    // count as the whole reply. Example with factor 10: a chunk at 0 ms is
                    // drained, a second arrives at 300 ms, the wait ends at 500 ms with one chunk
                    // queued, so the loop drains it, waits until 1000 ms, finds the list empty and
                    // returns both chunks.
                    if(incomingData.size() > 0) {
                        while(incomingData.size() > 0) {
                            buffer = incomingData.remove(0);

                            for(final byte element : buffer) {
                                byteList.add(element);
                            }
                        }

                        incomingData.wait(slicedMilli);
                        if(incomingData.size() == 0)
                            return ArrayUtils.toPrimitive(byteList.toArray(new Byte[byteList.size()]));
                    } else {
                        // Nothing is queued yet, so the code waits one slice and checks again.
                        incomingData.wait(slicedMilli);
                    }
                }
            }

        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        UTIL.mensagem(LVL_MAIN, "Timeout na leitura do retorno SAT");
        return new byte[0];
    }

    public void write(byte[] data) {
        try {
            // usbSerialPort is null after disconnect, so a write then throws, and that goes to
            // onRunError like an I/O failure.
            usbSerialPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            onRunError(e);
        }
    }

    /**
     * Stops the reader, calls SatCr.removerInstanciaComunicacao, then closes and clears the port.
     * Each step checks for the null state an earlier call leaves, and an IOException on close is
     * ignored so the port is still cleared.
     */
    private void disconnect() {
        if(usbIoManager != null) {
            usbIoManager.stop();
        }

        usbIoManager = null;
        SatCr.removerInstanciaComunicacao();

        try {
            if(usbSerialPort != null && usbSerialPort.isOpen()) {
                usbSerialPort.close();
            }
        } catch (IOException e) {}

        usbSerialPort = null;
    }

    @Override
    public void onNewData(byte[] data) {
        // Runs on the reader thread and blocks while read holds the monitor to drain. It adds
        // without notifying, so a waiting read only wakes when its slice runs out.
        synchronized (incomingData) {
            if(data != null) {
                incomingData.add(data);

            }

        }
    }

    @Override
    public void onRunError(Exception e) {
        UTIL.mensagem(LVL_MAIN, "Erro ao executar comando: " + e.getMessage());
        Exception exception = null;

        // A null port means no device was kept by open or disconnect already ran, so the error is
        // reported as an undetected SAT device. In both cases the link is torn down and nothing is
        // rethrown.
        if(usbSerialPort == null)
            exception = new TelleviaException(-1, "O dispositivo SAT não foi detectado");
        else
            exception = e;

        exception.printStackTrace();
        disconnect();
    }

}
