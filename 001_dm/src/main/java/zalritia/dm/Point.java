package zalritia.dm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An x/y point in device coordinates; InputDevice stores its calibration points as these.
 */
@Root
public class Point {

	@Attribute
	public int x;

	@Attribute
	public int y;

	/**
	 * Needed by the XML library to create a point before it sets the x and y attributes.
	 */
	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Point[" + x + "," + y + "]";
	}
}
