/*
 * Connects to several kinds of Bluetooth devices over an RFCOMM socket wrapped in a ByteChannel
 * that only connects on first use, and turns their fixed-length binary frames into weight, blood
 * pressure, glucose and activity records. A caller first gets the channel through getChannel,
 * which names the bonded device to look for; the generic open path also needs the device from
 * setBtDevice. Each device family has its own open, read and write variant in the inner channel
 * and its own send and read helper outside it. Those helpers add a trailer (a one-byte sum or a
 * two-byte length sum), map IOException messages to numeric codes and check reply lengths. All
 * helpers report through the shared errorCode field, which each public operation resets and checks
 * after every step, closing the channel on failure; the first open variant to connect fixes the
 * socket until close resets it.
 */
package org.selvotor.utility.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.IHealthData;
import com.zendarel.entity.SportRecord;
import com.zendarel.utility.GetDateTimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class BluetoothChannelFactory {
	public static final int SCAN_MODE_CONNECTABLE_DISCOVERABLE = 0x00000017;
	/**
	 * The default adapter is fetched once, when the class loads, and every instance shares it; it
	 * supplies the bonded-device list for scanRemote and is told to cancel discovery in open.
	 */
	private static BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

	private static final int ERR_NoError = 0;
	private static final int ERR_InstantiationException = 1;
	private static final int ERR_ClassNotFoundException = 2;
	private static final int ERR_UnsupportedCommOperationException = 4;
	private static final int ERR_SerialPortIOStreamError = 5;
	private static final int ERR_WriteSerialPortError = 6;
	private static final int ERR_ReadSerialPortError = 7;
	private static final int ERR_ResponseDataCountError = 8;
	private static final int ERR_ResponseCheckSumError = 9;
	private static final int ERR_NoResponseFromTD_3250F = 10;
	private static final int ERR_UnknownError = 11;
	private static final int ERR_DeviceNotFound = 12;
	private static final int ERR_IOStreamFailed = 13;
	private static final int ERR_WrongDeviceError = 99;

	/**
	 * Outcome of the latest operation, shared by every helper: public operations set it to
	 * ERR_NoError first and the send and read helpers overwrite it only on failure, so one check
	 * after several steps still sees a failure from any of them.
	 */
	private int errorCode = ERR_NoError;

	/**
	 * Service record UUID passed to createInsecureRfcommSocketToServiceRecord by openOserio and
	 * openGSHBand; the other two open variants pick RFCOMM channel 1 through reflection instead.
	 */
	private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The one channel that every send and read helper uses; it is null until getChannel runs, and
	 * until then each helper does nothing but set ERR_SerialPortIOStreamError.
	 */
	private BluetoothByteChannel btChannel = null;

	public BluetoothChannelFactory() {

	}

	public BluetoothChannelFactory(Activity act) {

	}

	/**
	 * Device for the generic open path and for the name prefix test in getLastData; it stays null
	 * until setBtDevice is called.
	 */
	private BluetoothDevice BtDeviceFound = null;

	/**
	 * Both overloads replace btChannel with a new, unconnected channel; nothing connects until its
	 * first read or write, and the filter must be the exact bonded device name that scanRemote
	 * compares against.
	 */
	public ByteChannel getChannel(String filter, String pinCode) {
		btChannel = new BluetoothByteChannel(filter);
		return btChannel;
	}

	public ByteChannel getChannel(String filter) {
		btChannel = new BluetoothByteChannel(filter);
		return btChannel;
	}

	public void setBtDevice(BluetoothDevice BtDevice) {
		this.BtDeviceFound = BtDevice;
	}

	/**
	 * The isOpen flag is shared by all four open variants, so only the first successful open picks
	 * the socket type and device; later calls through another variant reuse that connection until
	 * close clears the flag.
	 */
	private class BluetoothByteChannel implements ByteChannel {
		private String filter = "";
		private BluetoothDevice remoteBtDevice = null;
		private BluetoothSocket remoteSocket = null;
		private InputStream inputStream = null;
		private OutputStream outputStream = null;
		private boolean isOpen = false;

		public BluetoothByteChannel(String filter) {
			this.filter = filter;
		}

		/**
		 * Synchronized, like the other open variants, so two threads cannot both build a socket
		 * for the same channel. Takes the device from BtDeviceFound rather than from a name scan.
		 * A failed connect is only logged and returns with isOpen still false, so read reports 0
		 * bytes; a failure to get the streams throws the exact text that the helpers map to
		 * ERR_IOStreamFailed.
		 */
		private synchronized void open() throws IOException {
			if (!isOpen) {
				if (remoteBtDevice == null) {
					remoteBtDevice = BtDeviceFound;
				}

				Method m = null;
				try {
					m = remoteBtDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (NoSuchMethodException e2) {
					e2.printStackTrace(); 
				}
				try {
					// Channel 1 is the RFCOMM channel number passed to the hidden factory method;
					// discovery is cancelled once the socket exists because a running scan slows
					// down a connect attempt.
					remoteSocket = (BluetoothSocket) m.invoke(remoteBtDevice, 1);
					btAdapter.cancelDiscovery();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}

				try {
					remoteSocket.connect();
				} catch (IOException e) {
					Log.i("connect", "IOExcetion = " + e.toString());
					return;
				}
				try {
					inputStream = remoteSocket.getInputStream();
					outputStream = remoteSocket.getOutputStream();
				} catch (Exception e) {
					throw new IOException("Get I/O stream failed!");
				}
				
				// isOpen is set only after both streams exist, so read and write always have a
				// stream to use whenever the flag is true.
				isOpen = true;
			}
		}

		/**
		 * Same steps as open, but the device is found by name through scanRemote when none is
		 * cached, the secure createRfcommSocket variant is used and discovery is not cancelled.
		 * The device found stays in remoteBtDevice, which close leaves set, so later reconnects
		 * skip the scan.
		 */
		private synchronized void openTaidoc() throws IOException {
			if (!isOpen) {
				if (remoteBtDevice == null) {
					scanRemote();
				}

				Method m = null;
				try {
					m = remoteBtDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (NoSuchMethodException e2) {
					e2.printStackTrace(); 
				}
				try {
					remoteSocket = (BluetoothSocket) m.invoke(remoteBtDevice, 1);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}

				try {
					remoteSocket.connect();
				} catch (IOException e) {
					Log.i("connect", "IOExcetion = " + e.toString());
					return;
				}
				try {
					inputStream = remoteSocket.getInputStream();
					outputStream = remoteSocket.getOutputStream();
				} catch (Exception e) {
					throw new IOException("Get I/O stream failed!");
				}
				isOpen = true;
			}
		}


		/**
		 * Connects through the service record UUID rather than a fixed channel and fetches the
		 * streams before connecting. On a failed connect it closes the socket, clears socket and
		 * streams and returns with isOpen false. writeOserio then returns 0 without an exception,
		 * so sendOserioData leaves errorCode alone, and the failure shows up on the next
		 * readOserio, which tries to connect again.
		 */
		private synchronized void openOserio() throws IOException {
			Log.i("openOserio", "is open = " + isOpen );
			if (!isOpen) {
				if (remoteBtDevice == null) {
					scanRemote();
				}

				try {
					remoteBtDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				} catch (SecurityException e2) {
					Log.i("connect", "SecurityException = " + e2.toString());
					e2.printStackTrace();
				} catch (NoSuchMethodException e2) {
					Log.i("connect", "NoSuchMethodException = " + e2.toString());
					e2.printStackTrace(); 
				}
				try {
					remoteSocket = remoteBtDevice.createInsecureRfcommSocketToServiceRecord(uuid);
				} catch (IllegalArgumentException e1) {
					Log.i("connect", "IllegalArgumentException = " + e1.toString());
					e1.printStackTrace();
				}

				try {
					inputStream = remoteSocket.getInputStream();
					outputStream = remoteSocket.getOutputStream();
				} catch (Exception e) {
					throw new IOException("Get I/O stream failed!");
				}
				try {
					Log.i("open", "BT try to connect to +" + remoteSocket.getRemoteDevice().getAddress());
					remoteSocket.connect();
				} catch (IOException e) {
					Log.i("connect", "IOExcetion = " + e.toString());
					remoteSocket.close();
					remoteSocket = null;
					inputStream = null;
					outputStream = null;
					return;
				}

				isOpen = true;
			}
		}
		

		/**
		 * Like openOserio it uses the service record UUID, but it connects before fetching the
		 * streams, and a failed connect only logs and returns with isOpen false, so readGSHBand
		 * and writeGSHBand report 0 bytes.
		 */
		private synchronized void openGSHBand() throws IOException {
			if (!isOpen) {
				if (remoteBtDevice == null) {
					scanRemote();
				}

				try {
					remoteBtDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (NoSuchMethodException e2) {
					e2.printStackTrace(); 
				}
				try {
					remoteSocket = remoteBtDevice.createInsecureRfcommSocketToServiceRecord(uuid);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}

				try {
					Log.i("open", "BT try to connect to +" + remoteSocket.getRemoteDevice().getAddress());
					remoteSocket.connect();
				} catch (IOException e) {
					Log.i("connect", "IOExcetion = " + e.toString());
					return;
				}
				try {
					inputStream = remoteSocket.getInputStream();
					outputStream = remoteSocket.getOutputStream();
					Log.i("BluetoothByteChannel", "inputStream =" + inputStream.toString());
				} catch (Exception e) {
					throw new IOException("Get I/O stream failed!");
				}				
				isOpen = true;
			}
		}		

		/**
		 * Matches bonded device names with an exact, case-sensitive equals and takes the first
		 * match, so the device must be paired beforehand. With no bonded devices or no match it
		 * throws the exact text that the helpers map to ERR_DeviceNotFound.
		 */
		private void scanRemote() throws IOException {
			Set<BluetoothDevice> btDevices = btAdapter.getBondedDevices();
			for (BluetoothDevice btDevice : btDevices) {
				if (btDevice.getName().equals(filter)) {
					remoteBtDevice = btDevice;
					return;
				}
			}

			throw new IOException("Device not bonded!");
		}

		/**
		 * Reads until the buffer is full; end of stream is not checked, so -1
		 * would be stored as 0xFF. The result is 0 when the open did not succeed.
		 */
		@Override
		public int read(ByteBuffer buffer) throws IOException {
			open();

			int len = 0;
			if (isOpen) {
				buffer.clear();
				// buffer.put advances the position that the loop uses as its counter; each
				// InputStream.read blocks until a byte arrives.
				for (len = buffer.position(); len < buffer.limit(); len = buffer.position()) {
					buffer.put((byte) inputStream.read());
				}
			}
			return len;
		}

		/**
		 * Reads one byte at a time until 16 bytes are stored or the stream ends, whatever the
		 * buffer's limit is. The callers here pass 16-byte buffers, so a smaller count means the
		 * stream ended early. Returns 0 when no connection was made.
		 */
		public int readTaidoc(ByteBuffer buffer) throws IOException {
			openTaidoc();

			int temp;
			if (isOpen) {
				buffer.clear();
				do {
					temp = inputStream.read();
					if(temp == -1)
						break;
					buffer.put((byte) temp);
				} while (buffer.position() < 16);			
			}
			return buffer.position();
		}
		/**
		 * Fills the buffer to its limit one byte at a time. End of stream or a read error returns
		 * the partial count instead of throwing, and readOserioData then reports that count as
		 * ERR_ResponseDataCountError.
		 */
		public int readOserio(ByteBuffer buffer) throws IOException {
			Log.i("readOserio", "readOserio");
			openOserio();
			int temp;
			if (isOpen) {
				buffer.clear();
				while (true) {					
					try {
						temp = inputStream.read();
						if(temp == -1) 
							return buffer.position();
					} catch (IOException e) {
						Log.i("inputStream.read()", "IOExcetion = " + e.toString());
						return buffer.position();
					}
					buffer.put((byte) temp);
					if (buffer.position() == buffer.limit())
						break;
				}
				// discard whatever is left in the stream
				while (inputStream.available() > 0) {
					inputStream.read();
				}
			}
			return buffer.position();
		}
		
		/**
		 * Same loop as readOserio, except that end of stream is logged separately; after a full
		 * buffer the drain below drops bytes past the expected frame length instead of leaving
		 * them at the head of the next frame.
		 */
		public int readGSHBand(ByteBuffer buffer) throws IOException {
			openGSHBand();
			int temp;
			if (isOpen) {
				buffer.clear();
				while (true) {					
					try {
						temp = inputStream.read();
					} catch (IOException e) {
						Log.i("inputStream.read()", "IOExcetion = " + e.toString());
						return buffer.position();
					}
					if(temp == -1) {
						Log.i("read", "Jora got EOF");
						return buffer.position();
					}
					buffer.put((byte) temp);
					if (buffer.position() == buffer.limit())
						break;
				}
				// discard whatever is left in the stream
				while (inputStream.available() > 0) {
					inputStream.read();
				}
			}
			return buffer.position();
		}

		@Override
		public void close() throws IOException {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					Log.i("BluetoothChannelFactory", "close inputStream is finished");
				}
				inputStream = null;
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					Log.i("BluetoothChannelFactory", "close outputStream is finished");
				}
				outputStream = null;
			}
			if (remoteSocket != null) {
				try {
					remoteSocket.close();
				} catch (Exception e) {
					Log.i("BluetoothChannelFactory", "close remoteSocket is finished");
				}

				remoteSocket = null;
			}
			isOpen = false;
		}

		@Override
		public boolean isOpen() {
			return isOpen;
		}

		@Override
		public int write(ByteBuffer buffer) throws IOException {
			open();

			byte[] data = buffer.array();
			outputStream.write(data);

			return data.length;
		}

		/**
		 * Returns the frame length when connected, and returns 0 without writing when the
		 * connection failed, which leaves errorCode untouched in sendTaidocData.
		 */
		public int writeTaidoc(ByteBuffer buffer) throws IOException {
			openTaidoc();
			int L = 0;
			if (isOpen) {
				byte[] data = buffer.array();
				outputStream.write(data);		
				L = data.length;
			}else
				L = 0;

			return L;
		}
		public int writeOserio(ByteBuffer buffer) throws IOException {
			Log.i("writeOserio", "writeOserio");
			openOserio();
			int L = 0;
			if (isOpen) {
				byte[] data = buffer.array();
				outputStream.write(data);		
				L = data.length;
			}else
				L = 0;

			return L;
		}
		/**
		 * Same contract as writeTaidoc, connecting through openGSHBand instead.
		 */
		public int writeGSHBand(ByteBuffer buffer) throws IOException {
			openGSHBand();
			int L = 0;
			if (isOpen) {
				byte[] data = buffer.array();
				for(int i = 0; i < data.length; i++) {
				}
				outputStream.write(data);		
				L = data.length;
			}else
				L = 0;

			return L;
		}
	}
	
	// OSERIO define
	private static final byte cmdIdQuery[] = { (byte) 0xEB, (byte) 0x90, 0x02, '0', 0x03 };
	/**
	 * Constant scale frames: handshake compares its reply with cmdIdReply, and setclocktime and
	 * setUser rely on cmdSayYes. None of their code bytes is '1' or '2', so sending them through
	 * sendOserioData leaves these shared arrays unchanged.
	 */
	private static final byte cmdSayYes[] = { (byte) 0xEB, (byte) 0x90, 0x02, 'P', 0x06, 0x03 };
	private static final byte cmdSayNo[] = { (byte) 0xEB, (byte) 0x90, 0x02, 'P', 0x15, 0x03 };
	private static final byte cmdIdReply[] = { (byte) 0xEB, (byte) 0x90, 0x02, '@', 0x0A, 'F', 'W', 'P', '-', '5', '1',
			'0', '-', 'B', 'T', 's', 0x02, 0x03 };
	private static final byte cmdUserQuery[] = { (byte) 0xEB, (byte) 0x90, 0x02, '3', 0x01, 0x03 };

	/**
	 * Band frames that are sent as requests or compared whole with replies through Arrays.equals;
	 * getGSHBandData sends the same cmdRHDA frame to acknowledge both frames of each history
	 * record.
	 */
	private static final byte GSHBand_cmdHR[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x10, 0x03 };
	private static final byte GSHBand_cmdHRA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x11, 0x04, 'C', 'K', 'S', 'F', 0x02, (byte)0xB9, 0x03 };
	private static final byte GSHBand_cmdSTA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x21, 0x03};
	private static final byte GSHBand_cmdSR[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x30, 0x03};
	private static final byte GSHBand_cmdRHD[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x40, 0x09, 0x03};
	private static final byte GSHBand_cmdRHDA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x43, 0x09, 0x03};
	private static final byte GSHBand_cmdARA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x51, 0x03};
	private static final byte GSHBand_cmdAAA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x61, 0x03};
	private static final byte GSHBand_cmdTR[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x70, 0x03};
	private static final byte GSHBand_cmdAPA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x81, 0x03};
	private static final byte GSHBand_cmdPSA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x91, 0x03};
	private static final byte GSHBand_cmdMPA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xA1, 0x03};
	private static final byte GSHBand_cmdBTOFFR[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xD0, 0x03};
	private static final byte GSHBand_cmdBTOFFA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xD1, 0x03};
	private static final byte GSHBand_cmdUFR[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xE0, 0x03};
	private static final byte GSHBand_cmdUFA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xE1, 0x03};
	private static final byte GSHBand_cmdDRA[] = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0xF1, 0x03};

	/**
	 * Byte positions within a frame: generateLenSum reads the code byte at index 3 and the data
	 * count at index 4, and the data starts at index 5.
	 */
	private static final int OSERIO_CMD_SYNC0 = 0;
	private static final int OSERIO_CMD_SYNC1 = 1;
	private static final int OSERIO_CMD_STX = 2;
	private static final int OSERIO_CMD_CODE = 3;
	private static final int OSERIO_CMD_LEN = 4;
	private static final int OSERIO_CMD_DATA = 5;
	
	/**
	 * Values written into the queried user record by setUser; an empty string keeps the queried
	 * value.
	 */
	private String UserBirthday = "";
	private String UserHeight = "";
	private byte UserGender = 1;	// 0 : Male
	private String UserTargetWeight = "";	
	
	/**
	 * Overwrites the last byte of the array with the one-byte sum, then writes through the generic
	 * open path. IOException messages are compared, ignoring case, with the texts the channel
	 * throws: device not bonded, stream failure and a closed socket each get their own code, and
	 * anything else is logged and becomes ERR_WriteSerialPortError. Changing a message text in the
	 * channel therefore changes which code results.
	 */
	private void sendData(byte[] data) {
		generateChecksum(data);

		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufWrite = ByteBuffer.allocate(data.length).put(data);
			try {
				btChannel.write(bufWrite);
			} catch (IOException e) {
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else if (e.getMessage().toString().equalsIgnoreCase("socket closed"))
					errorCode = 100;
				else {
					Log.i("IOException", "Error message =" + e.getMessage());
					errorCode = ERR_WriteSerialPortError;
				}
			}
		}
	}
	// taidoc
	private void sendTaidocData(byte[] data) {
		generateChecksum(data);

		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufWrite = ByteBuffer.allocate(data.length).put(data);
			try {
				btChannel.writeTaidoc(bufWrite);
			} catch (IOException e) {
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else if (e.getMessage().toString().equalsIgnoreCase("socket closed"))
					errorCode = 100;
				else {
					Log.i("IOException", "Error message =" + e.getMessage());
					errorCode = ERR_WriteSerialPortError;
				}
			}
		}
	}

	// oserio
	private void sendOserioData(byte[] data) {
		// Adds the two-byte length sum, which generateLenSum writes only for frames whose code
		// byte is '1' or '2', and writes through openOserio; other frames, such as the constant
		// query and yes frames, go out unchanged.
		generateLenSum(data);

		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufWrite = ByteBuffer.allocate(data.length).put(data);
			try {
				btChannel.writeOserio(bufWrite);
			} catch (IOException e) {
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else if (e.getMessage().toString().equalsIgnoreCase("socket closed"))
					errorCode = 100;
				else {
					Log.i("IOException", "Error message =" + e.getMessage());
					errorCode = ERR_WriteSerialPortError;
				}	
			}
		}
	}	
	
	// ghsband
	private void sendGSHBandData(byte[] data) {
		// Same as sendOserioData but writes through openGSHBand; none of the constant band frames
		// has '1' or '2' as its code byte, so generateLenSum leaves these shared arrays unchanged.
		generateLenSum(data);

		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufWrite = ByteBuffer.allocate(data.length).put(data);
			try {
				btChannel.writeGSHBand(bufWrite);
			} catch (IOException e) {
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else if (e.getMessage().toString().equalsIgnoreCase("socket closed"))
					errorCode = 100;
				else {
					Log.i("IOException", "Error message =" + e.getMessage());
					errorCode = ERR_WriteSerialPortError;
				}	
			}
		}
	}	
	
	
	/**
	 * The length of data sets the expected reply length. A short read closes the channel, so the
	 * next call reconnects; a full reply then has to pass the header test below. Only a reply that
	 * passes both checks is copied into data, so after a failure data keeps its previous contents.
	 */
	private void readData(byte[] data) {
		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufRead = ByteBuffer.allocate(data.length);
			int len = 0;
			try {
				len = btChannel.read(bufRead);
			} catch (IOException e) {
				// This mapping has no case for a closed socket: any text other than the two
				// recognised ones becomes ERR_ReadSerialPortError, and the method returns without
				// touching data or closing the channel.
				Log.i("IOException", "Jora gets " + e.getMessage().toString());
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else{
					Log.i("readData", "Jora IOException get lucky 7");
					errorCode = ERR_ReadSerialPortError;
				}
				return;
			}
			if (len != data.length) {
				errorCode = ERR_ResponseDataCountError;
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else if (((bufRead.array()[0] & 0xFF) != 0xFF) || ((bufRead.array()[1] & 0xFF) != 0xFF)) { // header must be 0xFF 0xFF
				errorCode = ERR_ResponseCheckSumError;
			} else {
				byte[] buf = bufRead.array();
				for (int i = 0; i < len; i++)
					data[i] = buf[i];
			}
		}
	}

	// taidoc
	private void readTaidocData(byte[] data) {
		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufRead = ByteBuffer.allocate(data.length);
			int len = 0;
			try {
				len = btChannel.readTaidoc(bufRead);
			} catch (IOException e) {
				Log.i("IOException", "Jora gets " + e.getMessage().toString());
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else{
					Log.i("readData", "Jora IOException get lucky 7");
					errorCode = ERR_ReadSerialPortError;
				}
				return;
			}
			if (len != data.length) {
				errorCode = ERR_ResponseDataCountError;
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				byte[] buf = bufRead.array();
				for (int i = 0; i < len; i++)
					data[i] = buf[i];							
			}
		}
	}
	
	/**
	 * Same flow as readTaidocData but reads through readOserio; masking with 0xFF and casting back
	 * leaves each copied byte value unchanged.
	 */
	private void readOserioData(byte[] data) {
		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufRead = ByteBuffer.allocate(data.length);
			int len = 0;
			try {
				len = btChannel.readOserio(bufRead);
			} catch (IOException e) {
				Log.i("IOException", "Jora gets " + e.getMessage().toString());
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else{
					Log.i("readData", "Jora IOException get lucky 7");
					errorCode = ERR_ReadSerialPortError;
				}
				return;
			}
			if (len != data.length) {
				Log.i("readOserioData", "Jora reads len = " + len + " is not equal to " + data.length);
				errorCode = ERR_ResponseDataCountError;
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				byte[] buf = bufRead.array();
				for (int i = 0; i < len; i++)
					data[i] = (byte)(buf[i] & 0xFF);							
			}
		}
	}	
	
	/**
	 * Same as readOserioData but reads through readGSHBand; the expected length also sets the
	 * buffer limit, so a longer reply is cut to that length and the rest is drained.
	 */
	private void readGSHBandData(byte[] data) {
		if (btChannel == null) {
			errorCode = ERR_SerialPortIOStreamError;
		} else {
			ByteBuffer bufRead = ByteBuffer.allocate(data.length);
			int len = 0;
			try {
				len = btChannel.readGSHBand(bufRead);
			} catch (IOException e) {
				Log.i("IOException", "Jora gets " + e.getMessage().toString());
				if (e.getMessage().toString().equalsIgnoreCase("Device not bonded!"))
					errorCode = ERR_DeviceNotFound;
				else if (e.getMessage().toString().equalsIgnoreCase("Get I/O stream failed!"))
					errorCode = ERR_IOStreamFailed;
				else{
					Log.i("readData", "Jora IOException get lucky 7");
					errorCode = ERR_ReadSerialPortError;
				}
				return;
			}
			if (len != data.length) {
				Log.i("readOserioData", "Jora reads len = " + len + " is not equal to " + data.length);
				errorCode = ERR_ResponseDataCountError;
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				byte[] buf = bufRead.array();
				for (int i = 0; i < len; i++)
					data[i] = (byte)(buf[i] & 0xFF);							
			}
		}
	}		
	
	// OSERIO: handshake, set clock and set user before reading the data
	public IHealthData getLastData(IHealthData healthData){
		IHealthData result = null;
		if (BtDeviceFound.getName().startsWith("OSERIO")) {
			if (!handshake()) {
				Log.i("xxxx", "oserio HandShake");
			}else if (!setclocktime()) {
				Log.i("xxxx", "oserio SetClock");
			}else if (!setUser()) {
				Log.i("xxxx", "oserio SetUser");
			}else 
				result = getHealthData(healthData,0);
		}
		else
			result = getHealthData(healthData,1);
		
		return result;
	}
		
	// taidoc
	public BloodPressureData getLastData(BloodPressureData bpData){
		bpData = getBpData(bpData, 1);		
		return bpData;
	}

	// blood glucose data
	public BloodGlucoseData getLastData(BloodGlucoseData bgData){
		bgData = getGluData(bgData, 1);		
		return bgData;
	}	
	
	// ghsband
	// handshake, sync time and request the history, then read the first record
	public SportRecord getFirstData(SportRecord sportRecord){
		SportRecord record = null;
		Log.i("getFristData(GSH)", "handshaking start");
		if (!GSHBandhandshake()) {
			Log.i("getFristData(GSH)", "handshaking fail");
		}
		else 
		{
			Log.i("getFristData(GSH)", "handshaking done");
			Log.i("getFristData(GSH)", "sync time start");
			if(!GSHBand_synctime()){
				Log.i("getFristData(GSH)", "sync time fail");
			}
			else 
			{
				Log.i("getFristData(GSH)", "sync time done");
				Log.i("getFristData(GSH)", "read history start");
				if(!GSHBandReadHistoryReq()){
					Log.i("getFristData(GSH)", "read history fail");
				}
				else 
				{
					Log.i("getFristData(GSH)", "read history done");
					record = getGSHBandData(sportRecord);
				}
			}
		}
		return record;
	}	
	
	// reads the next history record
	public SportRecord getNextData(SportRecord sportRecord){

		Log.i("getNextData(GSH)", "getNextData start");
		
		sportRecord = getGSHBandData(sportRecord);

		return sportRecord;
	}
	
	
	/**
	 * Reads one 21-byte frame through readData on the generic open path and keeps nothing from it;
	 * the outcome is left only in errorCode.
	 */
	public void connent(){
		errorCode = ERR_NoError;
		byte[] outdata = new byte[21];
		readData(outdata);

		if (errorCode != ERR_NoError) {
		}
	}

	/**
	 * Sends the fixed identity query, reads 18 bytes and accepts only a reply identical, byte for
	 * byte, to the stored expected reply; after any error or mismatch the channel is closed, so
	 * the next step starts a new connection.
	 */
	public boolean handshake() {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] outdata = cmdIdQuery;
		byte[] indata = new byte[18];

		sendOserioData(outdata);
		readOserioData(indata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
					+ errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else if (!Arrays.equals(indata, cmdIdReply)) {
			errorCode = ERR_ResponseCheckSumError;
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * Same pattern with the band frames: the 12-byte reply must equal the stored acknowledge frame
	 * exactly, and on failure the channel is closed.
	 */
	public boolean GSHBandhandshake() {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] outdata = GSHBand_cmdHR;
		byte[] indata = new byte[12];

		sendGSHBandData(outdata);
		readGSHBandData(indata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
					+ errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else if (!Arrays.equals(indata, GSHBand_cmdHRA)) {
			Log.i("handshaking", "handshaking fail");
			errorCode = ERR_ResponseCheckSumError;
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			Log.i("handshaking", "handshaking OK");
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Only sends the history request and reads no reply here; the time and data frames that follow
	 * are read by getGSHBandData.
	 */
	public boolean GSHBandReadHistoryReq() {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] outdata = GSHBand_cmdRHD;

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
					+ errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			ok = true;
		}
		return ok;
	}	
	
	/**
	 * Index 0 reads an 18-byte frame of little-endian pairs: setKWeight gets bytes 6 and 7 in
	 * tenths, so 0xC4 and 0x02 give 708 and then 70.8; setBf gets bytes 8 and 9 in tenths, and
	 * setBMR gets bytes 12 and 13 as a whole number. Any other index reads 24 bytes through
	 * readData, so its header rule applies, and takes the weight big-endian from bytes 12 and 13.
	 * The setters run even after a failed read, but the channel is closed in every case and null
	 * is returned when errorCode is set.
	 */
	public IHealthData getHealthData(IHealthData healthData,int index) {
		errorCode = ERR_NoError;
		
		// index: 0-->oserio; 1-->jora
		if (index == 0) {
			byte[] indata = new byte[18];
			readOserioData(indata);
			healthData.setKWeight((float)((((indata[6] & 0xFF)) + (indata[7] & 0xFF) * 0x100 ))/ 10.0f); 
			healthData.setBf((float)((((indata[8] & 0xFF)) + (indata[9] & 0xFF) * 0x100 ))/ 10.0f); 
			healthData.setBMR((int)((float)((((indata[12] & 0xFF)) + (indata[13] & 0xFF) * 0x100 ))));
		}else{
			byte[] indata = new byte[24];
			readData(indata);		

			healthData.setKWeight((float)((((indata[13] & 0xFF)) + (indata[12] & 0xFF) * 0x100 ))/ 10.0f);
		}
		
		try {
			btChannel.close();
		} catch (IOException e) {
			errorCode = ERR_UnknownError;
		}
		
		if (errorCode != ERR_NoError) {
			return null;
		} else {
			return healthData;
		}
	}
	
	/**
	 * Sends an 8-byte request whose last byte generateChecksum fills: 0x51 + 0x26 + 0xA3 is 282,
	 * so that byte is 0x1A. The 16-byte reply must have 0x54 as its second byte; setSBP gets bytes
	 * 10 (low) and 11 (high), so 0x78 and 0x00 give 120, setDBP gets byte 12 and setPulse byte 13.
	 * The setters run only if byte 12 or 13 is non-zero, otherwise the object comes back
	 * unchanged, and the channel is closed only on this decoding path.
	 */
	public BloodPressureData getBpData(BloodPressureData bpData,int index) {
		errorCode = ERR_NoError;
		byte[] data = { 0x51, 0x26, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00 };
		byte[] outdata = new byte[data.length+8];
		
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte) 0xA3;
		
		sendTaidocData(data);
		
		if (errorCode != ERR_NoError) {
			bpData = null;
		} else {
			readTaidocData(outdata);	
			if (errorCode != ERR_NoError) {
				bpData = null;
			} else if (outdata[1] != 0x54) {
				bpData = null;
			} else {
				int systolic = (outdata[8 + 2] & 0xFF) + (outdata[9 + 2] & 0xFF) * 256;
				int diastolic = (outdata[10 + 2] & 0xFF);
				int pulse = (outdata[11 + 2] & 0xFF);
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}			
				if ((diastolic != 0) || (pulse != 0)) {
					bpData.setSBP(Integer.toString(systolic));
					bpData.setDBP(Integer.toString(diastolic));
					bpData.setPulse(Integer.toString(pulse));
				}
			}
		}
		return bpData;
	}	
	
	
	
	
	
	
	
	/**
	 * Same request and reply checks as getBpData. setGLU gets bytes 10 and 11 as a little-endian
	 * value, but only if byte 13 is between 1 and 9: a 3 keeps the reading, while 0 or 10 makes
	 * the method return null.
	 */
	public BloodGlucoseData getGluData(BloodGlucoseData bgData,int index) {
		errorCode = ERR_NoError;
		byte[] data = { 0x51, 0x26, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00 };
		byte[] outdata = new byte[data.length+8];
		
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte) 0xA3;
		
		sendTaidocData(data);

		if (errorCode != ERR_NoError) {
			bgData = null;
		} else {
			readTaidocData(outdata);
			if (errorCode != ERR_NoError) {
				Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
						+ errorCode);
				bgData = null;
			} else if (outdata[1] != 0x54) {
				bgData = null;
			} else {

			int glucose = (outdata[8 + 2] & 0xFF) + (outdata[9 + 2] & 0xFF) * 256;
			int memory = (outdata[10 + 2] & 0xFF);
			int greenlight = (outdata[11 + 2] & 0xFF);

			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
			if ((greenlight != 0) && (greenlight < 10)) {
				bgData.setGLU(Integer.toString(glucose));
			} else {
				bgData = null;
			}
			}
		}
		return bgData;
	}
	
	/**
	 * Reads two frames and acknowledges each with the same fixed frame. The first is a 12-byte
	 * frame with code byte 0x41 and 0x03 at index 11; the second is a 19-byte frame with code 0x42
	 * and 0x03 at index 18; each must also pass GSH_validChecksum. Any failure returns null, and a
	 * failure on the second frame leaves the first acknowledged but not the second. Multi-byte
	 * values in these frames are big-endian, unlike the little-endian scale frames.
	 */
	public SportRecord getGSHBandData(SportRecord sportRecord) {
		errorCode = ERR_NoError;
		String lastdata = "False";
		byte[] ack_data = GSHBand_cmdRHDA;
		byte[] in_time = new byte[12];
		byte[] in_data = new byte[19];

		
		Log.i("getGSHBandData", "getGSHBandData start");
		readGSHBandData(in_time);

		if (errorCode != ERR_NoError) {
			sportRecord = null;
		} else if (((in_time[0] != (byte) 0xEB) || (in_time[1] != (byte) 0x90) || (in_time[2] != 0x02)
				|| (in_time[3] != (byte) 0x41) || (in_time[11] != 0x03)) || !GSH_validChecksum(in_time)) {
			errorCode = ERR_ResponseCheckSumError;
			sportRecord = null;
		} 
		else {
			Log.i("getGSHBandData", "getGSHBandData get time done");
			sendGSHBandData(ack_data);
			if (errorCode != ERR_NoError) {
				sportRecord = null;
			} else {
				readGSHBandData(in_data);
				if (errorCode != ERR_NoError) {
					sportRecord = null;
				} else if (((in_data[0] != (byte) 0xEB) || (in_data[1] != (byte) 0x90) || (in_data[2] != 0x02)
						|| (in_data[3] != (byte) 0x42) || (in_data[18] != 0x03)) || !GSH_validChecksum(in_data)) {
					errorCode = ERR_ResponseCheckSumError;
					sportRecord = null;
				} 
				else 
				{
					Log.i("getGSHBandData", "getGSHBandData get data done");
					// send ack
					sendGSHBandData(ack_data);
					if (errorCode != ERR_NoError) {
						sportRecord = null;
					} 
					else 
					{
						// A 0xFF in byte 5 of the data frame marks this record as the last one,
						// stored as the string "True".
						if(in_data[5] == (byte)0xFF){
							lastdata = "True";
						}
						
						// The year is big-endian from bytes 5 and 6 of the time frame; month and
						// day are single bytes taken as signed values without masking.
						int time_year = ((in_time[6] & 0xFF) + (in_time[5] & 0xFF) * 256);
						int time_month = in_time[7];
						int time_day = in_time[8];
						
						// Each duration is a big-endian pair that is then doubled: 0x00 and 0x0A
						// in bytes 6 and 7 give 10, so idletime is 20. footsteps is not doubled:
						// 0x27 and 0x10 give 10000.
						int idletime = ((in_data[7] & 0xFF) + (in_data[6] & 0xFF) * 256) * 2;
						int walktime = ((in_data[9] & 0xFF) + (in_data[8] & 0xFF) * 256) * 2;
						int runtime = ((in_data[11] & 0xFF) + (in_data[10] & 0xFF) * 256) * 2;
						int sleeptime = ((in_data[13] & 0xFF) + (in_data[12] & 0xFF) * 256) * 2;
						int footsteps = ((in_data[15] & 0xFF) + (in_data[14] & 0xFF) * 256);
						
						sportRecord.setWalktime(walktime * 2);
						sportRecord.setRuntime(runtime *2);
						sportRecord.setSleeptime(sleeptime * 2);
						sportRecord.setfootsteps(footsteps);
						sportRecord.setSportLastdata(lastdata);
						sportRecord.setTimeyear(time_year);
						sportRecord.setTimemonth(time_month);
						sportRecord.setTimeday(time_day);
						sportRecord.setIdletime(idletime);
						
					}
				}
			}
		}
		return sportRecord;
	}	
	
	
	
	
	
	
	/**
	 * Sends the request with code 0x2B through openTaidoc, then reads the 8-byte reply into the
	 * same array through readData; readData's open does nothing more because the channel is
	 * already open. Returns -1 unless the second reply byte equals the request code, and otherwise
	 * the count from bytes 2 (low) and 3 (high).
	 */
	public int getLastIndex() {
		errorCode = ERR_NoError;
		byte[] data = { 0x51, 0x2B, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00 };
		int count = -1;

		data[1] = 0x2B;

		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte) 0xA3;

		sendTaidocData(data);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendData)", "errorCode=" + errorCode);
		} else {
			readData(data);
			if (errorCode != ERR_NoError) {
				Log.i("BluetoothChannelFactory(readData)", "errorCode=" + errorCode);
			} else if (data[1] == 0x2B) {
				count = (data[2] & 0xFF) + (data[3] & 0xFF) * 256;
			}
		}
		return count;
	}

	/**
	 * Same request-and-reply pattern with code 0x23; the reply bytes are only logged in hex, and
	 * nothing is returned.
	 */
	public void getclocktime() {
		errorCode = ERR_NoError;
		byte[] data = { 0x51, 0x23, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00 };

		data[1] = 0x23;
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte) 0xA3;

		sendTaidocData(data);
		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendData)", "errorCode=" + errorCode);
		} else {
			readData(data);
			if (errorCode != ERR_NoError) {
				Log.i("BluetoothChannelFactory(readData)", "errorCode=" + errorCode);
			} else if (data[1] == 0x23) {
				for (int i = 0; i < data.length; i++)
					Log.i("BluetoothChannelFactory", "getclockdata" + i + " = " + Integer.toHexString(data[i]) + ", ");

			} else {
				Log.i("BluetoothChannelFactory", "errorCode=" + errorCode + "data[" + 1 + "]=" + data[1]);
			}
		}
	}

	// oserio
	public boolean setclocktime() {
		boolean ok = false;
		GetDateTimeUtil getdatetime = new GetDateTimeUtil();
		String strDateTime = "";

		strDateTime = getdatetime.getDateTimetoScale();
		errorCode = ERR_NoError;
		byte[] indata = new byte[6];
		 
		byte[] outdata = { (byte) 0xEB, (byte) 0x90, 0x02, '1', 0x06, 0,
				0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03 };

		// A time string shorter than 12 characters or with non-digit fields throws an unchecked
		// exception here, before anything is sent.
		outdata[23 - 18] = (byte) (Integer.parseInt(strDateTime.substring(0, 4)) & 0xFF);
		outdata[24 - 18] = (byte) ((Integer.parseInt(strDateTime.substring(0, 4)) & 0xFF00) >> 8);
		outdata[25 - 18] = Byte.parseByte(strDateTime.substring(4, 6));
		outdata[26 - 18] = Byte.parseByte(strDateTime.substring(6, 8));
		outdata[27 - 18] = Byte.parseByte(strDateTime.substring(8, 10));
		outdata[28 - 18] = Byte.parseByte(strDateTime.substring(10, 12));
		outdata[29 - 18] = 0x00;
		outdata[30 - 18] = 0x00;

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendOserioData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readOserioData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, cmdSayYes)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}

	// oserio
	public boolean setUser() {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] indata = new byte[18];
		byte[] outdata = new byte[6];

		sendOserioData(cmdUserQuery);
		readOserioData(indata);

		// Changing the code byte to '2' turns the queried record into a set frame and also makes
		// generateLenSum write the length sum into bytes 15 (low) and 16 (high) of this 18-byte
		// frame.
		indata[3] = '2';
		indata[5] = 1;	// No: 1

		// Characters 0 to 4 give the year, little-endian in bytes 6 and 7; characters 5 to 7 and 8
		// to 10 give the next two fields, so the characters at 4 and 7 are skipped as separators.
		// An empty string keeps the queried values.
		if (!"".equals(this.UserBirthday)) {
			indata[6] = (byte) (Integer.parseInt(UserBirthday.substring(0, 4)) & 0xFF);
			indata[7] = (byte) ((Integer.parseInt(UserBirthday.substring(0, 4)) & 0xFF00) >> 8);
			indata[8] = Byte.parseByte(UserBirthday.substring(5, 7));
			indata[9] = Byte.parseByte(UserBirthday.substring(8, 10));
		}
		
		if (!"".equals(this.UserTargetWeight)) {
			// The decimal text is scaled to tenths and truncated: "170.5" becomes 1705, stored as
			// 0xA9 and then 0x06.
			int tmpWeight = (int) (Double.parseDouble(UserTargetWeight)*10); 
			indata[10] = (byte) (tmpWeight & 0xFF);
			indata[11] = (byte)	((tmpWeight & 0xFF00) >> 8);
		}

		if (!"".equals(this.UserHeight)) {
			int tmpHeight = (int) (Double.parseDouble(UserHeight)*10); 
			indata[12] = (byte) (tmpHeight & 0xFF);
			indata[13] = (byte) ((tmpHeight & 0xFF00) >> 8);			
		}
		
		indata[14] = UserGender;
		
		// The 6-byte reply is read but not compared; the single check after the final yes frame
		// also catches an error from any earlier step, because nothing in between resets
		// errorCode.
		sendOserioData(indata);
		readOserioData(outdata);

		outdata = cmdSayYes;
		sendOserioData(outdata);
		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e1) {
				errorCode = ERR_UnknownError;
			}
		} else {
			ok = true;
		}
		return ok;
	}

	// taidoc
	public void setClearData() {
		// Sends the request with code 0x52 and reads an 8-byte reply through readData; nothing is
		// returned, and the outcome is only in errorCode.
		errorCode = ERR_NoError;
		byte[] data = { 0x51, 0x52, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00 };

		data[1] = 0x52;
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = (byte) 0xA3;

		sendTaidocData(data);
		if (errorCode != ERR_NoError) {
		} else {
			readData(data);
			if (errorCode != ERR_NoError) {
			} else if (data[1] == 0x52) {
				for (int i = 0; i < data.length; i++) {
				}
			} else {
			}
		}
	}
	// ghsband
	public boolean GSHBand_synctime() {
		// Builds a 15-byte frame with the year big-endian in bytes 5 and 6, the reverse of
		// setclocktime, five two-digit fields from characters 4 to 14 in bytes 7 to 11, and zeros
		// in bytes 12 and 13. Code byte 0x20 is neither '1' nor '2', so generateLenSum leaves
		// those zeros in place. Success requires the 5-byte reply to equal the stored acknowledge
		// frame.
		boolean ok = false;
		GetDateTimeUtil getdatetime = new GetDateTimeUtil();
		String strDateTime = "";

		strDateTime = getdatetime.getDateTimetoGSHBand();
		Log.i("BluetoothChannelFactory", "setclocktime " + strDateTime);
		errorCode = ERR_NoError;
		byte[] indata = new byte[5];
		 
		byte[] outdata = { (byte) 0xEB, (byte) 0x90, 0x02, (byte)0x20, 0x06, 0,
				0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03 };

		outdata[23 - 18] = (byte) ((Integer.parseInt(strDateTime.substring(0, 4)) & 0xFF00) >> 8);
		outdata[24 - 18] = (byte) (Integer.parseInt(strDateTime.substring(0, 4)) & 0xFF);
		outdata[25 - 18] = Byte.parseByte(strDateTime.substring(4, 6));
		outdata[26 - 18] = Byte.parseByte(strDateTime.substring(6, 8));
		outdata[27 - 18] = Byte.parseByte(strDateTime.substring(8, 10));
		outdata[28 - 18] = Byte.parseByte(strDateTime.substring(10, 12));
		outdata[29 - 18] = Byte.parseByte(strDateTime.substring(12, 14));	// sec
		outdata[30 - 18] = 0x00;
		outdata[31 - 18] = 0x00;

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readGSHBandData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, GSHBand_cmdSTA)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}	
	// ghsband
	public boolean GSHBand_setAlerm(boolean setEmailRemindON, boolean setClockRemindON, 
			boolean setCallRemindON, boolean setSportRemindON, boolean setLostLinkRemindON,
			boolean setEmailRemindLED, boolean setEmailRemindShock, boolean setClockRemindLED, 
			boolean setClockRemindShock, boolean setCallRemindLED, boolean setCallRemindShock, 
			boolean setSportRemindLED, boolean setSportRemindShock) {
		boolean ok = false;
		byte set_value_H = 0x00;
		byte set_value_L = 0x00;
		
		
		// Each ON flag sets one bit of the first byte, from email at 0x01 up to lost link at 0x10,
		// and each LED or shock flag sets one bit of the second, from email LED at 0x01 up to
		// sport shock at 0x80. So email and call on give 0x05, and clock LED with sport shock
		// gives 0x84; the first test in each group can use = because the byte starts at zero.
		if(setEmailRemindON){
			set_value_H = 0x01;
		}
		if(setClockRemindON){
			set_value_H |= 0x02;
		}
		if(setCallRemindON){
			set_value_H |= 0x04;
		}
		if(setSportRemindON){
			set_value_H |= 0x08;
		}
		if(setLostLinkRemindON){
			set_value_H |= 0x10;
		}
		
		if(setEmailRemindLED){
			set_value_L = 0x01;
		}
		if(setEmailRemindShock){
			set_value_L |= 0x02;
		}
		
		if(setClockRemindLED){
			set_value_L |= 0x04;
		}
		if(setClockRemindShock){
			set_value_L |= 0x08;
		}

		if(setCallRemindLED){
			set_value_L |= 0x10;
		}
		if(setCallRemindShock){
			set_value_L |= 0x20;
		}
		
		if(setSportRemindLED){
			set_value_L |= 0x40;
		}
		if(setSportRemindShock){
			set_value_L |= 0x80;
		}
		
		errorCode = ERR_NoError;
		byte[] indata = new byte[5];
		 
		// The frame sent is these two bytes alone, and success requires the 5-byte reply to equal
		// the stored acknowledge frame.
		byte[] outdata = {  set_value_H, set_value_L };

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readGSHBandData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, GSHBand_cmdARA)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}		
	// ghsband
	public boolean GSHBand_setActiveAlermTime(int setActiveAlermTime) {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] indata = new byte[5];
		 
		// A 16-bit value sent high byte first: 300 gives 0x01 and then 0x2C, and bits above 16 are
		// dropped.
		byte[] outdata = {	(byte)(setActiveAlermTime >> 8) , (byte)(setActiveAlermTime & 0xFF) };

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readGSHBandData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, GSHBand_cmdAAA)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}		
	// ghsband
	public boolean GSHBand_setAlermPeriod(int setLEDAlermTime, int setShockAlermTime) {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] indata = new byte[5];
		 
		// Two 16-bit values, each high byte first: the LED time, then the shock time.
		byte[] outdata = {	(byte)(setLEDAlermTime >> 8) , (byte)(setLEDAlermTime & 0xFF),
							(byte)(setShockAlermTime >> 8) , (byte)(setShockAlermTime & 0xFF) };

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readGSHBandData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, GSHBand_cmdAPA)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}		
	// ghsband
	public boolean GSHBand_setTargeStep(int setTargetStep) {
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] indata = new byte[5];
		 
		// Quarter, half, three quarters and the full target, each a big-endian 16-bit value after
		// integer division: 10000 gives 2500 (0x09C4), 5000 (0x1388), 7500 (0x1D4C) and 10000
		// (0x2710).
		byte[] outdata = {	(byte)((setTargetStep / 4) >> 8), (byte)((setTargetStep / 4) & 0xFF),
							(byte)((setTargetStep / 2) >> 8), (byte)((setTargetStep / 2) & 0xFF),
							(byte)((setTargetStep * 3/ 4) >> 8), (byte)((setTargetStep * 3/ 4) & 0xFF),
							(byte)(setTargetStep >> 8), (byte)(setTargetStep & 0xFF) };

		for (int i = 0; i < outdata.length; i++)
			Log.i("BluetoothChannelFactory", "setclockdata" + i + " = " + Integer.toHexString(outdata[i]) + ", ");

		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(sendOserioData)", "errorCode=" + errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			readGSHBandData(indata);
			if (errorCode != ERR_NoError) {
				try {
					btChannel.close();
				} catch (IOException e1) {
					errorCode = ERR_UnknownError;
				}
			} else if (!Arrays.equals(indata, GSHBand_cmdPSA)) {
				errorCode = ERR_ResponseCheckSumError;
				Log.i("BluetoothChannelFactory", "Scale dosen't say YES");
				try {
					btChannel.close();
				} catch (IOException e) {
					errorCode = ERR_UnknownError;
				}
			} else {
				ok = true;
			}
		}
		return ok;
	}		
	// ghsband
	public boolean GSHBand_BTOFF() {
		// Sends the off request without waiting for a reply and closes the channel whether or not
		// the send worked; true means the send raised no error.
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] outdata = GSHBand_cmdBTOFFR;

		Log.i("GSHBand_BTOFF", "send BT OFF packet" );
		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
					+ errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}			
			ok = true;
		}
		return ok;
	}	
	// ghsband
	public boolean GSHBand_UpgradFireware() {
		// Sends the request and reads no reply; on success the channel stays open.
		boolean ok = false;
		errorCode = ERR_NoError;
		byte[] outdata = GSHBand_cmdUFR;
		sendGSHBandData(outdata);

		if (errorCode != ERR_NoError) {
			Log.i("BluetoothChannelFactory(Connect_readData)", "errorCode="
					+ errorCode);
			try {
				btChannel.close();
			} catch (IOException e) {
				errorCode = ERR_UnknownError;
			}
		} else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Sums every byte except the last and stores the low 8 bits in the last byte, changing the
	 * array in place. The cast back to byte makes each term signed, but the low 8 bits match those
	 * of the unsigned sum: 0x51, 0x26 and 0xA3 give 81 + 38 - 93 = 26, which is 0x1A, the same as
	 * the low byte of 282.
	 */
	private void generateChecksum(byte[] data) {
		int checksum = 0;

		for (int i = 0; i < data.length - 1; i++)
			checksum = checksum + (byte) (data[i] & 0x000000FF);
		data[data.length - 1] = (byte) (checksum & 0xFF);
	}

	/**
	 * Changes only frames whose code byte, index 3, is '1' or '2': byte 4 gives how many bytes
	 * from index 5 to add, and the 16-bit sum is stored low byte at length - 3 and high byte at
	 * length - 2, just before the final byte. The count is read as a signed byte, so a value above
	 * 127 is negative and nothing is added.
	 */
	private void generateLenSum(byte[] data) {
		int lensum = 0;
		int len = (int) data[OSERIO_CMD_LEN];
		
		if(data[OSERIO_CMD_CODE] == '1' || data[OSERIO_CMD_CODE] == '2'){
			for(int i = 0; i < len; i++)
				lensum = lensum + (int) (data[5 + i] & 0xFF);

			data[data.length - 2] = (byte) ((lensum & 0xFF00) >> 8);	// high
			data[data.length - 3] = (byte) (lensum & 0x00FF);			// low
		}
	}

	private boolean validChecksum(byte[] data) {
		int checksum = 0;
		for (int i = 0; i < data.length - 1; i++)
			checksum = checksum + (data[i] & 0xFF);

		if ((byte) (checksum & 0xFF) == data[data.length - 1])
			return true;
		else
			return false;
	}

	/**
	 * Adds bytes 0 to length - 4 and expects the high byte of the sum at length - 3 and the low
	 * byte at length - 2, the reverse order of generateLenSum. For the 12-byte time frame, bytes 0
	 * to 8 are summed, and a sum of 0x1F3 must appear as 0x01 at index 9 and 0xF3 at index 10.
	 */
	private boolean GSH_validChecksum(byte[] data) {
		int checksum = 0;
		for (int i = 0; i < data.length - 3; i++)
			checksum = checksum + (data[i] & 0xFF);

		if (((byte) (checksum & 0xFF) == data[data.length - 2]) && ((byte) (checksum >> 8) == data[data.length - 3]))
			return true;
		else
			return false;
	}

	/**
	 * setUser reads the year from characters 0 to 3 and two-digit fields from 5 to 6 and 8 to 9;
	 * an empty string keeps the value the device reports.
	 */
	public void setOserioUserBirthday(String userbir) {
		this.UserBirthday = userbir;
	}
	
	public void setOserioUserHeight(String userhei) {
		this.UserHeight = userhei;
	}
	
	/**
	 * true stores 0x00 and false stores 0x01; setUser writes this value into byte 14 of the user
	 * frame.
	 */
	public void setOserioUserGender(boolean gender) {
		if(gender){ 
			this.UserGender = 0x00;	// Male
		}else{
			this.UserGender = 0x01;	// Female
		}
	}
	
	/**
	 * Stored as text; setUser parses it with Double.parseDouble and sends it in tenths, so
	 * non-numeric text throws there.
	 */
	public void setOserioUserTargetWeight(String tarWeight) {
		this.UserTargetWeight = tarWeight;
	}	
}
