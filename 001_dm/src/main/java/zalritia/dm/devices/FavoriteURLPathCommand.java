/*
 * Adds an optional favorite name to a URL command; the name is read and written as an optional XML
 * element, serves as the short description and the emptiness test, and takes part in equality
 * together with the description.
 */
package zalritia.dm.devices;

import java.util.Objects;

import org.simpleframework.xml.Element;

public class FavoriteURLPathCommand extends UrlPathCommand {

  @Element(required = false)
  String favoriteName;

  @SuppressWarnings("unused")
  private FavoriteURLPathCommand() {
    super("");
  }

  public FavoriteURLPathCommand(String url, String favoriteName) {
    super(url);
    this.favoriteName = favoriteName;
  }

  @Override
  public boolean equals(Object o) {

    boolean result = true;

    // Any object that is not a FavoriteURLPathCommand is unequal; the URL passed to the
    // constructor is not compared here, so two favorites with the same name and description but
    // different URLs are equal.
    if (o != null && o instanceof FavoriteURLPathCommand) {

      // A null favoriteName or description matches only another null value.
      if (!Objects.equals(favoriteName, ((FavoriteURLPathCommand) o).favoriteName)) {
        result = false;
      } else if (!Objects.equals(description, ((FavoriteURLPathCommand) o).description)) {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  @Override
  public int hashCode() {

    // a constant hash stays consistent with equals()
    return 42;
  }

  public boolean isEmpty() {
    return (favoriteName == null || favoriteName.length() == 0);
  }

  public String getShortDescription() {
    return favoriteName;
  }

}
