/*
 * Contract for writing an object to a stream and reading one back as a given class, with serialize
 * reporting success as a boolean.
 */
package zalritia.dm.deviceapi.xml;

import java.io.InputStream;
import java.io.OutputStream;

public interface IDMSerializer {
	boolean serialize(OutputStream stream, Object value);
	Object deserialize(InputStream stream, Class c);
}
