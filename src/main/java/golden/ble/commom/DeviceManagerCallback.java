package golden.ble.commom;

import golden.ble.bean.BloodPressureData;
import golden.ble.bean.GlucoseData;
import golden.ble.bean.GlucoseDeviceInfo;
import golden.ble.bean.HeightData;
import golden.ble.bean.KitchenScaleData;
import golden.ble.bean.LSDeviceInfo;
import golden.ble.bean.PedometerData;
import golden.ble.bean.WeightData;

/**
 * Every callback has an empty default body, so a subclass overrides only the events it handles and
 * ignores the rest.
 */
public abstract class DeviceManagerCallback {
	/**
	 * 可获取设备数据回调函数
	 * @param gDeviceInfo
	 */
	public void onGlucoseDeviceInfo(GlucoseDeviceInfo gDeviceInfo){}
	
	/**
	 * 数据接收完毕
	 * @param type
	 */
	public void onReceiveDataFinish(int type){}
	
	/**
	 * 数据接收中
	 * @param gdata
	 */
	public void onReceiveGlucoseMeasurementData(GlucoseData gdata){}
	
	/**
	 * 计步器数据
	 * @param psData 
	 */
	public void onReceivePedometerMeasurementData(PedometerData psData){}
	
	
	/**
	 * 搜索到设备
	 * @param sdi
	 */
	public void onDiscoverDevice(LSDeviceInfo sdi){}
	
	/** 血压值 */
	public void onReceiveBloodPressureMeasurementData(BloodPressureData bpData){}
	/** 体重秤数据 */
	public void onReceiveWeightMeasurementData(WeightData bpData){}
	/** 厨房秤 */
	public void onReceiveKitchenScaleMeasurementData(KitchenScaleData ksData){}
	/** 身高秤 */
	public void onReceiveHeightMeasurementData(HeightData ksData){}
	
	/**
	 * 搜索到指定血糖仪
	 * @param gdi
	 */
	public void onDiscoverBeneCheckDevice(GlucoseDeviceInfo gdi){}

	/**
	 * @param sdi
	 * @param type 配对结果
	 */
    public void onPairedResults(LSDeviceInfo sdi,int type){}
}
