package unnamed;

import android.os.Bundle;

/**
 * Mutable record for one fragment entry: position, tag, icon resource, title, fragment object,
 * arguments and a selected flag.
 */
public final class FragmentInfo {
  public int index = 0;
  public String tag;
  public int iconRes;
  public CharSequence title;
  public IntChecker fragment;
  public Bundle args;
  public boolean selected;

  public FragmentInfo() {
  }
}
