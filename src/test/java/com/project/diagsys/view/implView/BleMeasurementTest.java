/*
 * Drives MainActivity's Bluetooth measurement the way the page does, by sending JSON to
 * devCtrlJsInterface, while Robolectric's adapter, scanner, device and GATT shadows play the
 * device. The helpers must run in order: inRange adds scan results before start_measure,
 * idle(4100) lets the scan pick a device, connect offers the ffe0/ffe1 service and completes the
 * connection, and answerTimeFix confirms the time command before any data frames are sent with
 * feed. Replies to the page are read back from PageRecorder. BleModel's static flags and
 * MyApplication's device outlive each test, so tearDown stops the measurement and resets them.
 */
package com.project.diagsys.view.implView;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.project.diagsys.PageRecorder;
import static com.project.diagsys.DeviceFrames.frame;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.User;
import com.project.diagsys.model.implModel.BleModel;
import com.project.diagsys.server.StandInServer;
import com.project.diagsys.util.DataTransferUtil;
import com.project.diagsys.util.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's Bluetooth measurement through MainActivity, with the device played by the shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class BleMeasurementTest {
    private BluetoothAdapter adapter;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by connect and read by feed and by the written-bytes assertions; it is null until a test
     * has connected.
     */
    private BluetoothGatt gatt;
    /**
     * The ffe1 characteristic that feed reports as changed; it must be the same object that was
     * offered in the service.
     */
    private BluetoothGattCharacteristic channel;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so reply lookups see only this test's calls.
        PageRecorder.calls.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled so that scanning can start; with it disabled the activity asks to
        // turn Bluetooth on instead.
        shadowOf(adapter).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        // Runs the stop handling that is already due before the static state below is reset.
        idle(0);
        MyApplication.setDevice(null);
        // The model keeps these for the life of the process; each test starts as a new one.
        BleModel.setTimeFixIsSuccess(false);
        BleModel.isTestFailed = false;
    }

    @Test
    public void measurementFromTheStrongestMatchingDeviceReachesThePage() throws Exception {
        measureBloodPressure();

        // 120.5 comes from the last pressure frame, so the real-time reply reflects the latest
        // frame rather than the first.
        String preHr = PageRecorder.reply("realtime_pre_hr_back");
        assertTrue(preHr, preHr.contains("\"pressure\":120.5") && preHr.contains("\"heartrate\":72"));
        // The temperature frame's value reaches the page unscaled, as 365.
        assertTrue(PageRecorder.reply("measure_temp_back").contains("\"temperature\":365"));
        assertTrue(PageRecorder.reply("\"action\":\"device_id\"").contains("\"deviceId\":7"));
        String result = PageRecorder.reply("measure_data_back");
        assertTrue(result, result.contains("\"SBP\":128") && result.contains("\"DBP\":82") && result.contains("\"heartrate\":70"));
        // The thread that runs while measuring ends with the result.
        PageRecorder.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$ReceiveBleThread")));
    }

    @Test
    public void uploadAfterAMeasurementSendsTheResultWithItsWaves() throws Exception {
        measureBloodPressure();
        // The upload follows the measurement above; memberId 7 appears in the reply as "id".
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"upload_data\",\"memberId\":7}");

        PageRecorder.waitFor(() -> PageRecorder.reply("\"action\":\"upload_data\"") != null);
        String upload = PageRecorder.reply("\"action\":\"upload_data\"");
        // The time in the upload must equal the activity's currentTime, which ties the upload to
        // the measurement just made.
        assertTrue(upload, upload.contains("\"primalBpData\":[\"1,120.5,1,117.0\"]")
                && upload.contains("\"hightPre\":128,\"lowPre\":82,\"heartRate\":70")
                && upload.contains("\"id\":7,") && upload.contains("\"time\":" + activity.currentTime));

        // A logged-in user's result, with the user's age, reaches the page once the server has it.
        StandInServer server = StandInServer.start();
        // The server URL is read from this system property; UpdateUrl must run after the property
        // is set for the change to take effect.
        System.setProperty("diagsys.outerUrl", server.url());
        ServiceGenerator.UpdateUrl();
        User user = new User();
        user.setUserId(5L);
        user.setUserAge(40);
        MyApplication.setUser(user);
        try {
            // Cleared so that the reply found is the one for this second upload and not the
            // earlier one.
            PageRecorder.calls.clear();
            activity.devCtrlJsInterface.OnMessage("{\"action\":\"upload_data\",\"memberId\":7}");
            PageRecorder.waitFor(() -> PageRecorder.reply("\"action\":\"upload_data\"") != null);
            upload = PageRecorder.reply("\"action\":\"upload_data\"");
            assertTrue(upload, upload.contains("\"userId\":5,") && upload.contains("\"age\":40,"));
        } finally {
            MyApplication.setUser(null);
            server.stop();
            // Restores the same unreachable port-9 address that the other server-backed tests
            // leave behind.
            System.setProperty("diagsys.outerUrl", "http://127.0.0.1:9/");
            ServiceGenerator.UpdateUrl();
        }
    }

    @Test
    public void meridianFramesReachThePageThenStopAndDisconnect() throws Exception {
        // A meridian device named JLY-01; the connect and time-fix sequence is the same as for the
        // blood-pressure meter.
        startAndConnect("00:00:00:00:00:04", "JLY-01", "meridian");
        idle(500);
        feed(frame(0x51, 0x03, 0x00, 0x30, 0xD4, 0x00, 0x01, 0xE2, 0x40)); // channel 3, 125.0, 0.123456
        PageRecorder.waitFor(() -> PageRecorder.reply("volt_back") != null);
        String volt = PageRecorder.reply("volt_back");
        assertTrue(volt, volt.contains("\"channel\":3") && volt.contains("\"impedance\":125.0") && volt.contains("\"phase\":0.123456"));

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        idle(100);
        // Stopping writes this command to the device as the last bytes sent.
        assertArrayEquals(DataTransferUtil.hexStr2Bytes("AA01020002AF"), shadowOf(gatt).getLatestWrittenBytes());
        assertNotNull(PageRecorder.reply("\"action\":\"stop_measure\""));
        PageRecorder.calls.clear();
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"disconnect_ble\"}");
        idle(100);
        assertNotNull(PageRecorder.reply("\"isDeviceConnect\":false"));
        // Disconnecting clears the device stored in MyApplication, not just the page state.
        assertNull(MyApplication.getDevice());
    }

    @Test
    public void switchingDeviceTypeDisconnectsTheConnectedDevice() throws Exception {
        startAndConnect("00:00:00:00:00:07", "MXY-01", "bp_meter");
        PageRecorder.calls.clear();

        // A message with a deviceType and no action switches the family, which sets the device
        // name to JLY and drops the connected MXY device.
        activity.devCtrlJsInterface.OnMessage("{\"deviceType\":\"meridian\"}");
        idle(100);
        assertEquals("JLY", MyApplication.getDeviceName());
        assertNull(MyApplication.getDevice());
        assertNotNull(PageRecorder.reply("\"isDeviceConnect\":false"));
    }

    @Test
    public void parameterAndHeartRateWritesReachTheDeviceAndAreReported() throws Exception {
        startAndConnect("00:00:00:00:00:08", "MXY-01", "bp_meter");
        idle(500);
        feed(frame(0x70, 0x00, 0x01, 0x00, 0x00)); // answers S01: no more retries
        idle(300);
        final List<String> reports = new ArrayList<>();
        // reports collects every message the model sends to this handler, as "what:arg1" strings.
        BleModel model = BleModel.getInstance(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(msg.what + ":" + msg.arg1);
            }
        });

        model.paramConfig(1, 25.5f);
        idle(100);
        // paramConfig writes exactly the frame that param2ByteData builds for the same arguments.
        assertArrayEquals(DataTransferUtil.param2ByteData(1, 25.5f), shadowOf(gatt).getLatestWrittenBytes());
        model.write2Ble(3); // the heart-rate command, never answered: sent three times, then a failure
        // 1000 ms gives room for the three unanswered sends the comment above describes.
        idle(1000);
        assertArrayEquals(DataTransferUtil.hexStr2Bytes("AA11020001BE"), shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(reports.toString(), reports.contains("257:0"));
        model.disConnectBle();
        idle(100);
        // Called after disConnectBle with a different type (8) so that its report can be told
        // apart from the type-1 call earlier.
        model.paramConfig(8, 1.5f);
        idle(100);
        assertTrue(reports.toString(), reports.contains("263:1") && reports.contains("264:8"));
    }

    @Test
    public void stopWhileScanningConnectsToNothing() {
        // With this device alone in range, the scan would otherwise connect to it.
        BluetoothDevice device = inRange("00:00:00:00:00:0A", "MXY-01", -50);
        activity.devCtrlJsInterface.OnMessage("{\"deviceType\":\"bp_meter\",\"action\":\"start_measure\"}");
        idle(1000);
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        // 1000 + 3100 ms reaches the 4100 ms after which other tests find the device connected; no
        // GATT may have been opened by then.
        idle(3100);
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void packetsAfterTheScreenClosesAreDropped() throws Exception {
        startAndConnect("00:00:00:00:00:09", "MXY-01", "bp_meter");
        idle(500);
        // The screen is destroyed while the connection is still live; the frame fed next must not
        // reach the page.
        controller.destroy();
        PageRecorder.calls.clear();
        feed(frame(0x03, 0x00, 0xB7, 0xDE, 0x50));
        idle(1000);
        assertNull(PageRecorder.reply("realtime_pre_hr_back"));
    }

    @Test
    public void noMatchingDeviceInRangeTellsThePageNothingIsConnected() {
        // The only device in range has a name outside the MXY family, so the scan ends without a
        // match.
        inRange("00:00:00:00:00:05", "ABC-01", -30);
        activity.devCtrlJsInterface.OnMessage("{\"deviceType\":\"bp_meter\",\"action\":\"start_measure\"}");
        idle(4100);
        assertNotNull(PageRecorder.reply("\"isDeviceConnect\":false"));
    }

    @Test
    public void startCommandUnansweredThreeTimesFailsTheMeasurement() throws Exception {
        startAndConnect("00:00:00:00:00:06", "MXY-01", "bp_meter");
        // Just under the point at which the third unanswered start command gives up; the GATT is
        // still held here.
        idle(400 + 450);
        assertNotNull(MyApplication.getMyGatt());
        idle(300);
        // 300 ms later the failure has released the GATT.
        assertNull(MyApplication.getMyGatt());
        // Stopping a failed measurement drops the device: no stop command is retried after that.
        activity.devCtrlJsInterface.OnMessage("{\"action\":\"stop_measure\"}");
        idle(1000);
        // ZERO means the main looper has nothing left scheduled, so no stop command is being
        // retried.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The page starts a measurement; the device answers with one wave and the final result. */
    private void measureBloodPressure() throws Exception {
        // Worked choice: MXY-02 at -80 and MXY-01 at -40 both match, and the stronger MXY-01 is
        // used; ABC-01 is ignored despite its -10 because its name does not match.
        BluetoothDevice weak = inRange("00:00:00:00:00:01", "MXY-02", -80);
        BluetoothDevice strong = inRange("00:00:00:00:00:02", "MXY-01", -40);
        inRange("00:00:00:00:00:03", "ABC-01", -10);
        activity.devCtrlJsInterface.OnMessage("{\"deviceType\":\"bp_meter\",\"action\":\"start_measure\"}");
        idle(4100);
        assertTrue(shadowOf(weak).getBluetoothGatts().isEmpty());
        assertNotNull(PageRecorder.reply("\"isDeviceConnect\":true"));
        connect(strong);

        // Waits until the time-fix command has been written.
        idle(900);
        byte[] timeFix = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(0x70, timeFix[1]);
        // Bytes 3 and 4 hold the current year, high byte first.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), (timeFix[3] & 0xFF) << 8 | timeFix[4] & 0xFF);
        answerTimeFix();
        idle(500);
        assertNotNull(PageRecorder.reply("\"action\":\"start_measure\""));
        // Only after the time fix is answered does the start command go out and the page get its
        // start_measure reply.
        assertArrayEquals(DataTransferUtil.hexStr2Bytes("AA01020001AE"), shadowOf(gatt).getLatestWrittenBytes());

        feed(frame(0x01, 0x00, 0xB2, 0x87, 0x20));                          // 117.0
        feed(frame(0x02, 0x00, 0xB2, 0x87, 0x20, 0x00, 0x48, 0x0E, 0x42)); // 117.0, 72 /min, 36.5
        feed(frame(0x03, 0x00, 0xB7, 0xDE, 0x50));                          // 120.5
        feed(frame(0x06, 0x00, 0x00, 0x01, 0x6D));                          // 365
        feed(frame(0x05, 0x01, 0x00, 0x00, 0x07));                          // device 7
        feed(frame(0x04, 0x00, 0x80, 0x00, 0x52, 0x00, 0x46, 0x0E, 0x42)); // 128/82, 70 /min
        // Frames are parsed on another thread, so the final result is polled rather than read at
        // once.
        PageRecorder.waitFor(() -> PageRecorder.reply("measure_data_back") != null);
    }

    /** The page starts measuring with the device in range; it connects and answers the time fix. */
    private void startAndConnect(String address, String name, String deviceType) throws Exception {
        BluetoothDevice device = inRange(address, name, -50);
        activity.devCtrlJsInterface.OnMessage("{\"deviceType\":\"" + deviceType + "\",\"action\":\"start_measure\"}");
        idle(4100);
        connect(device);
        idle(900);
        answerTimeFix();
    }

    /** The device confirms the time fix; parsing runs on its own thread, so this waits for it. */
    private void answerTimeFix() throws Exception {
        feed(frame(0x70, 0x00, 0x01, 0x00, 0x00));
        // timeFixIsSuccess is a static flag set by the parsing thread; tearDown resets it.
        PageRecorder.waitFor(() -> BleModel.timeFixIsSuccess);
    }

    private BluetoothDevice inRange(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // A scan result with no advertising record and a timestamp of 0; only the device and its
        // rssi matter for the choice.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0L));
        return device;
    }

    /** Offers the ffe0 service with its ffe1 channel, then lets the app's connection through. */
    private void connect(BluetoothDevice device) {
        // The first GATT the app opened on this device; connect must run after the scan has chosen
        // it, or the list is empty.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        channel = new BluetoothGattCharacteristic(uuid("ffe1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // 2902 is the standard Client Characteristic Configuration descriptor, which the app
        // writes to enable notifications.
        channel.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(channel);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the app's request for notifications on the channel succeed.
        shadowOf(gatt).allowCharacteristicNotification(channel);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // Runs the connection callbacks that the notification queued on the main looper.
        idle(0);
    }

    private void feed(byte[] frame) {
        // Calls the app's GATT callback directly, as if the device had sent this notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel, frame);
        idle(0);
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit Bluetooth id into a full UUID using the standard Bluetooth base UUID.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due,
        // including those posted while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
