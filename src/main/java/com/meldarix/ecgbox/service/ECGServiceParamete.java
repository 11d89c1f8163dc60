/*
 * Holds the endpoint settings for the .asmx web service: the server base, the service path, the
 * XML namespace and, for each operation, a SOAP action plus a bare method name. The services use
 * the method name as the request element name and append "Result" to it to read the reply, and
 * pass the action string to the transport call. Each pair must agree, since the action is the
 * namespace followed by the same method name.
 */
package com.meldarix.ecgbox.service;

public class ECGServiceParamete {
	/**
	 * Static and not final, so it can be changed at run time, but ECG_HR_URL is computed when each
	 * instance is constructed; a change only affects instances created afterward.
	 */
	public static String WSServerURL = "http://203.0.113.10";
	public final String WSServername =  "WebService";
	
	public final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Joins the base, the service folder and the file name, giving WSServerURL followed by
	 * "/WebService/ECG.asmx".
	 */
	public final String ECG_HR_URL = WSServerURL + "/" + WSServername + "/ECG.asmx";

	//ECG Heart Rhythm api
	//AddECGHRRecord
	public final String ECG_ADD_ECG_HR_RECORE = "http://tempuri.org/AddECGHRRecord";
	/**
	 * Also the prefix of the reply property, so the add call reads AddECGHRRecordResult.
	 */
	public final String ECG_ADD_ECG_HR_RECORE_METHOD = "AddECGHRRecord";
	
	//UpdateECGHRRecord
	public final String UPDATE_ECG_HR_RECORD = "http://tempuri.org/UpdateECGHRRecord";
	/**
	 * Used both as the request element name for updates and to read UpdateECGHRRecordResult from
	 * the reply.
	 */
	public final String UPDATE_ECG_HR_RECORD_METHOD = "UpdateECGHRRecord";

        //GetECGHRRecordVersion
        public final String GET_ECG_HR_RECORD_VERSION = "http://tempuri.org/GetECGHRRecordVersion";
        public final String GET_ECG_HR_RECORD_VERSION_MOTHOD = "GetECGHRRecordVersion";
        
        //GetECGHRRecordCountByVersion
        public final String GET_ECG_HR_RECORD_COUNT_BY_VERSION = "http://tempuri.org/GetECGHRRecordCountByVersion";
        public final String GET_ECG_HR_RECORD_COUNT_BY_VERSION_MOTHOD = "GetECGHRRecordCountByVersion";        
        
        //SyncECGHRRecord
        public final String SYNC_ECG_HR_RECORD = "http://tempuri.org/SyncECGHRRecord";
        public final String SYNC_ECG_HR_RECORD_MOTHOD = "SyncECGHRRecord";
        
        //GetECGHRRecordCountByDate
        public final String GET_ECG_HR_RECORD_COUNT_BY_DATE = "http://tempuri.org/GetECGHRRecordCountByDate";
        public final String GET_ECG_HR_RECORD_COUNT_BY_DATE_MOTHOD = "GetECGHRRecordCountByDate";
        
        //GetECGHRRecordByDate
        public final String GET_ECG_HR_RECORD_BY_DATE = "http://tempuri.org/GetECGHRRecordByDate";
        public final String GET_ECG_HR_RECORD_BY_DATE_MOTHOD = "GetECGHRRecordByDate";            
        
        //ECG Breath Rhythm api
        //AddECGBreathRecord
        public final String ECG_ADD_ECG_BREATH_RECORE = "http://tempuri.org/AddECGBreathRecord";
        /**
         * Used by the breath upload service both to build the request and to read
         * AddECGBreathRecordResult.
         */
        public final String ECG_ADD_ECG_BREATH_RECORE_METHOD = "AddECGBreathRecord";
        
        //GetECGBreathRecordCountByDate
        public final String GET_ECG_BREATH_RECORD_COUNT_BY_DATE = "http://tempuri.org/GetECGBreathRecordCountByDate";
        public final String GET_ECG_BREATH_RECORD_COUNT_BY_DATE_MOTHOD = "GetECGBreathRecordCountByDate";
        
        //GetECGBreathRecord
        public final String GET_ECG_BREATH_RECORD = "http://tempuri.org/GetECGBreathRecord";
        public final String GET_ECG_BREATH_RECORD_MOTHOD = "GetECGBreathRecord";             
}
