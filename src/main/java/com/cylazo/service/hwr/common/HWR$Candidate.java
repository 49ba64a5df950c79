package com.cylazo.service.hwr.common;

import java.util.ArrayList;

@Deprecated
public class HWR$Candidate {

    public ArrayList candlist_;
    public int[] stroke_indices;
    public int stroke_count;
   
    final HWR engine;
			 
	/**
	 * candidates only sets initial capacity; the list starts empty, stroke_indices null.
	 */
	public HWR$Candidate(HWR handle, int candidates) {
	    engine = handle;
	    candlist_ = new ArrayList(candidates);
	    stroke_indices = null;
	    stroke_count = 0;
	}
	
	
}
