package com.cylazo.inksearch;

/**
 * One native hit. convert maps doc, stroke and size to memoId, startIdx and length.
 */
public class jniInterface$Result {
	public int doc;
	public int stroke;
	public int size;
	public double score;
}
