/*
 * Drives one device job at a time on the main looper. pairDevice or startMeasurement stores the
 * job's queue and calls next, which pops a step and starts it; connector callbacks on this object,
 * or a posted done, call next again until end reports the outcome once. init must come first,
 * because every GATT step uses mConnector. mQueue marks a running job: it is null between jobs,
 * and every event handler and posted runnable checks it (or mStep), so late answers from an ended
 * job are ignored. The setters only store values that the WRITE steps of later jobs read.
 */
package app.device.state;

import android.os.Handler;
import android.os.Looper;

import com.calrovia.bleA2.bean.GattServiceConstants;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.connector.CharacteristicMessage;
import com.calrovia.bleA2.connector.OnBleConnectorListener;

import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerAlarmClock;
import golden.ble.bean.PedometerData;
import golden.ble.bean.PedometerUserInfo;
import golden.ble.bean.WeightUserInfo;
import golden.ble.commom.BleConnector;
import golden.ble.commom.BleDataUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * Runs device jobs over the connector's GATT link and keeps the settings to write during the next
 * one. A job is a queue of OperatingState steps (ProtocolQueueBuilder), run one at a time: each
 * step starts its GATT request and the device's answer starts the next. The job ends with status
 * 0 when its queue is done, or with the ordinal of the step that failed (a request refused, the
 * link lost, no answer within STEP_TIMEOUT_MS), after which the link is closed.
 *
 * <p>The code gives the A2 services and characteristics (GattServiceConstants: pedometer service
 * 7801 with measurement 8a11, commands to the device on 8a81, events from it on 8a82; device
 * information 180a), the command codes of 8a81 and the pedometer record layout
 * (BleDataUtils.parsePedometerData). The frames of the steps are nowhere in the code, so this class
 * takes the plainest ones consistent with those:
 * <ul>
 * <li>to the device on 8a81, a command code and its bytes: 21 broadcast ID (its hex digits as 4
 * bytes, in order); 20 result = random number XOR password (4 bytes); 51 user number (1 byte) to
 * bind, 53 to unbind; 04 user info = height m, stride m, weight (an SFLOAT each,
 * BleDataUtils.floatToSfloatBytes), weight unit (0 kg, 1 lb), length unit (0 km, 1 mile), hour
 * system (0 24-hour, 1 12-hour); 42 alarm clock; 02 UTC time (4 bytes LE, seconds since
 * 2010-01-01, BleDataUtils.getCurrentTimeBytes); 22 01 disconnect when the exchange ends;</li>
 * <li>from the device, indications on 8a82: A0 password (4 bytes, sent when indications are
 * switched on), A1 random number (4 bytes, the answer to the broadcast ID), A2 upload complete;
 * and on 8a11 one pedometer record each.</li>
 * </ul>
 * Device information is read as text, the system id as hex; the password is kept as hex.
 */
public class ProtocolCenter implements OnBleConnectorListener {
    /**
     * Limits one step, not the whole job, because next re-arms mTimeout each time a step starts.
     */
    static final long STEP_TIMEOUT_MS = 10000;
    /**
     * First byte of an indication on the event characteristic; tail keeps the rest as the payload.
     */
    static final int EVENT_PASSWORD = 0xA0, EVENT_RANDOM_NUMBER = 0xA1, EVENT_UPLOAD_COMPLETE = 0xA2;
    /**
     * The user slot that is bound and unbound, and that is stamped on every pedometer record.
     */
    private static final int USER_NUMBER = 1;
    /**
     * OPERATING_READ_DEVICE_INFO reads these in this order; onReadForCharacteristic maps each UUID
     * to its LsDeviceInfo field.
     */
    private static final UUID[] DEVICE_INFO = {GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID,
            GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID, GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID,
            GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID, GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID,
            GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID, GattServiceConstants.DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID};

