package zalritia.dm;

/**
*  a simple listener for receiving notifications when a session begins and running.
*/
public interface SessionListener
{
    /**
     * Method that gets called when a session begins
     */
    public void sessionStarted();
}
