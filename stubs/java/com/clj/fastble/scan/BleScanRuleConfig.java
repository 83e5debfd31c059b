// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.scan;

import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

/**
 * Which devices a scan keeps and how long it runs. A null or empty filter keeps every device;
 * set filters must all pass.
 */
public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME_OUT = 10000;

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private boolean fuzzy;
    private String deviceMac;
    private boolean autoConnect;
    private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    /** Milliseconds; zero or less means the default of 10 s. */
    public long getScanTimeOut() {
        // FastBle treats a time-out of zero or less as a scan with no time limit; this stub swaps
        // in 10000 ms instead, so such a scan still stops after ten seconds.
        return scanTimeOut > 0 ? scanTimeOut : DEFAULT_SCAN_TIME_OUT;
    }

    /**
     * Whether a device passes: MAC equal ignoring case; name equal to one of the names, or
     * containing one when fuzzy; advertising at least one of the service UUIDs.
     */
    public boolean accepts(String name, String mac, List<ParcelUuid> advertisedUuids) {
        if (deviceMac != null && deviceMac.length() > 0
                && (mac == null || !deviceMac.equalsIgnoreCase(mac))) {
            return false;
        }
        if (hasNames()) {
            if (name == null) {
                return false;
            }
            boolean nameOk = false;
            for (String wanted : deviceNames) {
                if (wanted == null || wanted.length() == 0) {
                    continue;
                }
                if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                    nameOk = true;
                    break;
                }
            }
            if (!nameOk) {
                return false;
            }
        }
        if (serviceUuids != null && serviceUuids.length > 0) {
            if (advertisedUuids == null) {
                return false;
            }
            boolean uuidOk = false;
            for (UUID wanted : serviceUuids) {
                if (wanted != null && advertisedUuids.contains(new ParcelUuid(wanted))) {
                    uuidOk = true;
                    break;
                }
            }
            if (!uuidOk) {
                return false;
            }
        }
        return true;
    }

    private boolean hasNames() {
        if (deviceNames == null) {
            return false;
        }
        for (String wanted : deviceNames) {
            if (wanted != null && wanted.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        private UUID[] serviceUuids;
        private String[] deviceNames;
        private boolean fuzzy;
        private String deviceMac;
        private boolean autoConnect;
        private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids == null ? null : uuids.clone();
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names == null ? null : names.clone();
            return this;
        }

        public Builder setDeviceMac(String mac) {
            this.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.deviceNames = deviceNames;
            config.fuzzy = fuzzy;
            config.deviceMac = deviceMac;
            config.autoConnect = autoConnect;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
