/*
 * Base for map annotations identified by a numeric id; the id alone drives ordering, equality and
 * hashing.
 */
package map.annotation;

import com.mapbox.mapboxsdk.maps.g_2;
import com.mapbox.mapboxsdk.maps.h_2;

@Deprecated
public abstract class Annotation implements Comparable<Annotation> {
  /**
   * Stays -1 until setId is called, so all annotations still at -1 are equal to each other.
   */
  private long id = -1;
  protected h_2 manager;

  public void setManager(h_2 manager) {
    this.manager = manager;
  }

  public void onAdded(final g_2 map) {
    // override and make additional calls
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  @Override
  public int compareTo(final Annotation other) {
    // Sorts by descending id: comparing id 3 with id 5 gives 1, so higher ids come first.
    return this.id < other.getId() ? 1 : this.id > other.getId() ? -1 : 0;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    return o != null && o instanceof Annotation && this.id == ((Annotation) o).getId();
  }

  @Override
  public int hashCode() {
    return (int) (getId() ^ (getId() >>> 32));
  }

  protected Annotation() {
  }

  protected h_2 getManager() {
    return manager;
  }
}
