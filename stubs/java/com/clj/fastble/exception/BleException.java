// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.exception;

/** Why a Bluetooth LE operation failed: a code and a description. */
public class BleException extends Exception {

    /**
     * FastBle's BleException is an abstract Serializable with a subclass for each kind of failure;
     * this stub is one concrete checked Exception that carries the code.
     */
    private static final long serialVersionUID = 1L;

    /** The operation got no answer within the operate (or connect) time-out. */
    public static final int ERROR_CODE_TIMEOUT = 100;
    /** The GATT stack answered with a status other than GATT_SUCCESS. */
    public static final int ERROR_CODE_GATT = 101;
    /** Bluetooth is off or missing. */
    public static final int ERROR_CODE_NOT_ENABLED = 102;
    /** The device is not connected (or was null). */
    public static final int ERROR_CODE_NOT_CONNECTED = 103;
    /** The service, characteristic or descriptor was not found on the device. */
    public static final int ERROR_CODE_NOT_FOUND = 104;
    /** The Android call refused the request. */
    public static final int ERROR_CODE_REFUSED = 105;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
