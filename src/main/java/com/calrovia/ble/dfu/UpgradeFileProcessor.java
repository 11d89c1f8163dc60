/*
 * Decodes a hex image file into 20-byte packets on its own background thread and hands them to a
 * listener. handleHexFile stores the file in a field and posts a message; the worker thread then
 * reads the decoded bytes, appends a 4-byte CRC, slices the result and calls
 * onFileProcessorResults once with the packets, their count and the CRC, or with nulls after a
 * read error.
 */
package com.calrovia.ble.dfu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.commom.BleToolsCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpgradeFileProcessor {

	private File mImageFile;
	private List<byte[]> mImageList;
	private OnUpgradeFileProcessorListener mFileProcessorListener;
	private final static int MSG_PROCESSOR_HEX_FILE = 1;
	private int mImageNumber;
	
	private HandlerThread fileProcessorThread;
	private Handler fileProcessor;
	public UpgradeFileProcessor( OnUpgradeFileProcessorListener fileProcessorListener ) {
		this.mFileProcessorListener = fileProcessorListener;
		mImageList = new ArrayList<byte[]>();
		fileProcessorThread = new HandlerThread("UpgradeFileProcessor");
		fileProcessorThread.start();
		// Binding the handler to the worker's looper makes handleMessage, and all file reading,
		// run off the caller's thread.
		fileProcessor = new HexFileProcessor(fileProcessorThread.getLooper());
	}

	private class HexFileProcessor extends Handler {

		public HexFileProcessor(Looper looper) {
			super(looper);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// The message kind travels in arg1, not in what; other arg1 values do nothing.
			switch (msg.arg1) {
			case MSG_PROCESSOR_HEX_FILE:// 处理Hex文件
				byte[] buffer = new byte[1024];
				int imageSize = 0;
				HexInputStream imageStream = null;
				byte[] imageStreams = null;
				int offset = 0;
				byte[] imageCRC16 = null;
				try {
					imageStream = new HexInputStream(new FileInputStream(mImageFile), 4096);
					// The whole decoded image is buffered at the size available() reports, and
					// each read is copied in at the running offset.
					imageSize = imageStream.available();
					imageStreams = new byte[imageSize];
					int readSize = 0;
					while ( true ) {
						readSize = imageStream.read(buffer);
						if (readSize > 0) {
							System.arraycopy(buffer, 0, imageStreams, offset, readSize);
							offset += readSize;

						} else {
							imageCRC16 = BleToolsCenter.get_crc16(imageStreams);
							int totalSize = imageSize + 4;
							byte[] contentBytes = new byte[totalSize];
							System.arraycopy(imageStreams, 0, contentBytes, 0,
									contentBytes.length - 4);
							// Exactly 4 CRC bytes are copied after the image, so get_crc16 must
							// return at least 4 bytes.
							System.arraycopy(imageCRC16, 0, contentBytes,
									contentBytes.length - 4, 4);

							int bufferSize = 20;
							int index = 0;
							mImageList = new ArrayList<byte[]>();
							// For totalSize 45 this adds [0,20) and [20,40), then the tail adds
							// [40,45); for 40 the tail is a full [20,40).
							for (index = 0; index < totalSize - bufferSize; index += bufferSize)
								mImageList.add(Arrays.copyOfRange(contentBytes,
									index, index + bufferSize));
							
							mImageList.add(Arrays.copyOfRange(contentBytes, index, totalSize));
							// Each run starts a fresh mImageList, so a second handleHexFile call
							// does not append to the earlier packets.
							mImageNumber = mImageList.size();
							break;
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					if (mFileProcessorListener != null) {
						System.err.println("文件解压出错.........");
						// A failure reports the size read so far with a null list, zero count and
						// null CRC.
						mFileProcessorListener.onFileProcessorResults(imageSize, null, 0, null);
					}
					return;
				}finally{
					if( imageStream != null )
					{
						try {
							imageStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (mFileProcessorListener != null) {
					System.err.println("文件读取成功.........");
					mFileProcessorListener.onFileProcessorResults(imageSize, mImageList, mImageNumber, imageCRC16);
				}

				break;
			}
		}

	}

	// 解压Hex
	public void handleHexFile(File hexFile) {
		// The worker reads this field when the message is handled, not when it is sent.
		this.mImageFile = hexFile;
		Message msg = fileProcessor.obtainMessage();
		msg.arg1 = MSG_PROCESSOR_HEX_FILE;
		fileProcessor.sendMessage(msg);
	}
}
