/*
 * Acts as the single SRS service entry point and forwards each request to the receiver, mobi-kwik
 * and mobi-report managers. Most session calls first update the mobi-report session and then
 * return the result of the srsService delegate. startClass and endClass also start and stop the
 * SleepInhibitor. The srsService, vClickerService and mobiTouchService delegates default to the
 * manager singletons and can be replaced through the setters. buildRoster, buildTests,
 * sendMessageToService, subscribe, resetProperties and the mobi-kwik step of endVoting call the
 * singletons directly, so replacing a delegate does not change them.
 */
package zalritia.dm;

import zalritia.dm.connections.http.HttpClient;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.devices.IMobiTouchService;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.mobireports.MobiReportSessionManager;
import zalritia.dm.receivers.ISrsService;
import zalritia.dm.receivers.ISrsSessionBuilder;
import zalritia.dm.receivers.IVClickerService;
import zalritia.dm.receivers.ReceiverServiceManager;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * Service that forwards SRS requests to the receiver, mobi-kwik and
 * mobi-report managers.
 */
public class SrsServiceManager implements IService, ISrsService, ISrsSessionBuilder, IVClickerService, IMobiTouchService  {
    private final static Logger logger = Logger.getLogger(SrsServiceManager.class.getName());
    
    ////////////////////////////////////////////////////////////////////////////
    // Member variables
    
    private IMobiTouchService mobiTouchService = MobiKwikServiceManager.getInstance();
    /**
     * Both fields start as the same ReceiverServiceManager object, seen through two interfaces;
     * setVClickerService and setSrsService can point them at different objects.
     */
    private IVClickerService vClickerService = ReceiverServiceManager.getInstance();
    private ISrsService srsService = ReceiverServiceManager.getInstance();
    
    /**
     * Created eagerly when the class is loaded, so the field initializers above fetch the three
     * manager singletons at that moment.
     */
    private static SrsServiceManager instance = new SrsServiceManager();
    
    public static SrsServiceManager getInstance() {
        return instance;
    }
        
    @Override
    public boolean buildRoster(Collection<IResponder> responderCollection,
            RosterType rosterType, boolean resetExisting) {
        // The mobi-report roster is built first and its result is discarded; only the receiver
        // manager's answer reaches the caller.
        MobiReportSessionManager.getInstance().buildRoster(
                responderCollection, rosterType, resetExisting);
        boolean rosterFoundResponder = ReceiverServiceManager.getInstance().buildRoster(
                responderCollection, rosterType, resetExisting);
        return rosterFoundResponder;
    }

    @Override
    public boolean buildTests(int sessionID, List<IQuestion> questionList, 
            boolean resetExisting) {
        // Goes to the receiver singleton, not to srsService, so a delegate set through
        // setSrsService is not used here.
        return ReceiverServiceManager.getInstance().buildTests(sessionID, 
                questionList, resetExisting);
    }

    @Override
    public String getDisplayName() {
        return DeviceType.SRS_SERVICE.getDisplayName();
    }

    @Override
    public String getServiceID() {
        // The service id is always the string "0".
        return String.valueOf(0);
    }

    @Override
    public String getType() {
        return DeviceType.SRS_SERVICE.getDisplayName();
    }
    
    @Override
    public boolean isActive() {
        return true;
    }
    
    @Override
    public void sendMessageToService(byte[] message) {
        // Raw message bytes go only to the mobi-kwik manager; the receiver side never sees them.
        MobiKwikServiceManager.getInstance().sendMessageToService(message);
    }
    