    /**
     * Timeouts and posted next calls run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BleConnector mConnector;
    private ProtocolCallback mCallback;
    /**
     * The running job's remaining steps; null when no job runs, and end and the event handlers
     * test it first.
     */
    private Queue<OperatingState> mQueue;
    /**
     * The step in progress, OPERATING_FREE between jobs; its ordinal is the failure status passed
     * to end.
     */
    private OperatingState mStep = OperatingState.OPERATING_FREE;
    /**
     * True for pairDevice jobs: end then calls onPairedResults and may store the password.
     */
    private boolean mPairing;
    private LSDeviceInfo mDevice;
    private String mAddress;
    /**
     * Device-information characteristics still to be read in the current step.
     */
    private final Queue<UUID> mReads = new LinkedList<UUID>();
    /**
     * Descriptors collected at discovery; the notify steps drain them one per write
     * acknowledgment.
     */
    private final Queue<CharacteristicMessage> mDescriptors = new LinkedList<CharacteristicMessage>();
    /**
     * Payloads of the A0 and A1 events, null until they arrive; start clears them so one device's
     * values never enter another device's XOR.
     */
    private byte[] mPassword, mRandomNumber;
    /**
     * Set by an A2 event, possibly before the upload step starts; that step then advances at once.
     */
    private boolean mUploadComplete;
    private WeightUserInfo mWeightUserInfo;
    private PedometerUserInfo mPedometerUserInfo;
    private PedometerAlarmClock mAlarmClock;

    /**
     * Fires STEP_TIMEOUT_MS after a step began, unless next or end removed it first, and fails the
     * job with that step's ordinal.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.log(ProtocolCenter.this, "no answer at " + mStep, 2);
            end(mStep.ordinal());
        }
    };

    /**
     * Must run before any job, because next dereferences mConnector in every GATT step; a null
     * callback only silences the reports.
     */
    public void init(BleConnector connector, ProtocolCallback callback) {
        mConnector = connector;
        mCallback = callback;
    }

    /**
     * Read when OPERATING_WRITE_ALARM_CLOCK starts; null makes that step advance without writing.
     */
    public void setAlarmClock(PedometerAlarmClock alarmClock) {
        mAlarmClock = alarmClock;
    }

    /**
     * Read when OPERATING_WRITE_USER_INFO starts; null skips the write, otherwise userInfoBytes
     * encodes it.
     */
    public void setPedometerUserInfo(PedometerUserInfo userInfo) {
        mPedometerUserInfo = userInfo;
    }

    public void setWeightUserInfo(WeightUserInfo userInfo) {
        mWeightUserInfo = userInfo;
    }

    /**
     * ProtocolQueueBuilder.buildQueue compares these answers per device kind, so only scales and
     * pedometers get A2 steps.
     */
    public ProtocolTypes getWeightProtocol() {
        return ProtocolTypes.A2;
    }

    public ProtocolTypes getPedometerProtocol() {
        return ProtocolTypes.A2;
    }

    public ProtocolTypes getGlucoseProtocol() {
        return ProtocolTypes.GLUCOSE_METER_PROTOCOL;
    }

    /**
     * The job drains the queue as given. An empty queue reports onDataReceiveFinish with status 0
     * straight away, because next finds no step and calls end(0).
     */
    public void startMeasurement(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue) {
        start(deviceInfo, deviceAddress, queue, false);
    }

    /**
     * Same run as startMeasurement, but the result goes to onPairedResults, and on success the
     * device details also get the password.
     */
    public void pairDevice(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue) {
        start(deviceInfo, deviceAddress, queue, true);
    }

    /**
     * Stops the running job without reporting it and closes the link.
     */
    public void cancelCurrentTask() {
        // Clearing mQueue first turns any pending end or posted step into a no-op, so a cancelled
        // job never reaches the callback.
        mQueue = null;
        mStep = OperatingState.OPERATING_FREE;
        mHandler.removeCallbacks(mTimeout);
        if (mConnector != null) {
            mConnector.setBleConnectorCallback(null);
            mConnector.cancelPairingConnect();
        }
    }

    private void start(LSDeviceInfo deviceInfo, String deviceAddress, Queue<OperatingState> queue, boolean pairing) {
        // Any running job is dropped silently before the new job's state is set.
        cancelCurrentTask();
        mDevice = deviceInfo;
        mAddress = deviceAddress;
        mQueue = queue;
        mPairing = pairing;
        // The instance is reused across devices, so per-job state is reset here.
        mPassword = null;
        mRandomNumber = null;
        mUploadComplete = false;
        mReads.clear();
        mDescriptors.clear();
        next();
    }

