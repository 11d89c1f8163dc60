package com.calrovia.ble.dfu;

import java.util.List;

/**
 * Receives the outcome of parsing an image file; on a read failure the list and CRC are null and
 * imageNumber is 0.
 */
public interface OnUpgradeFileProcessorListener {

	/**
	 * 
	 * @param imageSize : SD file size
	 * @param imageList : Image Files List
	 * @param imageNumber : 当前升级文件大小编号(Image Number)
	 * @param crcBytes : CRC校验
	 */
	public void onFileProcessorResults( int imageSize, 
										List<byte[]> imageList, 
										int imageNumber, 
										byte[] crcBytes);
}
