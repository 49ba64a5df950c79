/*
 * Payload combining the inherited session UUID with ink and a DhwrSetting. DhwrInk is a Vector of
 * DhwrStroke, and each stroke is a Vector of DhwrPoint, both keeping insertion order.
 */
package com.cylazo.service.hwr.packet;

import java.util.Vector;

public class DhwrRecognizeInformation extends DhwrClientData {

	private static final long serialVersionUID = 2825802158771987396L;
	
	public DhwrInk	ink;
	public DhwrSetting	setting;

	public DhwrRecognizeInformation() {	}

	////////////////////////////////////////////////////////////////////// DhwrRecognizeInformation inner class
	public static class DhwrStroke extends Vector<DhwrPoint>	{

		private static final long serialVersionUID = -6736415449312623081L;
		
		public DhwrStroke() { }
		
	}
	
	public static class DhwrInk extends Vector<DhwrStroke>	{

		private static final long serialVersionUID = 4166713014248118215L;
		
		public DhwrInk() { }
		
	}

}
