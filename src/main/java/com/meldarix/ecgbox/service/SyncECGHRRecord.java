/*
 * Gson model of one sync reply entry: a Maxversion string plus the list of heart-rate records it
 * carries, with static helpers that parse JSON text into an entry, a list of entries or a list of
 * bare records. Gson matches JSON keys to these field names, so renaming a field changes the key
 * it expects.
 */
package com.meldarix.ecgbox.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SyncECGHRRecord {
    public String Maxversion = "";
    public List<JsonECGHR> jsonECGHR;
    
	public SyncECGHRRecord(){
		jsonECGHR = new ArrayList<JsonECGHR>();
	}
	
    public class JsonECGHR {
    	public String ECGHRId;
    	public String RecordTime;
    	public int Heartbeat;
    	public int Pressure;
    	public int VitalityAge;
    	public int EmoIndex;
    	public String LastUpdate;   
    	public String Status;
    	public String MacAddress;
    	public String Memo;
    	public String AppInfo;
    }

	public List<JsonECGHR> getJsonECGHR(){
		return jsonECGHR;
	}
	
	// Maxversion may arrive as a hex string prefixed with "0x"
	public String getVersion(){
		// A value containing "0x" is read as hex and returned in decimal, so "0x1A" becomes "26".
		// Any other string is returned as is.
		if (Maxversion.indexOf("0x")>=0){
			return String.valueOf(Long.parseLong(Maxversion.replace("0x", ""), 16));
		}
		else{
			return Maxversion;
		}
	}		
	
	public static List<SyncECGHRRecord> fromJsonToList(String json){
		return new Gson().fromJson(json, new TypeToken<List<SyncECGHRRecord>>() {}.getType());
	}
	
	public static List<JsonECGHR> fromJsonToECGList(String json){
		return new Gson().fromJson(json, new TypeToken<List<JsonECGHR>>() {}.getType());
	}		
	
	public static SyncECGHRRecord fromJson(String json){
		return new Gson().fromJson(json, SyncECGHRRecord.class);
	}
}
