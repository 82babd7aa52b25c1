package com.am.donor.badge.utils;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NumberUtils {

	private final static NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();
	static {
		suffixes.put(1000L, "k");
		suffixes.put(1000000L, "M");
		suffixes.put(1000000000L, "G");
	}
	
	/**
	 * Formats a number with the largest suffix not above it;
	 * values below 1000 are returned as they are.
	 * @param value number to format
	 * @return readable string
	 */
	public  static String formatNumber(int value) {
		  String returnVal = "";
		  if (value < 0) 
			  return "-" + formatNumber(-value);
		  if (value < 1000) 
			  return Long.toString(value);
			
		  Map.Entry<Long, String> e = suffixes.floorEntry((long) value);
		  Long divideBy = e.getKey();
		  String suffix = e.getValue();

		  // With an entry of 1000, a value of 1500 gives 1500 / 100 = 15.
		  long truncated = value / (divideBy / 10); //the number part of the output times 10
		  // One decimal is kept only below 100 and when it is not zero: 1500 gives 1.5, 1000 gives
		  // 1.
		  boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
		  
		  if(hasDecimal)
			  returnVal =  (truncated / 10d) + suffix;
		  else
			  returnVal = (truncated / 10) + suffix;
		 
		  return returnVal;
		
		
	}
}