    /**
     * Starts the next step of the queue; an empty queue ends the job successfully.
     */
    private void next() {
        // A write acknowledgment or event that arrives after the job ended lands here and is
        // ignored.
        if (mQueue == null) {
            return;
        }
        // Stops the previous step's timer so it cannot fire for a step that has already finished.
        mHandler.removeCallbacks(mTimeout);
        mStep = mQueue.poll();
        // The queue is exhausted, meaning every step succeeded.
        if (mStep == null) {
            end(0);
            return;
        }
        // Armed before the step starts, so a step whose answer never comes still ends the job.
        mHandler.postDelayed(mTimeout, STEP_TIMEOUT_MS);
        Logger.log(this, mAddress + ": " + mStep, 4);
        boolean started;
        switch (mStep) {
            case OPERATING_CONNECT_DEVICE:
                // Connector callbacks are attached only here; from now on, service discovery
                // advances or fails this step.
                mConnector.setBleConnectorCallback(this);
                started = mConnector.connectDeviceWithAddress(mAddress);
                break;
            case OPERATING_READ_DEVICE_INFO:
                // Refilled each time so the seven reads always go in DEVICE_INFO order; each
                // answer in onReadForCharacteristic starts the following read.
                mReads.clear();
                for (UUID ch : DEVICE_INFO) {
                    mReads.add(ch);
                }
                started = readNext();
                break;
            // Both notify steps drain the same mDescriptors. Once the first has emptied it, the
            // second finds nothing and advances at once.
            case OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS:
            case OPERATING_SET_NOTIFY_FOR_DESCRIPTOR:
                started = enableNext();
                break;
            // The password can be indicated as soon as indications are on, before this step
            // starts. If it has already arrived, done advances immediately; otherwise the step
            // waits for onChangeForCharacteristic.
            case OPERATING_RECEIVE_PASSWORD:
                started = mPassword == null || done();
                break;
            case OPERATING_RECEIVE_RANDOM_NUMBER:
                started = mRandomNumber == null || done();
                break;
            case OPERATING_WRITE_BROADCAST_ID:
                // the device id is the advertised model key (5 characters) and broadcast ID
                String deviceId = mDevice.getDeviceId();
                // Example: device id ABCDE12345678 gives 12345678, which becomes bytes 12 34 56
                // 78. An id of five characters or fewer, or one with non-hex digits, gives no
                // bytes, and the step fails to start.
                byte[] id = hexToBytes(deviceId != null && deviceId.length() > 5 ? deviceId.substring(5) : "");
                started = id != null && id.length > 0 && write(GattServiceConstants.DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND, id);
                break;
            case OPERATING_WRITE_XOR_RESULTS:
                // Needs both values. With password 01 02 03 04 and random number 10 20 30 40, the
                // argument is 11 22 33 44.
                started = mPassword != null && mRandomNumber != null && write(GattServiceConstants.DOWNLOAD_INFORMATION_RESULT_COMMAND, xor(mRandomNumber, mPassword));
                break;
            case OPERATING_WRITE_BIND_USER_NUMBER:
                // The frame is the bind command byte followed by 01; onWriteForCharacteristic
                // advances when the write is acknowledged.
                started = write(GattServiceConstants.DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND, new byte[]{USER_NUMBER});
                break;
            case OPERATING_WRITE_UNBIND_USER_NUMBER:
                started = write(GattServiceConstants.DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND, new byte[]{USER_NUMBER});
                break;
            case OPERATING_WRITE_USER_INFO:
                started = mPedometerUserInfo == null ? done() : write(GattServiceConstants.DOWNLOAD_INFORMATION_USER_MESSAGE_COMMAND, userInfoBytes(mPedometerUserInfo));
                break;
            case OPERATING_WRITE_ALARM_CLOCK:
                started = mAlarmClock == null ? done() : write(GattServiceConstants.DOWNLOAD_INFORMATION_ALARM_CLOCK_COMMAND, new byte[0]);
                break;
            case OPERATING_WRITE_UTC_TIME:
                started = write(GattServiceConstants.DOWNLOAD_INFORMATION_UTC_COMMAND, BleDataUtils.getCurrentTimeBytes());
                break;
            case OPERATING_WRITE_DISCONNECT:
                started = write(GattServiceConstants.DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND, new byte[]{1});
                break;
            // Pairing has already finished over the link, so this step only advances; the queue
            // then runs out, and end stores the password.
            case OPERATING_PAIRED_RESULTS_PROCESS:
                started = done();
                break;
            case OPERATING_UPLOADED_RESULTS_PROCESS:
                // Advances at once if the A2 event came earlier, otherwise waits for it; records
                // on 8a11 are forwarded meanwhile.
                started = !mUploadComplete || done();
                break;
            default:
                started = done();
                break;
        }
        // A step the connector refused, or one missing its data, fails the job with its ordinal
        // instead of waiting for the timeout.
        if (!started) {
            Logger.log(this, "step " + mStep + " could not start", 2);
            end(mStep.ordinal());
        }
    }

