/*
 * Holds one temperature reading, with one field for each column of the readings table, and passes
 * it between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and readFromParcel, reached through CREATOR, reads them back in that same order. Static date
 * formats describe the time string styles, and convertDateFromServer turns a dash-separated server
 * time into the slash-separated style.
 */
package com.meldarix.temperature.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class TemperatureRecordDataEntity implements Parcelable
{
	int id;
	String recordTime;
	float value;
	int location;
	int unit;
	String macAddress;
	String deviceType;
	String auto;
	String memo;
	int serverId;
	int update;
	/**
	 * The no-argument constructor assigns this value to mark a record that has no server id yet.
	 */
	public static int DEFAULT_SERVER_ID = -1;
	/**
	 * Each pattern uses the device's default locale and time zone.
	 */
	public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");
	public static SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	/**
	 * Every other field keeps the Java default of 0 or null; only serverId is set.
	 */
	public TemperatureRecordDataEntity()
	{
		this.serverId = DEFAULT_SERVER_ID;
	}
	
	public TemperatureRecordDataEntity(Parcel source)
	{  
        readFromParcel(source);
    }
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getRecordTime()
	{
		return recordTime;
	}
	
	/**
	 * Parses with the yyyy-MM-dd pattern and reformats with yyyy/MM/dd, so the dashes become
	 * slashes and the time stays the same. Any exception, including one from null or text that
	 * does not parse, is printed, and the method returns null.
	 */
	public static String convertDateFromServer(String serverDate)
	{
		String newDate = null;
		try {
			newDate = FORMAT2.format( FORMAT_SERVER.parse(serverDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newDate;
	}
	public void setRecordTime(String recordTime)
	{
		this.recordTime = recordTime;
	}
	public float getValue()
	{
		return value;
	}
	public void setValue(float value)
	{
		this.value = value;
	}
	public int getLocation()
	{
		return location;
	}
	public void setLocation(int location)
	{
		this.location = location;
	}
	public int getUnit()
	{
		return unit;
	}
	public void setUnit(int unit)
	{
		this.unit = unit;
	}
	public String getAuto()
	{
		return auto;
	}
	public void setAuto(String auto)
	{
		this.auto = auto;
	}
	public String getMacAddress()
	{
		return macAddress;
	}
	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}
	public String getDeviceType()
	{
		return deviceType;
	}
	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}
	public String getMemo()
	{
		return memo;
	}
	public void setMemo(String memo)
	{
		this.memo = memo;
	}
	public int getServerId()
	{
		return serverId;
	}
	public void setServerId(int serverId)
	{
		this.serverId = serverId;
	}
	public int getUpdate()
	{
		return update;
	}
	public void setUpdate(int update)
	{
		this.update = update;
	}
	@Override
	public int describeContents()
	{
		// A return value of 0 tells Android the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// A Parcel stores no field names, so this order must match readFromParcel exactly; if
		// either side is reordered, values land in the wrong fields.
		dest.writeInt(id);  
        dest.writeString(recordTime);  
        dest.writeFloat(value);       
        dest.writeInt(location);  
        dest.writeInt(unit);
        dest.writeString(macAddress);
        dest.writeString(deviceType);
        dest.writeString(auto);
        dest.writeString(memo);
        dest.writeInt(serverId);
        dest.writeInt(update);
	}
	
	
    //this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods  
    public static final Parcelable.Creator<TemperatureRecordDataEntity> CREATOR = new Parcelable.Creator<TemperatureRecordDataEntity>() {  
        public TemperatureRecordDataEntity createFromParcel(Parcel in) {  
            return new TemperatureRecordDataEntity(in);  
        }  
          
        // The array comes back with every slot set to null, ready for Android to fill.
        public TemperatureRecordDataEntity[] newArray(int size) {  
            return new TemperatureRecordDataEntity[size];  
        }  
    }; 
      
    /**
     * Public, so an existing instance can be refilled; it overwrites every field, serverId
     * included.
     */
    public void readFromParcel(Parcel source) {
    	this.id = source.readInt();
    	this.recordTime = source.readString();
    	this.value = source.readFloat();
    	this.location = source.readInt();
        this.unit = source.readInt();
        this.macAddress = source.readString();
        this.deviceType = source.readString();
        this.auto = source.readString();
    	this.memo = source.readString();
        this.serverId = source.readInt();
    	this.update = source.readInt();
    }

}
