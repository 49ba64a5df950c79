package unnamed;

/**
 * Values rise with verbosity, from 0 for none to 4 for debug.
 */
public enum LogLevel {
	LEVEL_NONE(0),
	LEVEL_ERROR(1),
	LEVEL_WARN(2),
	LEVEL_INFO(3),
	LEVEL_DEBUG(4);
	
	private int value;
	
	private LogLevel(int value) {
		this.value = value;
	}
	
	public int toInteger(){
		return value;
	}
}
