// Stand-in for the FastBle library, written for this app from its calls alone:
// scanning, connecting, notifications, writes and MTU on android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point. Requests may come from any thread and run on the main thread; every callback to
 * the app is posted to the main looper. One scan at a time; one connection per MAC address.
 */
public class BleManager {

    static final String TAG = "BleManager";

    private static BleManager instance;

    private Application context;
    private volatile boolean logEnabled;
    private int maxConnectCount = 7;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Handler mainHandler;
    /** The running scan, or null. Main thread only. */
    private ScanSession scan;
    /** Connections being set up or up, by MAC address. */
    private final Map<String, BleConnection> connections =
            new ConcurrentHashMap<String, BleConnection>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** Keeps the application and drops any scan or connection left from before, without callbacks. */
    public void init(Application app) {
        if (scan != null) {
            scan.drop();
            scan = null;
        }
        for (BleConnection connection : connections.values()) {
            connection.release();
        }
        connections.clear();
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** How many connections may be set up or up at once; connect fails beyond that. */
    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    /** Milliseconds a notify, write or MTU request may wait for its answer before it fails. */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The rule for later scans and connects (autoConnect); null restores the default rule. */
    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config == null ? new BleScanRuleConfig.Builder().build() : config;
    }

    /**
     * Scans for the rule's time-out, then stops and reports every distinct device (by MAC) that
     * passed the rule. onScanStarted(false) alone when Bluetooth is off or a scan is running.
     */
    public void scan(final BleScanCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startScan(callback);
            }
        });
    }

    /** Connects with BluetoothDevice.connectGatt and discovers services before reporting success. */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startConnect(bleDevice, callback);
            }
        });
    }

    /** Subscribes to a characteristic and routes its value changes to the callback. */
    public void notify(final BleDevice bleDevice, final String serviceUuid, final String charUuid,
                       final BleNotifyCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = connected(bleDevice);
                if (connection == null) {
                    BleConnection.notifyFailed(handler(), callback, notConnected());
                    return;
                }
                connection.notify(serviceUuid, charUuid, callback);
            }
        });
    }

    /** Writes the bytes to a characteristic in one packet. */
    public void write(final BleDevice bleDevice, final String serviceUuid, final String charUuid,
                      final byte[] data, final BleWriteCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = connected(bleDevice);
                if (connection == null) {
                    BleConnection.writeFailed(handler(), callback, notConnected());
                    return;
                }
                connection.write(serviceUuid, charUuid, data, callback);
            }
        });
    }

    /** Requests an ATT MTU; the callback gets the MTU the devices agreed on. */
    public void setMtu(final BleDevice bleDevice, final int mtu, final BleMtuChangedCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = connected(bleDevice);
                if (connection == null) {
                    BleConnection.mtuFailed(handler(), callback, notConnected());
                    return;
                }
                // FastBle fails an MTU request above 512 or below 23 at once. This stub has no
                // such range check and passes any value to requestMtu, leaving Android to refuse
                // or clamp it.
                connection.requestMtu(mtu, callback);
            }
        });
    }

    /** True once connect reported success, until the connection ends; false for null. */
    public boolean isConnected(BleDevice bleDevice) {
        // FastBle answers this from BluetoothManager's GATT connection state. This stub answers
        // from its own table, so a link that is up but still discovering services counts as not
        // connected here.
        return connected(bleDevice) != null;
    }

    /**
     * Ends the connection: onDisConnected(true, ...) for a connection that was up, onConnectFail
     * for one still being set up. Null or unknown devices are ignored.
     */
    public void disconnect(final BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = connections.get(bleDevice.getMac());
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    // ---- scanning ----

    private void startScan(final BleScanCallback callback) {
        if (scan != null) {
            log("scan refused: a scan is running");
            postScanStarted(callback, false);
            return;
        }
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = null;
        if (adapter != null && adapter.isEnabled()) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanner == null) {
            log("scan refused: Bluetooth is off");
            postScanStarted(callback, false);
            return;
        }
        final ScanSession session = new ScanSession(callback, scanRule, scanner, handler());
        scan = session;
        // Posted first so that it reaches the app before any device found while starting.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(session.started);
            }
        });
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            // A null filter list: the rule is applied here, to every result.
            scanner.startScan(null, settings, session.androidCallback);
        } catch (RuntimeException e) {
            log("startScan failed: " + e);
            scan = null;
            return;
        }
        session.started = true;
        log("scan started for " + session.rule.getScanTimeOut() + " ms");
        session.handler.postDelayed(session.timeout, session.rule.getScanTimeOut());
    }

    private void postScanStarted(final BleScanCallback callback, final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(success);
            }
        });
    }

    private final class ScanSession {
        final BleScanCallback callback;
        final BleScanRuleConfig rule;
        final BluetoothLeScanner scanner;
        final Handler handler;
        final List<BleDevice> found = new ArrayList<BleDevice>();
        boolean started;

        final ScanCallback androidCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }

            @Override
            public void onBatchScanResults(final List<ScanResult> results) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ScanResult result : results) {
                            onResult(result);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        log("scan failed, error " + errorCode);
                        finish();
                    }
                });
            }
        };

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        ScanSession(BleScanCallback callback, BleScanRuleConfig rule, BluetoothLeScanner scanner,
                    Handler handler) {
            this.callback = callback;
            this.rule = rule;
            this.scanner = scanner;
            this.handler = handler;
        }

        void onResult(ScanResult result) {
            if (scan != this || !started || result == null || result.getDevice() == null) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            String name = record == null ? null : record.getDeviceName();
            if (name == null) {
                name = deviceName(device);
            }
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            if (!rule.accepts(name, device.getAddress(), uuids)) {
                return;
            }
            for (int i = 0; i < found.size(); i++) {
                BleDevice known = found.get(i);
                if (device.getAddress().equals(known.getMac())) {
                    // Seen again: keep the latest signal strength.
                    found.set(i, new BleDevice(device, name != null ? name : known.getName(),
                            result.getRssi()));
                    return;
                }
            }
            final BleDevice bleDevice = new BleDevice(device, name, result.getRssi());
            found.add(bleDevice);
            log("found " + bleDevice);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanning(bleDevice);
                }
            });
        }

        void finish() {
            if (scan != this) {
                return;
            }
            scan = null;
            handler.removeCallbacks(timeout);
            try {
                scanner.stopScan(androidCallback);
            } catch (RuntimeException e) {
                log("stopScan failed: " + e);
            }
            final List<BleDevice> result = new ArrayList<BleDevice>(found);
            log("scan finished with " + result.size() + " device(s)");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanFinished(result);
                }
            });
        }

        /** Stops without telling the app. */
        void drop() {
            handler.removeCallbacks(timeout);
            try {
                scanner.stopScan(androidCallback);
            } catch (RuntimeException e) {
                log("stopScan failed: " + e);
            }
        }
    }

    private static String deviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    // ---- connecting ----

    private void startConnect(final BleDevice bleDevice, final BleGattCallback callback) {
        BleException refused = null;
        if (bleDevice == null || bleDevice.getDevice() == null) {
            refused = new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "device is null");
        } else if (!isBlueEnable()) {
            refused = new BleException(BleException.ERROR_CODE_NOT_ENABLED, "Bluetooth is off");
        } else if (connections.containsKey(bleDevice.getMac())) {
            refused = new BleException(BleException.ERROR_CODE_REFUSED,
                    "already connected or connecting to " + bleDevice.getMac());
        } else if (connections.size() >= maxConnectCount) {
            // FastBle keeps connections in an LRU map that disconnects the least recently used one
            // when the count goes past the limit. This stub refuses the new connect instead and
            // leaves existing connections alone.
            refused = new BleException(BleException.ERROR_CODE_REFUSED,
                    "at most " + maxConnectCount + " connections");
        }
        if (refused != null) {
            final BleException e = refused;
            log("connect refused: " + e.getDescription());
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(e);
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
            }
        });
        BleConnection connection = new BleConnection(this, bleDevice, callback, handler());
        connections.put(bleDevice.getMac(), connection);
        connection.connect(context, scanRule.isAutoConnect());
    }

    private BleConnection connected(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return null;
        }
        BleConnection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.isConnected() ? connection : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "device is not connected");
    }

    // ---- shared with BleConnection ----

    void removeConnection(BleConnection connection) {
        connections.remove(connection.getMac(), connection);
    }

    long getOperateTimeout() {
        return operateTimeout;
    }

    void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    @SuppressWarnings("deprecation")
    private BluetoothAdapter adapter() {
        if (context != null) {
            BluetoothManager manager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    private synchronized Handler handler() {
        Looper main = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
        }
        return mainHandler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }
}
