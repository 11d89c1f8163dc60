// Stand-in for the LSSleepAnalyze native library's version selector (libLSSleepAnalyze.so not available): the one algorithm version the app asks for.
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepAnalyzeVersion {
	LSSleepAnalyzeVersion_V1
}
