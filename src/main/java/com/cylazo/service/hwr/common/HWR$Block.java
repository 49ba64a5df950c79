package com.cylazo.service.hwr.common;

import java.util.ArrayList;

/**
 * Candidates and stroke info for one block; info stays null until assigned.
 */
public class HWR$Block {
	public ArrayList candidates = new ArrayList();
	public HWR$BlockInfo info;
	public long mId;
}
