/*
 * Drives MainActivity's USB measurement through the page's JS interface while a USB device is
 * attached through the UsbManager shadow. feed writes 20-byte packets into the shadow connection
 * and waits until UsbModel has parsed each one; sent reads the next 6-byte command that the app
 * wrote. DeviceRequest counts queued reads, so a test can tell when the reader thread is blocked
 * in a read and release it with one more packet. tearDown resets the statics on UsbModel,
 * BleDataStoreUtil and MyApplication, because they outlive each test. The last test checks the
 * application's attach and detach broadcasts and that an attach drops the Bluetooth GATT link.
 */
package com.project.diagsys.model.implModel;

import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.project.diagsys.PageRecorder;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.util.*;
import com.project.diagsys.view.implView.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRecorder.class, UsbMeasurementTest.DeviceRequest.class})
public class UsbMeasurementTest {

    /** A read as on a device: fills the array from index 0 (the stock shadow puts the incoming
     *  bytes at the buffer's position). Counts the reads begun, so a test knows the reader waits. */
    @Implements(UsbRequest.class)
    public static class DeviceRequest extends ShadowUsbRequest {
        /**
         * The field is volatile because the reader thread increments it while the test thread
         * polls it.
         */
        static volatile int reads;

        @Implementation @Override
        protected boolean queue(ByteBuffer buffer, int length) {
            reads++;
            // clear resets the position to 0, so super.queue places the incoming bytes at index 0.
            buffer.clear();
            return super.queue(buffer, length);
        }
    }

