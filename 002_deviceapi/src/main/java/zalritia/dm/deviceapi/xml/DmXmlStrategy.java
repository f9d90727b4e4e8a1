/*
 * Customizes the Simple XML tree strategy so that members declared as question, responder and
 * choice interfaces can be read and written, and so that join and response messages with
 * unrecognized enum attribute values still deserialize. On read, getElement either returns a
 * DmType that builds the matching concrete class by reflection, or repairs the type and joinType
 * attributes before delegating to TreeStrategy. On write, setElement delegates first and then sets
 * a short class attribute, which getElement strips again on the next read.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.simpleframework.xml.core.Type;
import org.simpleframework.xml.graph.TreeStrategy;
import org.simpleframework.xml.stream.NodeMap;

public class DmXmlStrategy extends TreeStrategy {

	/**
	 * These are the attribute names the strategy reads and rewrites; "type" is the attribute
	 * KeypadData maps to its keypad type, and "joinType" is the one Join maps to its join type.
	 */
	private String CLASS_STR = "class";
	private String TYPE_STR = "type";
	private String JOIN_TYPE_STR = "joinType";

	@Override
	public Type getElement(Class type, NodeMap node, Map map) throws Exception	{
		if(type.equals(IQuestion.class) || type.equals(IResponder.class) || type.equals(IQuestionChoice.class))		{
			// Strip off the "class" attribute and add a marker to the 
			// instantiation type for use when getInstance is called.
			node.remove(CLASS_STR);			
			// Returning here skips TreeStrategy, so the short class names written by setElement
			// are never resolved as Java class names.
			return new DmType(type);	
		}
		
		if (type.equals(ClientMessage.class))
		{
			if (node.get(CLASS_STR) != null)
			{
				String classType = node.get(CLASS_STR).getValue();
				// Only join and response messages are repaired, matched by the canonical class
				// name in the class attribute, e.g. "zalritia.dm.deviceapi.xml.Join".
				if (classType.equals(Join.class.getCanonicalName()) || classType.equals(Response.class.getCanonicalName()))
				{
					// A type value for which the KeypadType lookup returns null is replaced with
					// "UNKNOWN", so attribute conversion receives that name in place of the
					// unrecognized string.
					if (node.get(TYPE_STR) != null && KeypadType.getKeypadType(node.get(TYPE_STR).getValue()) == null)
					{
						node.remove(TYPE_STR);
						node.put(TYPE_STR, "UNKNOWN");
					}
					
					// The same repair applies to joinType; JoinType.getJoinType matches constant
					// names, so "PING" passes unchanged while "Ping" or "Foo" becomes "UNKNOWN".
					if (node.get(JOIN_TYPE_STR) != null && JoinType.getJoinType(node.get(JOIN_TYPE_STR).getValue()) == null)
					{
						node.remove(JOIN_TYPE_STR);
						node.put(JOIN_TYPE_STR, JoinType.UNKNOWN.name());
					}
				}
			}
		}		
		
		return super.getElement(type, node, map);
	}
	
	@Override
	public boolean setElement(Class type, Object source, NodeMap node, Map map) {
		// Delegates first so the base strategy writes its attributes, then sets class for the
		// three interface types to a short name that getElement removes again on read.
		boolean result = super.setElement(type, source, node, map);
		if(type.equals(IQuestion.class)) {
			node.put(CLASS_STR, "Question");						
		}
		else if(type.equals(IResponder.class)) {
			node.put(CLASS_STR, "Responder");			
		}
		else if(type.equals(IQuestionChoice.class)) {
			node.put(CLASS_STR, "Choice");			
		}		
		
		return result;
	}

	

	// A generic class to distinguish explicit instantiation type cases.
	public static class DmType implements Type
	{
		/**
		 * This is the interface the element was declared with; getType returns it, not the
		 * concrete class getInstance builds.
		 */
		private Class type;

		public DmType(Class type)
		{
			this.type = type;
		}

		@Override
		public Object getInstance() throws Exception
		{
			return getInstance(type);
		}
		
		/**
		 * Maps each interface to its concrete class, then calls the no-argument constructor after
		 * making it accessible, so non-public constructors also work; a class without such a
		 * constructor makes getDeclaredConstructor throw.
		 */
		public Object getInstance( Class cls) throws Exception
		{
			if(cls.equals(IQuestion.class)) {
				cls = Question.class;
			}
			else if(cls.equals(IResponder.class)) {
				cls = Responder.class;
			}
			else if(cls.equals(IQuestionChoice.class)) {
				cls = QuestionChoice.class;
			}

			Constructor con = cls.getDeclaredConstructor();
			
			if(!con.isAccessible())
			{
				con.setAccessible(true);
			}

			return con.newInstance();
		}		

		@Override
		public Object getInstance(Object value) throws Exception
		{
			// The given value is returned unchanged; no new instance is built.
			return value;
		}

		public Class getType()
		{
			return type;
		}

		@Override
		public boolean isReference()
		{
			return false;
		}
	}

}
