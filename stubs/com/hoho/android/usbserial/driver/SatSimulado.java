/*
 * Emulates a serial device whose single port answers each written call through responder. The
 * reply is queued in 16-byte pieces, and read hands out one piece per call after a delay that
 * follows the baud rate.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a SAT device on USB serial: its one port takes each write as a call
 * "numeroSessao|funcao|parametro|..." and answers it as the SAT's function replies begin,
 * "numeroSessao|codigo|mensagem|...". ConsultarSAT answers 08000 (in operation); any other
 * function 99999. Replies come back in 16-byte pieces, each after its time on the line at the
 * port's baud rate.
 */
class SatSimulado implements UsbSerialDriver {

    private static final int PEDACO = 16;

    private final UsbDevice device;
    private final Porta porta = new Porta();

    SatSimulado(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(porta);
    }

    static String responder(String chamada) {
        String[] campos = chamada.split("\\|", -1);
        if (campos.length < 2 || !campos[0].matches("\\d{1,6}"))
            return null;
        if (campos[1].equals("ConsultarSAT"))
            return campos[0] + "|08000|SAT em operação||";
        return campos[0] + "|99999|Função " + campos[1] + " não atendida||";
    }

    private static class Porta implements UsbSerialPort {
        private final LinkedBlockingQueue<byte[]> saida = new LinkedBlockingQueue<>();
        private volatile boolean aberta = false;
        private int baudRate = 9600;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null)
                throw new IOException("Connection closed");
            if (aberta)
                throw new IOException("Already open");
            aberta = true;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (!aberta)
                throw new IOException("Port not open");
            // Only the baud rate is kept; data bits, stop bits and parity are ignored here, while
            // the library's drivers apply them to the device.
            this.baudRate = baudRate;
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (!aberta)
                throw new IOException("Port not open");
            String resposta = responder(new String(src, StandardCharsets.UTF_8));
            if (resposta == null)
                return;
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i += PEDACO)
                saida.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PEDACO)));
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (!aberta)
                throw new IOException("Port not open");
            try {
                byte[] pedaco = saida.poll(timeout, TimeUnit.MILLISECONDS);
                if (pedaco == null)
                    return 0;
                // Each piece waits 10 bit times per byte, so 16 bytes at 9600 baud sleep
                // 16*10*1000000/9600 = 16666 microseconds.
                TimeUnit.MICROSECONDS.sleep(pedaco.length * 10 * 1000000L / baudRate);
                System.arraycopy(pedaco, 0, dest, 0, pedaco.length);
                return pedaco.length;
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        @Override
        public boolean isOpen() {
            return aberta;
        }

        @Override
        public void close() throws IOException {
            if (!aberta)
                throw new IOException("Already closed");
            aberta = false;
        }
    }
}
