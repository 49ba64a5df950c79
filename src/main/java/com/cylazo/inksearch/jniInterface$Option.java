package com.cylazo.inksearch;

/**
 * Values carried to setOption; the fields are public and mutable.
 */
public class jniInterface$Option {
	public double alpha;
	public double limit;

	public jniInterface$Option(double alpha, double limit) {
		this.alpha = alpha;
		this.limit = limit;
	}
}
