/*
 * Enumerates six keys, each holding the string value read back through getValue, in a fixed
 * declaration order.
 */
package unnamed;

public enum DataKey 
{
	_ID("_id"), 
	ID_WIDGET_ID("KEY_WIDGET_ID"), 
	ID_WIDGET_SIZE("KEY_WIDGET_SIZE"), 
	ID_NOTEBOOK_ID("KEY_NOTEBOOK_ID"), 
	ID_MEMO_ID("KEY_MEMO_ID"), 
	ID_IMAGE_PATH("KEY_IMAGE_PATH");
	
	private String value = null;
	
	private DataKey(String value)
	{
		this.value = value;
	}
	
	public final String getValue()
	{
		return value;
	}
}
