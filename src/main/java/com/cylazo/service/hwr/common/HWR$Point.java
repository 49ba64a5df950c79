package com.cylazo.service.hwr.common;

public class HWR$Point {
	/**
	 * Both coordinates default to 0 until set.
	 */
	public int x=0;
	public int y=0;
	
}
