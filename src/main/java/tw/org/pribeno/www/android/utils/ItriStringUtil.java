package tw.org.pribeno.www.android.utils;

public class ItriStringUtil {

	public static boolean isNullOrEmpty(String source){
		return ((source == null) || source.length()<=0);
	}
	
	// Replaces the Taiwan country code prefix with the local leading 0
	public static String getTWPhoneNumber(String phone){
		
		// A null phone throws; "+886912345678" becomes "0912345678".
		String result = phone;
		
		if(phone.startsWith("+886"))
		{
			result = "0"+ phone.substring(4,phone.length());
		}
		
		// This cannot also match a "+886" number because that starts with '+'.
		if(phone.startsWith("886"))
		{
			result = "0"+phone.substring(3,phone.length());
		}		
		return result;
	}
	
	// Inserts value, padded with a space on each side, at position idx
	public static String insertAt(int idx,String source,String value){
		
		// idx must lie within 0 to the length; insertAt(2,"abcd","X") gives "ab X cd".
		String preLongStr = source.substring(0, idx);
		String postLongStr = source.substring(idx);
		return preLongStr + " " + value + " "+ postLongStr;
	}
	
}
