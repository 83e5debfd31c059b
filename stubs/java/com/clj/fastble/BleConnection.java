// Stand-in for the FastBle library, written for this app from its calls alone:
// one GATT connection and its queue of requests.
package com.clj.fastble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * One connection. Its BluetoothGattCallback posts every event to the main thread, where all of
 * this state lives. GATT requests (notify, write, MTU) run one at a time, each waiting for its
 * answer or the operate time-out, since the stack refuses a request while another is pending.
 */
final class BleConnection {

    static final long CONNECT_TIME_OUT = 10000;
    static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CONNECTING = 0;
    private static final int DISCOVERING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private static final int OP_MTU = 1;
    private static final int OP_WRITE = 2;
    private static final int OP_NOTIFY = 3;

    private final BleManager manager;
    private final BleDevice device;
    private final BleGattCallback callback;
    private final Handler handler;
    private volatile int state = CONNECTING;
    private BluetoothGatt gatt;
    /** Notify callbacks by "serviceUuid|charUuid". */
    private final Map<String, BleNotifyCallback> notifyCallbacks =
            new HashMap<String, BleNotifyCallback>();
    private final LinkedList<Operation> queue = new LinkedList<Operation>();
    private Operation current;

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            failConnect(new BleException(BleException.ERROR_CODE_TIMEOUT,
                    "no connection within " + CONNECT_TIME_OUT + " ms"));
        }
    };

    private final Runnable operationTimeout = new Runnable() {
        @Override
        public void run() {
            Operation op = current;
            if (op == null) {
                return;
            }
            current = null;
            op.fail(new BleException(BleException.ERROR_CODE_TIMEOUT,
                    "no answer within " + manager.getOperateTimeout() + " ms"));
            next();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(status);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete(OP_MTU, null, status, mtu);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch,
                                          final int status) {
            final UUID uuid = ch.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete(OP_WRITE, uuid, status, 0);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor,
                                      final int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
            final UUID uuid = ch == null ? null : ch.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete(OP_NOTIFY, uuid, status, 0);
                }
            });
        }

        /** Called by Android before 13 (and by code that still calls it). */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch, ch.getValue());
        }

        /** Called by Android 13 and later. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch,
                                            byte[] value) {
            changed(ch, value);
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            // Copied now: the characteristic may hold the next value by the time this runs.
            final byte[] data = value == null ? new byte[0] : value.clone();
            final UUID charUuid = ch.getUuid();
            BluetoothGattService service = ch.getService();
            final UUID serviceUuid = service == null ? null : service.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchChanged(serviceUuid, charUuid, data);
                }
            });
        }
    };

    BleConnection(BleManager manager, BleDevice device, BleGattCallback callback, Handler handler) {
        this.manager = manager;
        this.device = device;
        this.callback = callback;
        this.handler = handler;
    }

    String getMac() {
        return device.getMac();
    }

    boolean isConnected() {
        return state == CONNECTED;
    }

    void connect(Context context, boolean autoConnect) {
        BluetoothDevice bluetoothDevice = device.getDevice();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback,
                        BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = bluetoothDevice.connectGatt(context, autoConnect, gattCallback);
            }
        } catch (RuntimeException e) {
            manager.log("connectGatt failed: " + e);
            gatt = null;
        }
        if (gatt == null) {
            failConnect(new BleException(BleException.ERROR_CODE_REFUSED, "connectGatt refused"));
            return;
        }
        manager.log("connecting to " + device);
        handler.postDelayed(connectTimeout, CONNECT_TIME_OUT);
    }

    void disconnect() {
        if (state == CLOSED) {
            return;
        }
        if (state != CONNECTED) {
            failConnect(new BleException(BleException.ERROR_CODE_REFUSED,
                    "connection cancelled by disconnect()"));
            return;
        }
        end(true, BluetoothGatt.GATT_SUCCESS);
    }

    /** Closes without telling the app (BleManager.init). */
    void release() {
        state = CLOSED;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(operationTimeout);
        queue.clear();
        current = null;
        if (gatt != null) {
            try {
                gatt.close();
            } catch (RuntimeException e) {
                manager.log("close failed: " + e);
            }
        }
    }

    // ---- connection events ----

    private void onStateChange(int status, int newState) {
        if (state == CLOSED) {
            return;
        }
        manager.log(device.getMac() + " state " + newState + ", status " + status);
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (state != CONNECTING) {
                return;
            }
            state = DISCOVERING;
            boolean started;
            try {
                started = gatt.discoverServices();
            } catch (RuntimeException e) {
                started = false;
            }
            if (!started) {
                failConnect(new BleException(BleException.ERROR_CODE_REFUSED,
                        "discoverServices refused"));
            }
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED
                || status != BluetoothGatt.GATT_SUCCESS) {
            if (state == CONNECTED) {
                end(false, status);
            } else {
                failConnect(new BleException(BleException.ERROR_CODE_GATT,
                        "connection failed, status " + status));
            }
        }
    }

    private void onDiscovered(final int status) {
        if (state != DISCOVERING) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failConnect(new BleException(BleException.ERROR_CODE_GATT,
                    "service discovery failed, status " + status));
            return;
        }
        state = CONNECTED;
        handler.removeCallbacks(connectTimeout);
        manager.log("connected to " + device);
        final BluetoothGatt g = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectSuccess(device, g, status);
            }
        });
    }

    private void failConnect(final BleException e) {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        handler.removeCallbacks(connectTimeout);
        manager.removeConnection(this);
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (RuntimeException ignored) {
                // Closing is best effort.
            }
        }
        manager.log("connect failed: " + e.getDescription());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(e);
            }
        });
    }

    /** Ends a connection that was up: fails pending requests, closes, reports onDisConnected. */
    private void end(final boolean active, final int status) {
        state = CLOSED;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(operationTimeout);
        manager.removeConnection(this);
        final BluetoothGatt g = gatt;
        try {
            if (active) {
                g.disconnect();
            }
            g.close();
        } catch (RuntimeException e) {
            manager.log("close failed: " + e);
        }
        notifyCallbacks.clear();
        BleException gone = new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "disconnected");
        if (current != null) {
            Operation op = current;
            current = null;
            op.fail(gone);
        }
        while (!queue.isEmpty()) {
            queue.removeFirst().fail(gone);
        }
        manager.log("disconnected from " + device + (active ? " on request" : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDisConnected(active, device, g, status);
            }
        });
    }

    // ---- requests ----

    void notify(String serviceUuid, String charUuid, final BleNotifyCallback cb) {
        final UUID service = uuid(serviceUuid);
        final UUID characteristic = uuid(charUuid);
        if (service == null || characteristic == null) {
            notifyFailed(handler, cb, badUuid(serviceUuid, charUuid));
            return;
        }
        final String key = key(service, characteristic);
        enqueue(new Operation(OP_NOTIFY, characteristic) {
            @Override
            BleException start() {
                BluetoothGattCharacteristic ch = find(service, characteristic);
                if (ch == null) {
                    return notFound(service, characteristic);
                }
                BluetoothGattDescriptor ccc = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (ccc == null) {
                    return new BleException(BleException.ERROR_CODE_NOT_FOUND,
                            "characteristic " + characteristic + " has no 0x2902 descriptor");
                }
                if (!gatt.setCharacteristicNotification(ch, true)) {
                    return new BleException(BleException.ERROR_CODE_REFUSED,
                            "setCharacteristicNotification refused");
                }
                int properties = ch.getProperties();
                // FastBle's notify always writes the notification value to the 0x2902 descriptor
                // and leaves indications to its separate indicate call, while this stub writes the
                // indication value whenever the characteristic can indicate but not notify.
                byte[] value = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                // Routed from now on: values may follow the descriptor write's answer at once.
                notifyCallbacks.put(key, cb);
                if (!writeDescriptor(ccc, value)) {
                    removeRoute(key, cb);
                    return new BleException(BleException.ERROR_CODE_REFUSED,
                            "writeDescriptor refused");
                }
                return null;
            }

            @Override
            void done(int status, int value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onNotifySuccess();
                        }
                    });
                } else {
                    fail(gattError("descriptor write", status));
                }
            }

            @Override
            void fail(BleException e) {
                removeRoute(key, cb);
                notifyFailed(handler, cb, e);
            }
        });
    }

    void write(String serviceUuid, String charUuid, byte[] data, final BleWriteCallback cb) {
        final UUID service = uuid(serviceUuid);
        final UUID characteristic = uuid(charUuid);
        if (service == null || characteristic == null) {
            writeFailed(handler, cb, badUuid(serviceUuid, charUuid));
            return;
        }
        if (data == null) {
            writeFailed(handler, cb, new BleException(BleException.ERROR_CODE_REFUSED, "data is null"));
            return;
        }
        final byte[] bytes = data.clone();
        enqueue(new Operation(OP_WRITE, characteristic) {
            @Override
            BleException start() {
                BluetoothGattCharacteristic ch = find(service, characteristic);
                if (ch == null) {
                    return notFound(service, characteristic);
                }
                int writable = BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
                if ((ch.getProperties() & writable) == 0) {
                    return new BleException(BleException.ERROR_CODE_REFUSED,
                            "characteristic " + characteristic + " is not writable");
                }
                if (!writeCharacteristic(ch, bytes)) {
                    return new BleException(BleException.ERROR_CODE_REFUSED,
                            "writeCharacteristic refused");
                }
                return null;
            }

            @Override
            void done(int status, int value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Always reported as packet 1 of 1, because this stub sends the whole
                            // array in one write. FastBle by default splits data longer than 20
                            // bytes into packets and reports each one with its index and the total
                            // count.
                            cb.onWriteSuccess(1, 1, bytes);
                        }
                    });
                } else {
                    fail(gattError("write", status));
                }
            }

            @Override
            void fail(BleException e) {
                writeFailed(handler, cb, e);
            }
        });
    }

    void requestMtu(final int mtu, final BleMtuChangedCallback cb) {
        enqueue(new Operation(OP_MTU, null) {
            @Override
            BleException start() {
                if (!gatt.requestMtu(mtu)) {
                    return new BleException(BleException.ERROR_CODE_REFUSED, "requestMtu refused");
                }
                return null;
            }

            @Override
            void done(int status, final int value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onMtuChanged(value);
                        }
                    });
                } else {
                    fail(gattError("MTU request", status));
                }
            }

            @Override
            void fail(BleException e) {
                mtuFailed(handler, cb, e);
            }
        });
    }

    // ---- the request queue ----

    /** A GATT request that Android answers through one BluetoothGattCallback method. */
    private abstract class Operation {
        final int kind;
        /** The characteristic the answer must name, or null for MTU. */
        final UUID charUuid;

        Operation(int kind, UUID charUuid) {
            this.kind = kind;
            this.charUuid = charUuid;
        }

        /** Sends the request: null when Android took it, else why it did not. */
        abstract BleException start();

        /** Android answered with this status (and value, the MTU for an MTU request). */
        abstract void done(int status, int value);

        /** The request did not go out, timed out or was cut off by a disconnect. */
        abstract void fail(BleException e);
    }

    private void enqueue(Operation op) {
        if (state != CONNECTED) {
            op.fail(new BleException(BleException.ERROR_CODE_NOT_CONNECTED,
                    "device is not connected"));
            return;
        }
        queue.addLast(op);
        next();
    }

    private void next() {
        while (current == null && !queue.isEmpty() && state == CONNECTED) {
            Operation op = queue.removeFirst();
            current = op;
            BleException refused;
            try {
                refused = op.start();
            } catch (RuntimeException e) {
                refused = new BleException(BleException.ERROR_CODE_REFUSED, e.toString());
            }
            if (refused == null) {
                handler.postDelayed(operationTimeout, manager.getOperateTimeout());
            } else {
                current = null;
                manager.log("request refused: " + refused.getDescription());
                op.fail(refused);
            }
        }
    }

    private void complete(int kind, UUID charUuid, int status, int value) {
        Operation op = current;
        if (state != CONNECTED || op == null || op.kind != kind
                || (op.charUuid != null && !op.charUuid.equals(charUuid))) {
            return;
        }
        current = null;
        handler.removeCallbacks(operationTimeout);
        op.done(status, value);
        next();
    }

    // ---- notifications ----

    private void dispatchChanged(UUID serviceUuid, UUID charUuid, final byte[] data) {
        if (state != CONNECTED) {
            return;
        }
        BleNotifyCallback cb = null;
        if (serviceUuid != null) {
            cb = notifyCallbacks.get(key(serviceUuid, charUuid));
        } else {
            String suffix = "|" + charUuid;
            for (Map.Entry<String, BleNotifyCallback> entry : notifyCallbacks.entrySet()) {
                if (entry.getKey().endsWith(suffix)) {
                    cb = entry.getValue();
                    break;
                }
            }
        }
        if (cb == null) {
            return;
        }
        final BleNotifyCallback target = cb;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onCharacteristicChanged(data);
            }
        });
    }

    private void removeRoute(String key, BleNotifyCallback cb) {
        if (notifyCallbacks.get(key) == cb) {
            notifyCallbacks.remove(key);
        }
    }

    // ---- helpers ----

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    @SuppressWarnings("deprecation")
    private boolean writeCharacteristic(BluetoothGattCharacteristic ch, byte[] bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeCharacteristic(ch, bytes, ch.getWriteType())
                    == BluetoothStatusCodes.SUCCESS;
        }
        ch.setValue(bytes);
        return gatt.writeCharacteristic(ch);
    }

    @SuppressWarnings("deprecation")
    private boolean writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    /** Reports a failed notify on the given (main) handler. */
    static void notifyFailed(Handler handler, final BleNotifyCallback cb, final BleException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onNotifyFailure(e);
            }
        });
    }

    static void writeFailed(Handler handler, final BleWriteCallback cb, final BleException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onWriteFailure(e);
            }
        });
    }

    static void mtuFailed(Handler handler, final BleMtuChangedCallback cb, final BleException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onSetMTUFailure(e);
            }
        });
    }

    private static String key(UUID service, UUID characteristic) {
        return service + "|" + characteristic;
    }

    private static UUID uuid(String text) {
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BleException badUuid(String service, String characteristic) {
        return new BleException(BleException.ERROR_CODE_NOT_FOUND,
                "bad UUID: service " + service + ", characteristic " + characteristic);
    }

    private static BleException notFound(UUID service, UUID characteristic) {
        return new BleException(BleException.ERROR_CODE_NOT_FOUND,
                "service " + service + " / characteristic " + characteristic + " not found");
    }

    private static BleException gattError(String what, int status) {
        return new BleException(BleException.ERROR_CODE_GATT, what + " failed, status " + status);
    }
}
