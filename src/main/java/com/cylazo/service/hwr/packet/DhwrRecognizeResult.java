/*
 * Server payload holding a result list beside the inherited error code. The nested types form a
 * hierarchy: DhwrLine is a list of DhwrBlock, and each DhwrBlock is a list of strings carrying a
 * BlockInfo with a stroke count and an int index array. DhwrResult extends raw ArrayList, so the
 * code does not fix its element type.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;
import java.util.ArrayList;

public class DhwrRecognizeResult extends DhwrServerData {

	private static final long serialVersionUID = -6247107526996808329L;
	
	public DhwrResult	result;

	public DhwrRecognizeResult() {}

	////////////////////////////////////////////////////////////////////// DhwrRecognizeResult inner class
	public static class BlockInfo implements Serializable {

		private static final long serialVersionUID = -7493325423961803947L;

		public int stroke_count;
		public int[] stroke_indices;
		
		public BlockInfo()	{}

	}

	public static class DhwrLine extends ArrayList<DhwrBlock>	{

		private static final long serialVersionUID = -3254237493961808528L;

		public DhwrLine() {
		}
		
	}

	@SuppressWarnings("serial")
	public static class DhwrBlock extends ArrayList<String> {

		private static final long serialVersionUID = -3254237493961803947L;
		
		public BlockInfo info;
		public DhwrBlock() {
		}
		
	}

	@SuppressWarnings("serial")
	public static class DhwrResult extends ArrayList 	{

		private static final long serialVersionUID = -318179353348774962L;
		
		public DhwrResult() {
		}
		
	}
}
