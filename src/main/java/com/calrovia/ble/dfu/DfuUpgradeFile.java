/*
 * Loads a whole firmware file into memory when constructed and slices it for transfer. It gives a
 * fixed-size header (120 bytes by default) and payload frames (20 bytes by default) taken from
 * absolute offsets inside a window set by position and length. The frame-limited getFileData wraps
 * frames in a DataBlock queue that is drained with getNextFrame, and isFileEnd marks the window's
 * last block. getProgress and getCrc32 work over the same bytes.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.commom.BleToolsCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DfuUpgradeFile
{
    private static final int FILE_HEAD_LENGHT_DEFAULT = 120;
    private static final int DATA_FRAME_LENGHT_DEFAULT = 20;

    private int fileHeadLenght;
    private int dataFrameLenght;
    private byte[] data;
    private File upgradFile;

    public DfuUpgradeFile(File upgradFile)
    {
        this(upgradFile, FILE_HEAD_LENGHT_DEFAULT, DATA_FRAME_LENGHT_DEFAULT);
    }

    public DfuUpgradeFile(File upgradFile, int fileHeadLenght)
    {
        this(upgradFile, fileHeadLenght, DATA_FRAME_LENGHT_DEFAULT);
    }

    public DfuUpgradeFile(File upgradFile, int fileHeadLenght, int dataFrameLenght)
    {
        this.upgradFile = upgradFile;
        this.fileHeadLenght = fileHeadLenght;
        this.dataFrameLenght = dataFrameLenght;
        data = readData(upgradFile);
    }

    public byte[] getFileHead()
    {
        // The header always has fileHeadLenght bytes and stays all zero when data is null or not
        // longer than the header.
        byte[] fileHeadBytes = new byte[this.fileHeadLenght];
        if (data != null)
        {
            if (this.fileHeadLenght < data.length)
            {
                System.arraycopy(this.data, 0, fileHeadBytes, 0, fileHeadBytes.length);
            }
        }

        return fileHeadBytes;
    }

    /**
     * get file datablock
     * 
     * @param position
     *            the tranfred bytes
     * @param offset
     *            the bytes need to transfer
     * @param lenght
     *            file lenght
     * @param dataFrameNumber
     * @return
     */
    public DataBlock getFileData(int position, int offset, int lenght, int dataFrameNumber)
    {
        DataBlock dataBlock = null;
        // position is the window start, lenght its size and offset the current absolute read
        // point. An empty block marked as file end comes back once offset reaches position+lenght,
        // when offset is -1 or when lenght is 0.
        if (offset - position >= lenght || offset == -1 || lenght == 0)
        {
            dataBlock = new DataBlock(true);
            return dataBlock;
        }
        List<byte[]> blockData = new ArrayList<byte[]>();
        int readOffset = 0;
        boolean fileEnd = false;
        if (data != null)
        {
            if (fileHeadLenght < data.length)
            {

                for (int j = 0; j < dataFrameNumber; j++)
                {
                    byte[] dataFrame = new byte[dataFrameLenght];
                    // Copies the smaller of a frame and the bytes left in the window. Example:
                    // position 120, lenght 50, offset 120 and a limit of 4 frames read 20, 20 and
                    // 10 bytes. The third frame is zero-padded and ends the window, with
                    // readOffset 50.
                    int readSizeMin = Math.min(dataFrame.length, (lenght + position) - offset - readOffset);
                    System.arraycopy(this.data, (offset + readOffset), dataFrame, 0, readSizeMin);
                    readOffset += readSizeMin;
                    blockData.add(dataFrame);
                    // A full frame that lands exactly on position+lenght also ends the window.
                    // Example: lenght 40 gives two frames, and the second reaches 160.
                    if (readSizeMin < dataFrame.length || (offset + readOffset) == (position + lenght))
                    {
                        fileEnd = true;
                        break;
                    }
                }
            }
        }
        // dataLenght holds the bytes actually copied, so the next offset is offset + dataLenght.
        dataBlock = new DataBlock(blockData, readOffset);
        dataBlock.setFileEnd(fileEnd);
        return dataBlock;
    }

    /**
     * This variant has no frame limit and stops at the first short frame. When the window is an
     * exact multiple of the frame size, the last pass copies 0 bytes and adds an all-zero frame.
     * Example: lenght 40 gives 20, 20 and then an empty frame.
     */
    public List<byte[]> getFileData(int position, int offset, int lenght)
    {
        if (offset - position >= lenght)
        {
            return null;
        }
        List<byte[]> dataFrames = new ArrayList<byte[]>();
        int readOffset = 0;
        if (data != null)
        {
            if (fileHeadLenght < data.length)
            {
                for (int j = 0;; j++)
                {
                    byte[] dataFrame = new byte[dataFrameLenght];
                    int readSizeMin = Math.min(dataFrame.length, (lenght + position) - offset - readOffset);
                    System.out.println("readSizeMin:" + readSizeMin + "--offset:" + offset
                            + "--readOffset:" + readOffset);
                    System.arraycopy(this.data, (offset + readOffset), dataFrame, 0, readSizeMin);
                    readOffset += readSizeMin;
                    dataFrames.add(dataFrame);
                    if (readSizeMin < dataFrame.length)
                    {
                        break;
                    }
                }
            }
        }

        return dataFrames;
    }

    public float getProgress(int position, int offset, int lenght)
    {
        // Fraction of the window already sent. Example: position 120, offset 170 and lenght 100
        // give 0.5.
        return (float) (offset - position) / (float) lenght;
    }

    /**
     * The CRC covers data from offset up to offset+length and is computed by BleToolsCenter.
     */
    public byte[] getCrc32(int offset, int length)
    {
        byte[] newData = new byte[length];
        System.arraycopy(data, offset, newData, 0, newData.length);
        return BleToolsCenter.getCRCResult(newData);
    }

    private byte[] readData(File f)
    {
        FileInputStream fis = null;
        byte[] tempData = null;
        try
        {
            fis = new FileInputStream(f);
            int len, total = 0;
            // Uses available() as the file size and fills the buffer from where the last read
            // stopped. On a read error this returns null.
            int endIndex = fis.available();
            tempData = new byte[endIndex];

            // Once the buffer is full, read is asked for 0 bytes and returns 0, which ends the
            // loop. It also ends at end of stream (-1).
            while ((len = fis.read(tempData, total, tempData.length - total)) > 0)
            {
                total += len;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return tempData;
    }

    /**
     * Queue of frames for one transfer block, with a flag marking the window's last block.
     */
    class DataBlock
    {
        public Queue<byte[]> frames;
        public int dataLenght;
        private boolean fileEnd=false;

        public DataBlock(List<byte[]> frames, int dataLenght)
        {
            // Copies the list into a LinkedList. getNextFrame polls it and returns null once it is
            // empty.
            this.frames = new LinkedList<byte[]>(frames);
            this.dataLenght = dataLenght;
        }
        
        /**
         * Used for the terminal empty block, so dataLenght stays 0.
         */
        public DataBlock(boolean fileEnd)
        {
            super();
            this.frames = new LinkedList<byte[]>();
            this.fileEnd=fileEnd;
        }

        public byte[] getNextFrame()
        {
            return this.frames.poll();
        }

        public boolean isBlockEnd()
        {
            return this.frames.isEmpty();
        }

        public boolean isFileEnd()
        {
            return fileEnd;
        }

        public void setFileEnd(boolean fileEnd)
        {
            this.fileEnd = fileEnd;
        }

    }

}
