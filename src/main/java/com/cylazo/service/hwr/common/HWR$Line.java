package com.cylazo.service.hwr.common;

import java.util.ArrayList;

/**
 * 한 라인의 인식 결과 후보들을 담는다.<br>
 */
public class HWR$Line extends ArrayList {
	/**
	 * A fixed serialVersionUID keeps serialized lines readable after class changes.
	 */
	private static final long serialVersionUID = -3254237493961808528L;
	public long mId;
}
