// Stand-in for the Dropbox SDK's access type.
package unnamed;

public enum AccessType {
	DROPBOX
}
