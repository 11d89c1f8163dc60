package tw.org.pribeno.www.android.threeheight.views;

/**
 * Chooses the period a label covers; each constant's comment gives its display character.
 */
public enum LabelMode {
	
	/**
	 * 今
	 */
	Day,
	
	/**
	 * 明
	 */
	NextDay,
	
	/**
	 * 週
	 */
	Week,
	
	/**
	 * 月
	 */
	Month
			
}