    @Override
    public void subscribe(IServiceClient client) {
    	// An HttpClient is subscribed only to receiver events; any other client is subscribed to
    	// mobi-kwik first and then to the receiver manager.
    	if (client instanceof HttpClient) {
    		ReceiverServiceManager.getInstance().subscribe(client);
    	} else {
    		// Other clients are subscribed to both the mobi-kwik and receiver services
    		MobiKwikServiceManager.getInstance().subscribe(client);
    		ReceiverServiceManager.getInstance().subscribe(client);
    	}
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ISrsService Overrides
    
    @Override
    public boolean endClass() {
    	// Stopping the inhibitor here pairs with the start in each startClass overload, so the
    	// cursor nudging ends with the class.
    	SleepInhibitor.getInstance().stop();
    	MobiReportSessionManager.getInstance().endClass();
    	return srsService.endClass();
    }

    @Override
    public boolean endHomework() {
        return srsService.endHomework();
    }

    @Override
    public boolean endVoting() {
        // Mobi-kwik clients are told to withdraw the report-available notice before the
        // mobi-report session and the srs delegate end voting.
        MobiKwikServiceManager.getInstance().sendCancelReportAvailableCommand();
        MobiReportSessionManager.getInstance().endVoting();
        return srsService.endVoting();
    }

    @Override
    public boolean pauseVoting() {
        MobiReportSessionManager.getInstance().pauseVoting();
        return srsService.pauseVoting();
    }

    @Override
    public void powerDownClickers() {
        srsService.powerDownClickers();
    }

    @Override
    public boolean resumeVoting() {
        MobiReportSessionManager.getInstance().resumeVoting();
        return srsService.resumeVoting();
    }

    @Override
    public void setQuestionTimeRemaining(double time) {
        MobiReportSessionManager.getInstance().setQuestionTimeRemaining(time);
        srsService.setQuestionTimeRemaining(time);
    }

    @Override
    public boolean startClass(IRoster roster, ISessionConfiguration className) {
    	// Only this overload also opens the mobi-report class; the two overloads that take a
    	// vClicker configuration go to vClickerService alone.
    	SleepInhibitor.getInstance().start();
        MobiReportSessionManager.getInstance().startClass(roster, className);
        return srsService.startClass(roster, className);
    }
    
    @Override
    public boolean startClass(IRoster roster, IVClickerSessionConfiguration className) {
    	SleepInhibitor.getInstance().start();
        return vClickerService.startClass(roster, className);
    }

    @Override
    public boolean startClass(IRoster roster, ISessionConfiguration className, 
            IVClickerSessionConfiguration vClickerClassName) {
    	SleepInhibitor.getInstance().start();
        return vClickerService.startClass(roster, className, vClickerClassName);
    }

    @Override
    public boolean startHomework(int immediateTestID) {
        return srsService.startHomework(immediateTestID);
    }

    @Override
    public boolean startVoting(List<ITest> testList) {
        MobiReportSessionManager.getInstance().startVoting(testList);
        return srsService.startVoting(testList);
    }

    @Override
    public boolean startVoting(IQuestion question) {
        MobiReportSessionManager.getInstance().startVoting(question);
        return srsService.startVoting(question);
    }

    ////////////////////////////////////////////////////////////////////////////
    // IService
    
    @Override
    public void resetProperties() {
        // Resets only the receiver singleton, whatever srsService is set to.
        ReceiverServiceManager.getInstance().resetProperties();
    }

    /**
     * Pass the request to the mobi-kwik service
     */
	@Override
	public void changeTitle(int questionIndex, String title) {
        mobiTouchService.changeTitle(questionIndex, title);
	}

	/**
	 * Pass the request to the mobi-kwik service
	 */
	@Override
	public void sendReportAvailable() {
        mobiTouchService.sendReportAvailable();
	}

    ////////////////////////////////////////////////////////////////////////////
    // Helper functions
    
    public void setMobiTouchService(IMobiTouchService mobiTouchService) {
        // The replacement is used by changeTitle and sendReportAvailable from the next call on.
        this.mobiTouchService = mobiTouchService;
    }
    
    public void setVClickerService(IVClickerService vClickerService) {
        this.vClickerService = vClickerService;
    }
    
    public void setSrsService(ISrsService srsService) {
        this.srsService = srsService;
    }

}
