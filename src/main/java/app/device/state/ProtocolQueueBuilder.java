/*
 * Turns a protocol name, a device and the manager's job into the step queue that ProtocolCenter
 * runs in order. The protocol string and the ManagerStatus choose the branch. The result is always
 * a new LinkedList, empty when no branch matches. ProtocolCenter does not treat an empty queue as
 * an error: its first next call finds nothing and ends the job with status 0.
 */
package app.device.state;

import golden.ble.bean.BaseDeviceInfo;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.commom.DeviceType;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Builds the ordered steps of a device job. Pairing an A2 device: connect, read device info,
 * enable notifications, write the broadcast id, answer the random number with the XOR result,
 * bind the user number, write the user info, write the UTC time, disconnect, process the pairing
 * result. Receiving data: connect, enable notifications, receive the password, write the user
 * info and alarm clock (pedometer) or user info (scale), write the UTC time, process the uploaded
 * data. A glucose meter only connects, enables notifications and processes the upload.
 */
public class ProtocolQueueBuilder {

    /**
     * The device is not consulted. Only a glucose-meter data receive gets steps; any other
     * protocol or status gives an empty queue.
     */
    public static Queue<OperatingState> buildQueue(String protocol, BaseDeviceInfo deviceInfo, ManagerStatus status) {
        Queue<OperatingState> queue = new LinkedList<OperatingState>();
        // Both notify steps are added, but ProtocolCenter drains one shared descriptor list, so
        // the second advances at once.
        if ("GLUCOSE_METER_PROTOCOL".equals(protocol) && status == ManagerStatus.DATA_RECEIVE) {
            queue.add(OperatingState.OPERATING_CONNECT_DEVICE);
            queue.add(OperatingState.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS);
            queue.add(OperatingState.OPERATING_SET_NOTIFY_FOR_DESCRIPTOR);
            queue.add(OperatingState.OPERATING_UPLOADED_RESULTS_PROCESS);
        }
        return queue;
    }

    /**
     * The protocol used for the device comes from the one given for its kind (scale, pedometer,
     * glucose meter); only A2 devices get steps.
     */
    public static Queue<OperatingState> buildQueue(String protocol, LSDeviceInfo deviceInfo, ProtocolTypes weightProtocol, ProtocolTypes pedometerProtocol, ProtocolTypes glucoseProtocol, ManagerStatus status) {
        Queue<OperatingState> queue = new LinkedList<OperatingState>();
        // A null device or an unknown type falls back to A2, so only the protocol string decides.
        DeviceType type = deviceInfo == null ? null : deviceInfo.getDeviceType();
        ProtocolTypes used = type == DeviceType.PEDOMETER ? pedometerProtocol : type == DeviceType.GLUCOSE_METER ? glucoseProtocol
                : type == DeviceType.WEIGHT_SCALE || type == DeviceType.BODY_FAT_SCALE ? weightProtocol : ProtocolTypes.A2;
        // Example with ProtocolCenter's answers: a pedometer resolves to A2 and gets steps, while
        // a glucose meter resolves to GLUCOSE_METER_PROTOCOL and gets an empty queue.
        if (!"A2".equals(protocol) || used != ProtocolTypes.A2) {
            return queue;
        }
        // Every A2 job connects first. Any status other than the two below leaves this single
        // step, and the job ends right after discovery.
        queue.add(OperatingState.OPERATING_CONNECT_DEVICE);
        // Pairing has no password step: ProtocolCenter keeps the A0 indication sent when
        // indications switch on, and WRITE_XOR_RESULTS uses it.
        if (status == ManagerStatus.PAIR_DEVICE) {
            queue.add(OperatingState.OPERATING_READ_DEVICE_INFO);
            queue.add(OperatingState.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS);
            queue.add(OperatingState.OPERATING_WRITE_BROADCAST_ID);
            queue.add(OperatingState.OPERATING_RECEIVE_RANDOM_NUMBER);
            queue.add(OperatingState.OPERATING_WRITE_XOR_RESULTS);
            queue.add(OperatingState.OPERATING_WRITE_BIND_USER_NUMBER);
            queue.add(OperatingState.OPERATING_WRITE_USER_INFO);
            queue.add(OperatingState.OPERATING_WRITE_UTC_TIME);
            queue.add(OperatingState.OPERATING_WRITE_DISCONNECT);
            queue.add(OperatingState.OPERATING_PAIRED_RESULTS_PROCESS);
        } else if (status == ManagerStatus.DATA_RECEIVE) {
            queue.add(OperatingState.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS);
            queue.add(OperatingState.OPERATING_RECEIVE_PASSWORD);
            // Glucose meters on A2 get no user-info step, and only pedometers get the alarm clock.
            if (type == DeviceType.PEDOMETER || type == DeviceType.WEIGHT_SCALE || type == DeviceType.BODY_FAT_SCALE) {
                queue.add(OperatingState.OPERATING_WRITE_USER_INFO);
            }
            if (type == DeviceType.PEDOMETER) {
                queue.add(OperatingState.OPERATING_WRITE_ALARM_CLOCK);
            }
            queue.add(OperatingState.OPERATING_WRITE_UTC_TIME);
            queue.add(OperatingState.OPERATING_UPLOADED_RESULTS_PROCESS);
        }
        return queue;
    }
}
