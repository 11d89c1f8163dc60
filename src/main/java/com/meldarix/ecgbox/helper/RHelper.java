/*
 * Maps a resource type and a name string to a generated resource id by reflection over the app's R
 * class. Two pickers turn stress and mood values into drawable names before doing the same lookup.
 * Every public method ends in getIdByName, which returns 0 when the lookup fails.
 */
package com.meldarix.ecgbox.helper;

import android.content.Context;

public class RHelper {

	public static int getId(Context context, String id) {
		return getIdByName(context, "id", id);
	}

	public static int getStringId(Context context, String id) {
		return getIdByName(context, "string", id);
	}

	public static int getDrawableId(Context context, String id) {
		return getIdByName(context, "drawable", id);
	}

	public static int getAnimId(Context context, String id) {
		return getIdByName(context, "anim", id);
	}

	public static int getColorId(Context context, String id) {
		return getIdByName(context, "color", id);
	}

	/**
	 * Loads the class named after the package plus .R, picks the nested class whose part after $
	 * equals className, then reads the static int field called name. For example, drawable and
	 * ecg_icon_share2 read R$drawable.ecg_icon_share2. The package comes from
	 * context.getPackageName(), so R must live under that name. On a caught failure the stack
	 * trace is printed and 0 is returned.
	 */
	public static int getIdByName(Context context, String className, String name) {
		String packageName = context.getPackageName();
		int id = 0;

		try {
			Class<?> r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				// Nested class names have the form pkg.R$type, so element 1 of the split is the
				// resource type.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];

					break;
				}
			}

			if (desireClass != null) {
				// The field is static, so the object passed to getInt is ignored.
				id = desireClass.getField(name).getInt(desireClass);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}
	
	/**
	 * Get Stress Id
	 */
	public static int getStressId(Context context, int stress) {
		// -1 maps to icon 06, 1 through 5 map to icons 01 to 05, and any other value, 0 included,
		// maps to icon 05.
		String resourceID = "ecg_pressure_icon_05";
		
		switch(stress) {
        case -1: resourceID = "ecg_pressure_icon_06"; break;
        case 1: resourceID = "ecg_pressure_icon_01"; break;
        case 2: resourceID = "ecg_pressure_icon_02"; break;
        case 3: resourceID = "ecg_pressure_icon_03"; break;
        case 4: resourceID = "ecg_pressure_icon_04"; break;
        case 5: resourceID = "ecg_pressure_icon_05"; break;
        default: resourceID = "ecg_pressure_icon_05"; break;
    	}
		
		return RHelper.getIdByName(context, "drawable", resourceID);
	}
	
	public static int getMoodId(Context context, int moodValue) {
		// -1 and every value at or below 0 keep icon 06. Then 1 to 20 give 01, 21 to 40 give 02,
		// 41 to 60 give 03, 61 to 80 give 04, and above 80 gives 05; for example, 45 picks 03.
		String resourceID = "ecg_mood_icon_06";
		
		if (moodValue == -1) {
			resourceID = "ecg_mood_icon_06";
    	}
    	if (moodValue > 0 && moodValue <= 20) {
    		resourceID = "ecg_mood_icon_01";
    	}
    	if (moodValue > 20 && moodValue <= 40) {
    		resourceID = "ecg_mood_icon_02";
    	}
    	if (moodValue > 40 && moodValue <= 60) {
    		resourceID = "ecg_mood_icon_03";
    	}
    	if (moodValue > 60 && moodValue <= 80) {
    		resourceID = "ecg_mood_icon_04";
    	}
    	if (moodValue > 80) {
    		resourceID = "ecg_mood_icon_05";
    	}
    	
    	return RHelper.getIdByName(context, "drawable", resourceID);
	}

}
