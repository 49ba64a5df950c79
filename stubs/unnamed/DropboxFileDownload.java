// Stand-in for the Dropbox SDK's download result.
package unnamed;

public class DropboxFileDownload {
}
