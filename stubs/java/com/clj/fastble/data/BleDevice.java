// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A device seen in a scan: the Android device, the name it showed and the signal strength. */
public class BleDevice {

    private final BluetoothDevice device;
    private final String name;
    private final int rssi;

    public BleDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The advertised name, else the device's own name, or null. */
    public String getName() {
        return name;
    }

    /** The device's MAC address, or null without a device. */
    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BleDevice)) {
            return false;
        }
        String mac = getMac();
        return mac != null && mac.equals(((BleDevice) o).getMac());
    }

    @Override
    public int hashCode() {
        String mac = getMac();
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + name + ", mac=" + getMac() + ", rssi=" + rssi + "}";
    }
}
