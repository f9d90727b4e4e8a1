/*
 * Holds version and date strings as optional XML attributes, trimming whatever is set; both start
 * as empty strings.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Carries the Device Manager version and date.
 */
@Root(name = "VersionInfo", strict = false)
public class DeviceManagerVersionInfoMessage extends ClientMessage {

 @Attribute(required = false)
 String version = "";
 @Attribute(required = false)
 String date = "";

 public DeviceManagerVersionInfoMessage() {
 }

 /**
  * Unlike the setters, this constructor calls trim() without a null check, so a null argument
  * throws NullPointerException.
  */
 public DeviceManagerVersionInfoMessage(String version, String date) {
    super();
    this.version = version.trim();
    this.date = date.trim();
 }

 public String getVersion() {
   return version;
}
 public void setVersion(String version) {
    // A null version is ignored and the previous value kept; for example, a fresh instance keeps
    // its empty version.
    if (version == null){
      return;
    }
    this.version = version.trim();
 }
 public String getDate() {
   return date;
}
 public void setDate(String date) {
    if (date == null) {
       return;
    }
    this.date = date.trim();
 }
}
