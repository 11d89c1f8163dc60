/*
 * Keeps the ordered fields of one loop pass, each field's offset within the pass, the pass length
 * and the repeat count. add records the running length as the new field's offset before growing
 * it, so lengths 2 and 4 give offsets 0 and 2 and a pass length of 6.
 */
package com.calrovia.ble.raw;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataStructuresLooper implements DataStructure {

	private int currentIndex = 0;
	private int times = 0;
	private int length = 0;
	private List<DataStructure> loop = new ArrayList<DataStructure>();
	private SparseIntArray mIndexes = new SparseIntArray();
	
	/**
	 * Every added structure must be a DataStructureSingle, or the cast fails.
	 */
	public void add(DataStructure structrue){
		loop.add(structrue);
		mIndexes.append(currentIndex++, length);
		length += ((DataStructureSingle)structrue).getLength();
	}

	public int getTimes() {
		return times;
	}
	
	public int getLoopLength(){
		return length;
	}

	public List<DataStructure> getStructures() {
		return loop;
	}
	
	public boolean isEmpty(){
		return length == 0;
	}
	
	public void setTimes(int times){
		this.times = times;
	}
	
	public int getIndex(final int position){
		return mIndexes.get(position,-1);
	}
}
