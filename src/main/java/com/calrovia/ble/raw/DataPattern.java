/*
 * Builds a record layout in three regions, chosen by the order of calls. Fields appended before
 * startLoop go to the front map. Fields appended between startLoop and finishLoop form one
 * repeating loop, and fields appended after finishLoop go to the below map. Front and below fields
 * are keyed by tag, with offsets taken from a running total that skips the loop;
 * getStructureStartIndex adds the loop's full length back for below fields. DataParser reads these
 * offsets, lengths and loop settings to slice raw strings.
 */
package com.calrovia.ble.raw;

import java.util.List;

public class DataPattern {

	private DataStructuresNonlooper frontStructures = null;
	private DataStructuresNonlooper belowStructures = null;
	
	private DataStructuresLooper mLooper = null;
	
	private int mLooperParseType = LOOPER_PARSE_TYPE_NORMAL;
	
	/**
	 * Sum of the front and below field lengths only; loop fields never add to it.
	 */
	private int totalLength = 0;
	private int startLoopIndex = 0;
	/**
	 * Loop field length times the repeat count; this is added to the offsets of below fields.
	 */
	private int loopLength = 0;
	
	public static final int LOOPER_PARSE_TYPE_UPZIPPING = -10;
	public static final int LOOPER_PARSE_TYPE_NORMAL = 10;
	
	public static final int LOOP_TIMES_TO_END_OF_PATTERN = -1;
	
	private boolean startLooping = false;
	private boolean finishLooping = false;
	
	public DataPattern(){
		frontStructures = new DataStructuresNonlooper();
		belowStructures = new DataStructuresNonlooper();
		mLooper = new DataStructuresLooper();
	}
	
	/**
	 * Appends a field to the region chosen by the loop flags. A length of zero or less, a null
	 * tag, or a tag already in that region is ignored. Loop fields are stored by position, and
	 * their tag is not kept.
	 */
	public DataPattern append(String tag, int length, int parseType){
		if(length > 0 && tag != null){
			if(startLooping && !finishLooping) {
				DataStructureSingle curr = new DataStructureSingle(length,parseType);
				// The first loop field fixes where the loop starts.
				if(mLooper.isEmpty()){
					startLoopIndex = totalLength;
				}
				mLooper.add(curr);
			}else if(!startLooping && !finishLooping){
				if(!frontStructures.contains(tag)){
					DataStructureSingle curr = new DataStructureSingle(length,parseType);
					frontStructures.put(tag, curr, totalLength);
					totalLength += length;
				}
			}else if(!startLooping && finishLooping){
				if(!belowStructures.contains(tag)){
					DataStructureSingle curr = new DataStructureSingle(length,parseType);
					belowStructures.put(tag, curr, totalLength);
					totalLength += length;
				}
			}
		}
		return this;
	}
	
	/**
	 * Follows the same region rules as the other append, but stores the caller's structure object
	 * itself.
	 */
	public DataPattern append(String tag,DataStructureSingle structure){
		if(structure != null){
			int length = structure.getLength();
			if(length > 0){
				if(startLooping && !finishLooping) {
					if(mLooper.isEmpty()){
						startLoopIndex = totalLength;
					}
					mLooper.add(structure);
				}else if(!startLooping && !finishLooping){
					if(!frontStructures.contains(tag)){
						frontStructures.put(tag, structure, totalLength);
						totalLength += structure.getLength();
					}
				}else if(!startLooping && finishLooping){
					if(!belowStructures.contains(tag)){
						belowStructures.put(tag, structure, totalLength);
						totalLength += structure.getLength();
					}
				}
			}
		}
	    return this;
	}
	
	
	/**
	 * Opens the loop region only while no loop field exists, so a pattern has one loop. A
	 * non-negative times is stored as 0 and a negative one is kept; setLoopTimes can set the count
	 * later.
	 */
	public DataPattern startLoop(int times){
		if(mLooper.isEmpty()){
			if(times > -1)
				times = 0;
			mLooper.setTimes(times);
			startLooping = true;
			finishLooping = false;
		}
		return this;
	}
	
	public DataPattern startLoop(){
		if(mLooper.isEmpty()){
			startLooping = true;
			finishLooping = false;
		}
		return this;
	}
	
	/**
	 * Closes the loop. loopLength uses the count set so far, e.g. a 4-character loop with times 3
	 * gives 12.
	 */
	public DataPattern finishLoop(){
		startLooping = false;
		finishLooping = true;
		loopLength = mLooper.getLoopLength() * mLooper.getTimes();
		return this;
	}
	
	public int getLoopLength(){
		return mLooper.getLoopLength();
	}
	
	/**
	 * Updates the count. loopLength changes only for a count of 0 or more, which moves every
	 * below-field offset with it. Always returns true.
	 */
	public boolean setLoopTimes(int times){
		mLooper.setTimes(times);
		if(times > -1)
			loopLength = mLooper.getLoopLength() * times;
		return true;
	}
	
	public int getStructureLength(String tag){
		int length = 0;
		DataStructureSingle target = null;
		target = frontStructures.getStructure(tag);
		if(target != null){
			length = target.getLength();
		}else{
			target = belowStructures.getStructure(tag);
			if(target != null){
				length = target.getLength();
			}
		}
		return length;
	}
	
	public int getTotalLength(){
		return totalLength;
	}

	
	
	public DataStructureSingle getStructure(String tag){
		DataStructureSingle target = frontStructures.getStructure(tag);
		if(target == null){
			target = belowStructures.getStructure(tag);
		}
		return target;
	}
	
	/**
	 * Sets only the spare type, which DataParser uses when the field's parse type is
	 * PARSE_TYPE_CHANGABLE.
	 */
	public DataPattern changeParseType(String tag,int parseType){
		DataStructureSingle target = frontStructures.getStructure(tag);
		if(target == null){
			target = belowStructures.getStructure(tag);
		}
		if(target != null){
			target.setSpareType(parseType);
		}
		return this;
	}

	/**
	 * Returns -1 for a tag found in neither map. Example: a 4-character front field, a 2-character
	 * loop run 3 times, and a below field stored at 4 give that field 4 + 6 = 10.
	 */
	public int getStructureStartIndex(String tag){
		int startIndex = -1;
		if(frontStructures.contains(tag)){
			startIndex = frontStructures.getStructureStartIndex(tag);
		}else if(belowStructures.contains(tag)){
			startIndex = belowStructures.getStructureStartIndex(tag) + loopLength;
		}
		return startIndex;
	}
	
	public int getStructureParseType(String tag){
		DataStructureSingle target = frontStructures.getStructure(tag);
		if(target == null){
			target = belowStructures.getStructure(tag);
		}
		int parseType = -1;
		if(target != null){
			parseType = target.getParseType();
		}
		return parseType;
	}

	public List<DataStructure> getLoopperStructures(){
		return mLooper.getStructures();
	}
	
	public int getLoopTimes(){
		return mLooper.getTimes();
	}
	
	public int getLoopStartIndex(){
		return startLoopIndex;
	}
	
	public boolean hasTag(String tag){
		return frontStructures.contains(tag) || belowStructures.contains(tag);
	}
	
	public int getLooperParseType() {
		return mLooperParseType;
	}

	public void setLooperParseType(int looperParseType) {
		this.mLooperParseType = looperParseType;
	}
	
	/**
	 * Offset of a loop field within the first pass, or -1 if no field sits at that position.
	 */
	public int getLooperStructureIndex(final int position){
		int startIndex = mLooper.getIndex(position);
		if(startIndex != -1)
			startIndex += startLoopIndex;
		return startIndex;
	}
}
