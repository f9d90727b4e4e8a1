/*
 * Mutable session settings as get/set pairs: closed or open session, class id, self-paced mode,
 * broadcast name, a ping-request flag, and whether joins from responders absent from the roster
 * are allowed.
 */
package zalritia.dm.deviceapi.xml;

public interface ISessionConfiguration
{
	public void setClosedSession( boolean closedSession );
	public boolean getClosedSession();
	public void setClassId( String classId );
	public String getClassId();
	public void setSelfPacedMode( boolean selfPace );
	public boolean getSelfPacedMode();	
	public void setBroadcastName( String name );
	public String getBroadcastName();
	public void setPingRequest( boolean ping );
	public boolean isPingRequest();
	public void setEnableResponderJoinsAbsentFromRoster( boolean enableResponderJoinsAbsentFromRoster );
	public boolean isEnableResponderJoinsAbsentFromRoster();
}
