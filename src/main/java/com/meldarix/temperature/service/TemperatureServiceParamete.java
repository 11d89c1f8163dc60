/*
 * Holds the endpoint URL, SOAP namespace and per-operation names for the temperature web service.
 * Each operation has two strings. The namespace-prefixed one is the SOAPAction passed to the
 * transport call. The bare one names the SoapObject and, with Result appended, the reply property.
 */
package com.meldarix.temperature.service;

public  class TemperatureServiceParamete
{
	/**
	 * Static and not final. TEMPERATURE_URL is an instance field built from it when an object is
	 * created, so a change affects only objects created afterwards.
	 */
	public static String WSServerURL = "http://203.0.113.10";
	public final String WSServername = "WebService";
	public final String NAMESPACE = "http://tempuri.org/";
	public final String TEMPERATURE_URL = WSServerURL + "/" + WSServername + "/Temperature.asmx";
	
	public final String ADD_TEMPERATURE_RECORE_V2 = NAMESPACE + "AddRecordV2";
	public final String ADD_TEMPERATURE_RECORE_V2_METHOD = "AddRecordV2";
	public final String UPDATE_TEMPERATURE_RECORE_V2 = NAMESPACE + "UpdateRecordV2";
	public final String UPDATE_TEMPERATURE_RECORE_V2_METHOD = "UpdateRecordV2";
	
	
	public final String GET_TR_RECORD_BY_DATE = NAMESPACE + "GetTRRecordByDate";
	public final String GET_TR_RECORD_BY_DATE_METHOD = "GetTRRecordByDate";
	
	public final String SYNC_TR_RECORD = NAMESPACE + "SyncTRRecord";
	public final String SYNC_TR_RECORD_METHOD = "SyncTRRecord";
	
	public final String GET_TR_RECORD_COUNT_BY_VERSION = NAMESPACE + "GetTRecordCountByVersion";
	public final String GET_TR_RECORD_COUNT_BY_VERSION_METHOD = "GetTRecordCountByVersion";
	
	public final String GET_TR_RECORD_COUNT_BY_DATE = NAMESPACE + "GetTRecordCountByDate";
	public final String GET_TR_RECORD_COUNT_BY_DATE_METHOD = "GetTRecordCountByDate";
	
	
	public final String GET_TR_RECORD_VERSION = NAMESPACE + "GetTRecordVersion";
	public final String GET_TR_RECORD_VERSION_METHOD = "GetTRecordVersion";
}