    private final List<byte[]> fed = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The activity is destroyed before the statics are reset, so that it stops using them
        // first.
        if (controller != null) controller.destroy();
        UsbModel.instance = null;
        UsbModel.pressureTestIsFinish = false;
        // The singleton is dropped by reflection so the next test gets a new instance.
        ReflectionHelpers.setStaticField(BleDataStoreUtil.class, "instance", null);
        BleDataStoreUtil.setAllData();
        MyApplication.setAllByteArray(null);
        MyApplication.isUsbEnable = false;
        MyApplication.device = null;
        MyApplication.myGatt = null;
        DeviceRequest.reads = 0;
    }

    @Test
    public void usbMeasurementKeepsResultAndPacketsForTheUpload() throws Exception {
        MyApplication.setUser(null);
        MainActivity activity = startMeasuring();
        UsbModel model = UsbModel.instance;
        // Pressure 1.2; wave sample 1.5, HR 72, 36.1 °C; baseline 2.5; result 120/80, HR 72, 36.1 °C.
        feed(model, "AA01040001D4C0", () -> UsbModel.realPressure == 1.2);
        // Each feed waits on a different field, so the next packet goes out only after the
        // previous one has taken effect.
        feed(model, "AA0208000249F000480E1A", () -> UsbModel.realHeartRate == 72);
        feed(model, "AA03040003D090", () -> UsbModel.realPressure == 2.5);
        // Four stored packets means the result packet has also been handled.
        feed(model, "AA04080078005000480E1A",
                () -> MyApplication.getAllByteArray() != null && MyApplication.getAllByteArray().size() == 4);
        // The stored packets must equal the ones sent, checksum byte and zero padding included.
        for (int i = 0; i < 4; i++) assertArrayEquals(fed.get(i), MyApplication.getAllByteArray().get(i));
        // The reader sees the test is over before its fifth read, or after it if it already waits.
        Thread reader = model.receiveDataThread;
        PageRecorder.waitFor(() -> DeviceRequest.reads == 5 || !reader.isAlive());
        if (DeviceRequest.reads == 5) shadowOf(model.connection).writeIncomingData(new byte[20]);
        // The join has a 5 s limit, so a reader that never ends fails the test instead of hanging
        // it.
        reader.join(5000);
        assertFalse(reader.isAlive());

        // memberId 7 must come back as "id":7, and assertSame shows that the activity uploads the
        // very result object the model built.
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"upload_data\",\"memberId\":7}");
        PageRecorder.waitFor(() -> PageRecorder.reply("upload_data") != null);
        assertSame(model.result, activity.result);
        String reply = PageRecorder.reply("upload_data");
        for (String part : new String[] {"\"id\":7", "\"hightPre\":120", "\"lowPre\":80", "\"heartRate\":72",
                "\"temperatura\":36.1", "\"communicationType\":1", "\"primalBpData\":[\"1,2.5,1,1.5\"]"})
            assertTrue(reply, reply.contains(part));

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        // Stopping the measurement sends one more command after the reader has ended.
        assertEquals("AA01020002AF", sent(model));
    }

    @Test
    public void stopWhileTheReaderWaitsEndsItAfterItsNextRead() throws Exception {
        MainActivity activity = startMeasuring();
        UsbModel model = UsbModel.instance;
        feed(model, "AA01040001D4C0", () -> UsbModel.realPressure == 1.2);
        // Two reads means the first packet was handled and the reader now waits in its second
        // read.
        PageRecorder.waitFor(() -> DeviceRequest.reads == 2);

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        assertEquals("AA01020002AF", sent(model));
        // One zero packet lets the waiting read return, after which the reader must exit.
        shadowOf(model.connection).writeIncomingData(new byte[20]);
        model.receiveDataThread.join(5000);
        assertFalse(model.receiveDataThread.isAlive());
    }

    /** The page starts measuring with a supported device attached; the read command goes out. */
    private MainActivity startMeasuring() throws Exception {
        // Resetting the realtime statics stops a value left by an earlier test, such as
        // realPressure 1.2, from making a feed wait condition true too early.
        UsbModel.realPressure = UsbModel.realHeartRate = 0;
        PageRecorder.calls.clear();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
                .addOrUpdateUsbDevice(device(1155), true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().devCtrlJsInterface.OnMessage("{\"action\":\"start_measure\"}");
        // A first queued read shows that the reader thread has started.
        PageRecorder.waitFor(() -> DeviceRequest.reads > 0);
        assertEquals("AA04020108B9", sent(UsbModel.instance));
        return controller.get();
    }

    /** The next 6-byte command the app wrote to the device. */
    private static String sent(UsbModel model) throws Exception {
        java.io.InputStream out = shadowOf(model.connection).getOutgoingDataStream();
        // The read consumes the six bytes, so the next call to sent returns the following command.
        PageRecorder.waitFor(() -> out.available() >= 6);
        byte[] command = new byte[6];
        assertEquals(6, out.read(command));
        return DataTransferUtil.bytesToHexFun2(command);
    }

    @Test
    public void broadcastsSwitchUsbAndAttachDropsTheBluetoothLink() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device(1155), false);
        // onCreate is run again after the device is added, so the application sees it at start-up.
        app.onCreate(); // start-up with the device already in: no broadcast comes
        assertTrue(MyApplication.isUsbEnable);

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isUsbEnable);
        assertEquals("usb已经弹出", ShadowToast.getTextOfLatestToast());

        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        MyApplication.device = new BleDevice(bt, "MXY01", -50);
        MyApplication.myGatt = ShadowBluetoothGatt.newInstance(bt);
        shadowOf(MyApplication.myGatt).setGattCallback(new BluetoothGattCallback() {});
        // connect must succeed here so that the later isConnected false shows the attach handler
        // closed the link.
        assertTrue(MyApplication.myGatt.connect());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.isUsbEnable);
        assertEquals("usb已插入", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(MyApplication.myGatt).isConnected());
    }

    /** Sends one 20-byte packet (frame, checksum, zeros) and waits until it is parsed. */
    private void feed(UsbModel model, String frame, Callable<Boolean> parsed) throws Exception {
        // n is the frame's byte count; "AA01040001D4C0" has 14 hex digits, so n is 7 and the
        // checksum goes into packet[7].
        int n = frame.length() / 2, sum = 0;
        byte[] packet = Arrays.copyOf(DataTransferUtil.hexStr2Bytes(frame), 20);
        // The sum adds signed bytes, and the cast keeps only its low 8 bits.
        for (int i = 0; i < n; i++) sum += packet[i];
        packet[n] = (byte) sum;
        fed.add(packet);
        shadowOf(model.connection).writeIncomingData(packet);
        PageRecorder.waitFor(parsed);
    }

    private static UsbDevice device(int vendorId) {
        // Interface class 3 is USB HID; endpoint 0x81 has bit 7 set and so is IN, while 0x01 is
        // OUT, both interrupt endpoints with 64-byte packets.
        UsbInterface hid = new UsbInterface(0, 0, null, 3, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new UsbInterface[] {hid});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x5740, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    // The serial reader is required by build and always returns "1".
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }
}
