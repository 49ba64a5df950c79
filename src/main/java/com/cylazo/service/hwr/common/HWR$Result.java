package com.cylazo.service.hwr.common;

import java.util.ArrayList;

/**
 * 인식 결과를 담는다.<br>
 */
public class HWR$Result extends ArrayList {
	/**
	 * A fixed serialVersionUID keeps serialized results readable after class changes.
	 */
	private static final long serialVersionUID = -318179353348774962L;
	public long mId;
	
}
