package com.belrelia.dtefmobile.pinpad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CRetorno;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serial (RFCOMM) link to a paired Bluetooth pinpad, and the choice of that pinpad.
 */
public class PinpadBluetoothService {
    private static final Logger LOGGER = Log.getLogger(PinpadBluetoothService.class);
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static PinpadBluetoothService instance;

    private final CDTEFMobile cdtefMobile;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    private PinpadBluetoothService(CDTEFMobile cdtefMobile) {
        this.cdtefMobile = cdtefMobile;
    }

    public static PinpadBluetoothService init(CDTEFMobile cdtefMobile) {
        instance = new PinpadBluetoothService(cdtefMobile);
        return instance;
    }

    public static PinpadBluetoothService get() {
        return instance;
    }

    /**
     * The MAC address the operator picks among the paired devices, "" when there is none or the
     * choice is cancelled.
     */
    public static String selectPinpad() {
        String mac = choosePinpad();
        return mac == null ? "" : mac;
    }

    /**
     * The pinpad to use: the one stored in PinPadMAC, else the one chosen among the paired
     * devices (then stored). "" when there is none, "Cancelada" when the operator cancels.
     * PinPadAtivoConfig records whether there is one.
     */
    public static String getPinpad(CConfig cConfig) {
        String mac = cConfig.getString("PinPadMAC", "");
        if (mac.isEmpty()) {
            mac = choosePinpad();
            if (mac == null) {
                return "Cancelada";
            }
            cConfig.putString("PinPadMAC", mac);
        }
        cConfig.putBoolean("PinPadAtivoConfig", !mac.isEmpty());
        return mac;
    }

    /**
     * Null when the operator cancels the menu shown for two or more paired devices.
     */
    private static String choosePinpad() {
        List<BluetoothDevice> devices = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                devices.addAll(adapter.getBondedDevices());
            }
        } catch (SecurityException e) {
            LOGGER.error(e.getMessage(), e);
        }
        if (devices.isEmpty()) {
            return "";
        }
        if (devices.size() == 1 || instance == null) {
            return devices.get(0).getAddress();
        }
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < devices.size(); i++) {
            if (i > 0) {
                menu.append('#');
            }
            menu.append('(').append(i + 1).append(",'").append(devices.get(i).getName())
                    .append(" ").append(devices.get(i).getAddress()).append("')");
        }
        CRetorno retorno = instance.cdtefMobile.selecionaOpcao("Selecione o pinpad", menu.toString(), 0);
        if (retorno.getResultado() != 0) {
            return null;
        }
        return devices.get(retorno.getIntRetorno() - 1).getAddress();
    }

    /**
     * 0 when connected, -4 when the pinpad cannot be reached.
     */
    public int connect(String mac) {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return 0;
        } catch (IOException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            disconnect();
            return -4;
        }
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        socket = null;
        in = null;
        out = null;
    }

    /**
     * The count written, or -1 without a connection.
     */
    public int write(byte[] buffer, int length) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(buffer, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The count read, or -1 without a connection.
     */
    public int read(byte[] buffer, int maxBytes) {
        if (in == null) {
            return -1;
        }
        try {
            return in.read(buffer, 0, maxBytes);
        } catch (IOException e) {
            return -1;
        }
    }
}
