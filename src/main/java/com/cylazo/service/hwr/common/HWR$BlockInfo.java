package com.cylazo.service.hwr.common;

/**
 * stroke_indices starts null and stroke_count at 0 until filled.
 */
public class HWR$BlockInfo {
	public int stroke_count;
	public int[] stroke_indices;
}