    /**
     * The current step needs no answer: the next one starts (posted, so a step ends before the
     * next begins).
     */
    private boolean done() {
        // Captures the job's queue so a post made for one job never advances a cancelled job or
        // one started after it.
        final Queue<OperatingState> queue = mQueue;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mQueue == queue) {
                    next();
                }
            }
        });
        return true;
    }

    /**
     * The single exit of a job. A null mQueue means the job already ended or was cancelled, so a
     * timeout, a disconnect and a failure together still report only once.
     */
    private void end(int status) {
        if (mQueue == null) {
            return;
        }
        // Copied before cancelCurrentTask and the callback, since the callback may start another
        // job that overwrites these fields.
        boolean pairing = mPairing;
        LSDeviceInfo device = mDevice;
        // Only a successful pairing keeps the password, as hex: bytes 1A 2B 3C 4D become 1A2B3C4D.
        if (status == 0 && pairing && mPassword != null) {
            device.getDeviceDetails().setPassword(bytesToHex(mPassword));
        }
        cancelCurrentTask();
        Logger.log(this, (pairing ? "pairing " : "data receive ") + mAddress + " ends with status " + status, 3);
        if (mCallback == null) {
            return;
        }
        if (pairing) {
            mCallback.onPairedResults(device, status);
        } else {
            mCallback.onDataReceiveFinish(device, status);
        }
    }

    /**
     * A read the connector refuses is skipped rather than failing the step; once every read has
     * been tried, done advances.
     */
    private boolean readNext() {
        UUID ch;
        while ((ch = mReads.poll()) != null) {
            if (mConnector.readValueFromCharacteristic(GattServiceConstants.DEVICEINFO_SERVICE_UUID, ch)) {
                return true;
            }
        }
        return done();
    }

    /**
     * Refused descriptors are skipped the same way; after each accepted request,
     * onWriteForDescriptor calls this again.
     */
    private boolean enableNext() {
        CharacteristicMessage d = mDescriptors.poll();
        if (d == null) {
            return done();
        }
        return mConnector.setIndicatForDescriptor(d.getServiceUUID(), d.getCharacterUUID(), d.getDescriptorUUID()) || enableNext();
    }

    /**
     * The frame is the command byte followed by its arguments, so command 51 with {01} sends 51
     * 01. Every frame goes to 8a81 of the pedometer service.
     */
    private boolean write(byte command, byte[] arguments) {
        byte[] value = new byte[arguments.length + 1];
        value[0] = command;
        System.arraycopy(arguments, 0, value, 1, arguments.length);
        return mConnector.writeValueForCharacteristic(GattServiceConstants.PEDOMETER_SERVICE_UUID,
                GattServiceConstants.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, value);
    }

    /**
     * Nine bytes: the first two bytes of each SFLOAT (height, stride, weight), then three flags.
     * write prefixes the command, giving ten.
     */
    static byte[] userInfoBytes(PedometerUserInfo info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (float f : new float[]{info.getHeight(), info.getStride(), info.getWeight()}) {
            out.write(BleDataUtils.floatToSfloatBytes(f), 0, 2);
        }
        // Any unit other than lb (case ignored), null included, is sent as kg.
        out.write("lb".equalsIgnoreCase(info.getWeightUnit()) ? 1 : 0);
        out.write(info.getLengthUnit() == LengthUnit.MILE ? 1 : 0);
        out.write(info.getHourSystem() == HourSystem.HOUR_12 ? 1 : 0);
        return out.toByteArray();
    }

    /**
     * XORs byte by byte over the shorter length; extra bytes of the longer array are dropped.
     */
    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    /**
     * Two hex digits a byte, in order; null when s is not hex.
     */
    private static byte[] hexToBytes(String s) {
        // An odd length cannot make whole bytes: "ABC" gives null, while "0A1B" gives 0A 1B.
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return b;
    }

    /**
     * Uppercase, two digits per byte; the mask makes byte 9C print as 9C rather than as a
     * sign-extended int.
     */
    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Drops the event code byte. Callers pass at least one byte, and a one-byte value gives an
     * empty payload.
     */
    private static byte[] tail(byte[] value) {
        byte[] r = new byte[value.length - 1];
        System.arraycopy(value, 1, r, 0, r.length);
        return r;
    }

    // ---- the link's events

    @Override
    public void onDiscoveredGattServicesCharacteristic(UUID serviceUUID, Queue<CharacteristicMessage> characteristicQueue, Queue<CharacteristicMessage> descriptorQueue) {
        // Only discovery of the pedometer or glucose service ends the connect step; that service's
        // descriptors are the ones the notify steps enable.
        if (mStep == OperatingState.OPERATING_CONNECT_DEVICE && (GattServiceConstants.PEDOMETER_SERVICE_UUID.equals(serviceUUID)
                || GattServiceConstants.GLUCOSE_SEVICE_UUID.equals(serviceUUID))) {
            mDescriptors.addAll(descriptorQueue);
            // the other services of this discovery are reported first
            done();
        }
    }

    @Override
    public void onFailToDiscoverGattServices() {
        // A discovery failure during connect fails the job with OPERATING_CONNECT_DEVICE's
        // ordinal; at any other time it is ignored.
        if (mStep == OperatingState.OPERATING_CONNECT_DEVICE) {
            end(mStep.ordinal());
        }
    }

    @Override
    public void onReadForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        // Reads answered outside the device-info step are ignored.
        if (mStep != OperatingState.OPERATING_READ_DEVICE_INFO || value == null) {
            return;
        }
        // Decoded with the platform default charset and trimmed, which also removes trailing NUL
        // padding.
        String text = new String(value).trim();
        com.calrovia.ble.bean.LsDeviceInfo details = mDevice.getDeviceDetails();
        if (GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setManufactureName(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setModelNumber(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setDeviceSn(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setFirmwareVersion(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setHardwareVersion(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            details.setSoftwareVersion(text);
        } else if (GattServiceConstants.DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            // The system id is binary, so it is stored as hex instead of text.
            details.setSystemId(bytesToHex(value));
        }
        // Starts the next read, or advances the step after the last one.
        readNext();
    }

    @Override
    public void onWriteForCharacteristic(UUID serviceUUID, UUID charaUUID, byte[] value) {
        // Any acknowledged write to 8a81 ends the current write step, whichever command it
        // carried.
        if (mQueue != null && GattServiceConstants.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID.equals(charaUUID)) {
            next();
        }
    }

    @Override
    public void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID) {
        // While a notify step runs, each acknowledged descriptor write starts the next enable.
        if (mStep == OperatingState.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS || mStep == OperatingState.OPERATING_SET_NOTIFY_FOR_DESCRIPTOR) {
            if (!enableNext()) {
                end(mStep.ordinal());
            }
        }
    }

    @Override
    public void onChangeForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        // Indications that arrive outside a job, and empty ones, are dropped.
        if (mQueue == null || value == null || value.length == 0) {
            return;
        }
        // Records are passed on at any step of a job, each stamped with this device's id and
        // USER_NUMBER.
        if (GattServiceConstants.PEDOMETER_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            PedometerData data = BleDataUtils.parsePedometerData(value);
            data.setDeviceId(mDevice.getDeviceId());
            data.setUserNo(USER_NUMBER);
            if (mCallback != null) {
                mCallback.onReceivePedometerData(mDevice, data);
            }
            return;
        }
        if (!GattServiceConstants.UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
            return;
        }
        // Read unsigned, so A0 compares as 160 rather than as a negative byte.
        int event = value[0] & 0xFF;
        // Stored even when no step waits for it yet; the receive step later finds it and advances
        // at once.
        if (event == EVENT_PASSWORD) {
            mPassword = tail(value);
            if (mStep == OperatingState.OPERATING_RECEIVE_PASSWORD) {
                next();
            }
        } else if (event == EVENT_RANDOM_NUMBER) {
            mRandomNumber = tail(value);
            if (mStep == OperatingState.OPERATING_RECEIVE_RANDOM_NUMBER) {
                next();
            }
        } else if (event == EVENT_UPLOAD_COMPLETE) {
            mUploadComplete = true;
            if (mStep == OperatingState.OPERATING_UPLOADED_RESULTS_PROCESS) {
                next();
            }
        }
    }

    @Override
    public void onDisconnectedGatt() {
        // A lost link ends a running job with the current step's ordinal; between jobs it is
        // ignored.
        if (mQueue != null) {
            Logger.log(this, "link lost at " + mStep, 2);
            end(mStep.ordinal());
        }
    }
}
