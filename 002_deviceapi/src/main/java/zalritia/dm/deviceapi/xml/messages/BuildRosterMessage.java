/*
 * Carries a roster of responders, a roster type and a new-roster flag as a Simple XML message. The
 * public constructor wraps each given responder in a fresh Responder, and the getters expose the
 * stored values.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.RosterType;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Message used to configure the polling roster (student list).
 */
public class BuildRosterMessage extends ClientMessage {

 /**
  * Starts as an empty inline list, so a null input list leaves it empty rather than null.
  */
 @ElementList(name = "students", required = false, inline = true)
 private Collection<IResponder> students = new ArrayList<IResponder>();
 @Attribute(required = false)
 private RosterType type = RosterType.K12;
 @Attribute(required = false)
 private boolean newRoster;

 /**
  * The no-argument constructor is private, so outside code must build rosters through the public
  * constructor.
  */
 private BuildRosterMessage() {
    //default constructor
 }

 public BuildRosterMessage(final Collection<IResponder> sList,
         final RosterType rosterType,
         final boolean anewRoster) {
    
    type = rosterType;
    newRoster = anewRoster;
    addAll(sList);
 }

 private void addAll(final Collection<IResponder> sList) {
    if (sList != null) {
       for (IResponder st : sList) {
          // Each entry is wrapped in a new Responder built from it rather than stored as given.
          students.add(new Responder(st));
       }
    }
 }

 /**
  * Returns the internal collection itself, so a caller's changes alter this message.
  */
 public Collection<IResponder> getStudents() {
    return students;
 }

 public RosterType getType() {
    return type;
 }

 public boolean isNewRoster() {
    return newRoster;
 }
}
