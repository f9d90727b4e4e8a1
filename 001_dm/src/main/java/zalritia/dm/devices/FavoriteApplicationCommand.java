/*
 * Adds an optional favorite name to an application-path command; the name is read and written as
 * an optional XML element, serves as the short description, and decides whether the command counts
 * as empty.
 */
package zalritia.dm.devices;

import org.simpleframework.xml.Element;

public class FavoriteApplicationCommand extends ApplicationPathCommand {

  @Element(required = false)
  String favoriteName;

  /**
   * Used only by reflective construction during XML reading, so it passes an empty command string.
   */
  @SuppressWarnings("unused")
  private FavoriteApplicationCommand() {
    super("");
  }

  public FavoriteApplicationCommand(String cmd, String favoriteName) {
    super(cmd);
    this.favoriteName = favoriteName;
  }

  public boolean equals(FavoriteURLPathCommand cmd) {

    boolean result = true;

    if (cmd != null) {

      if (!favoriteName.equals(cmd.favoriteName)) {
        result = false;
      } else if (!description.equals(cmd.description)) {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * A null name and a zero-length name both count as empty, whatever the command path holds.
   */
  public boolean isEmpty() {
    return (favoriteName == null || favoriteName.length() == 0);
  }

  public String getShortDescription() {
    return favoriteName;
  }

}
