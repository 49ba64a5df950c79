/*
 * Mutable integer x/y coordinate used as the element type of DhwrStroke. equals treats two points
 * as equal when both coordinates match, and the setters change the point in place.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;

public class DhwrPoint implements Serializable	{

	private static final long serialVersionUID = 1L;
	
	private int x;
	private int y;
	
	public DhwrPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}

	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	@Override
	public boolean equals(Object obj) {
		DhwrPoint point = (DhwrPoint)obj;
		
		boolean isTrue = (point.getX() == x	&& point.getY() == y);
		
		return isTrue;
	}
	
}
