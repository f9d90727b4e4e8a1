/*
 * Converts objects to XML and back with one shared Persister, writing UTF-8. Reading takes the
 * whole stream as UTF-8 text, strips the listed control characters and then parses into the
 * requested class. Failures are logged and returned as false or null rather than thrown, so
 * callers must check the result.
 */
package zalritia.dm.deviceapi.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Simple XML serializer using DmXmlStrategy: writes one line without an XML declaration and reads
 * objects back through their "class" attribute.
 */
public class DMSerializer implements IDMSerializer {

	private final static Logger logger = Logger.getLogger(DMSerializer.class.getName());

	/** Control characters XML 1.0 does not allow; they are stripped before parsing. */
	public static final char[] NON_SUPPORTED_XML_CHARS = { 0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8,
			0xB, 0xC, 0xE, 0xF, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B,
			0x1C, 0x1D, 0x1E, 0x1F, 0xFFFE, 0xFFFF };

	/**
	 * Lets each character be checked with indexOf against the 31 listed values. Tab, line feed and
	 * carriage return are not listed, so they pass through.
	 */
	private static final String NON_SUPPORTED = new String(NON_SUPPORTED_XML_CHARS);

	/**
	 * Every call on this instance shares this Persister. The transient modifier keeps it out of
	 * any serialized form of the serializer.
	 */
	private transient final Persister persister = new Persister(new DmXmlStrategy(), new Format(0, (String) null));

	public boolean serialize(OutputStream stream, Object value) {
		try {
			persister.write(value, stream, "UTF-8");
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to serialize " + value, e);
			return false;
		}
	}

	public Object deserialize(InputStream stream, Class c) {
		try {
			// The whole stream is read into memory before parsing. A read failure is logged and
			// gives null.
			return deserialize(IOUtils.toString(stream, "UTF-8"), c);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to read the stream", e);
			return null;
		}
	}

	public Object deserialize(String xml, Class c) {
		try {
			// For example, a stray 0x01 character inside an element is dropped before the
			// Persister sees the text.
			return persister.read(c, removeNonSupportedChars(xml));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to deserialize " + xml, e);
			return null;
		}
	}

	private static String removeNonSupportedChars(String xml) {
		StringBuilder sb = new StringBuilder(xml.length());
		for (char c : xml.toCharArray()) {
			if (NON_SUPPORTED.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
