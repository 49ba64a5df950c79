/*
 * Operation modes passed through saves; EXPORT also makes the save write an export file.
 */
package unnamed;

public enum MemoAction
{
  NORMAL,
  ADD,
  SHARE,
  SEARCH,
  DELETE,
  SHORTCUT,
  EXPORT,
  IMPORT;

}
