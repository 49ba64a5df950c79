/*
 * Pair of axis directions, each INCREASING or DECREASING. equals compares both enum fields by
 * reference, which is exact for enum constants, and returns false for null or other types.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;

public class DhwrOrientation implements Serializable	{

	private static final long serialVersionUID = 3380184287023301246L;
	
	public Orientation x;
	public Orientation y;
	
	public DhwrOrientation(Orientation x, Orientation y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public boolean equals(Object obj)	{
		if (!(obj instanceof DhwrOrientation))
			return false;
		DhwrOrientation setting = (DhwrOrientation)obj;
		
		return (	this.x == setting.x	&&	this.y == setting.y	);
	}
	
	public static enum Orientation {
		INCREASING,
		DECREASING
	}
}
