// Stand-in for the NeuroSky AlgoSdk (native library not available): a user profile record.
package com.neurosky.AlgoSdk;

import java.util.Date;

public class NskAlgoProfile {
	public int userId;
	public String name;
	public int height;
	public int weight;
	public boolean gender;
	public Date dob;
}
