/*
 * Message send-spark-studentid carrying one optional keypadData element. The field starts as a new
 * KeypadData, so an instance Simple builds without that element still has a non-null value.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.KeypadData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "send-spark-studentid", strict = false)
public class SendSparkStudentIdMessage extends ClientMessage {

	
	@Element(name="keypadData", required=false)
    private IKeypadData keypadData = new KeypadData();
	
	private SendSparkStudentIdMessage(){
		// no Op needed by simple
	}
	
	public SendSparkStudentIdMessage(IKeypadData keypadData){
		this.keypadData = keypadData;
	}
	
	public IKeypadData getKeypadData() {
		return keypadData;
	}
}
