/*
 * Turns an impedance array plus height, age and a female flag into a BFA_Data by calling one
 * FATLib function per result. GetBFA creates a fresh BFA_Data on each call and fills it field by
 * field through the private BFAGet helpers. Each helper delegates to FATLib, and some of them drop
 * arguments they receive. getInstance builds the object and Initial stores a Handler and a
 * context, though GetBFA reads neither of them.
 */
package com.elrevik.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

public class GoldenBFA {

	private String TAG = "GoldenBLEDeviceManager";
	private static GoldenBFA mInstance = null;
	private Handler mHandler;
	private Context mcontext;	
	
	/**
	 * Creates a new instance on every call.
	 * @return the instance, or null when the system is below API level 18.
	 */
	public static GoldenBFA getInstance() {
		mInstance = new GoldenBFA();
	    if ((Build.VERSION.SDK_INT >= 18)) {
	    	if(mInstance==null){
	    		mInstance = new GoldenBFA();
	    	}
		    return mInstance;
	    } else {
	    	mInstance = null;
	        return null;
	    }
	}	
	
	/**
	 * Creates the handler and keeps the given context.
	 * @param context
	 */
	public void Initial(Context context){

		// The no-argument Handler binds to the calling thread's Looper, so Initial must run on a
		// thread that has one, such as the main thread.
		mHandler = new Handler();
		mcontext = context;
		
	}
	
	/**
	 * Returns a new BFA_Data on every call. Weight comes from impedance alone and BMI from
	 * impedance and Height, while the other five results also take Age and IsFemale.
	 */
	public BFA_Data GetBFA(int impedance[], double Height, int Age, int IsFemale){
		
		double Weight;
		double PBF;
		double BMI;
		double MuscleWeight;
		double BasalMetabolism;
		double Bone;
		double BodyWater;
		BFA_Data BFA_Data_out = new BFA_Data();
		
		Weight = BFAGetWeight(impedance, Height, Age, IsFemale);
		BFA_Data_out.setWeight(Weight);
		PBF = BFAGetPBF(impedance, Height, Age, IsFemale);
		BFA_Data_out.setPBF(PBF);
		BMI = BFAGetBMI(impedance, Height, Age, IsFemale);		
		BFA_Data_out.setBMI(BMI);
		MuscleWeight = BFAGetMuscle(impedance, Height, Age, IsFemale);
		BFA_Data_out.setMuscleWeight(MuscleWeight);
		BasalMetabolism = BFAGetBasalMetabolism(impedance, Height, Age, IsFemale);
		BFA_Data_out.setBasalMetabolism(BasalMetabolism);
		Bone = BFAGetBone(impedance, Height, Age, IsFemale);
		BFA_Data_out.setBone(Bone);
		BodyWater = BFAGetBodyWater(impedance, Height, Age, IsFemale);
		BFA_Data_out.setBodyWaterRatio(BodyWater);
		
		return BFA_Data_out;
	}
	
	/**
	 * Height, Age and IsFemale are received but not passed on to FATLib.weight.
	 */
	private double BFAGetWeight(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.weight(impedance); }
	private double BFAGetPBF(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.pbf(impedance, Height, Age, IsFemale); }
	/**
	 * Age and IsFemale are received but not passed on to FATLib.bmi.
	 */
	private double BFAGetBMI(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.bmi(impedance, Height); }
	private double BFAGetMuscle(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.muscle(impedance, Height, Age, IsFemale); }
	private double BFAGetBasalMetabolism(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.basalMetabolism(impedance, Height, Age, IsFemale); }
	private double BFAGetBone(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.bone(impedance, Height, Age, IsFemale); }
	private double BFAGetBodyWater(int[] impedance, double Height, int Age, int IsFemale) { return FATLib.bodyWater(impedance, Height, Age, IsFemale); }
	
}
