package zalritia.dm.mobireports;

import zalritia.dm.IPointerDevice;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.mobireports.languages.MobiTouchResourceBundle;
import zalritia.dm.receivers.gen2.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * The @MobiManager provides the management of the interchange of data into
 * MobiTouch based device reports and sends the generated reports to the device.
 */
class MobiManager {	
	
	/* Current Locale (Language and Country) of Application*/
	protected static Locale locale = new Locale("en", "US");	
	
	/* The object that is responsible for the generating of the reports. */
	private IMobiReportGenerator mobiReportGenerator;
	
	/* Internal refernce to the current report */
	private IMobiReport currentReport = null;
	
	/* The lock object used  when generating reports. */
	private final ReentrantLock lock = new ReentrantLock();
	
	/* FIFO queue used to send report data to the connected device. */
	private ConcurrentLinkedQueue<byte[]> dataQueue = new ConcurrentLinkedQueue<byte[]>();	
	
	/* boolean flag to indicate that a new report is requested. */	
	private volatile boolean resetData = false;
	
	/* boolean flag to indicate that an activity has cleared a page to show reports with mobi reports. */
	private volatile boolean reportPageReady = false;
	
	
	/* Sets the default resource bundle (used for all languages) */
	static {
		// Loads the default bundle at class load, so messages resolve before setLanguage is first
		// called.
		MobiTouchResourceBundle.setResourceBundle(new Locale("en", "US"));
	}
	
	/* The logger that is responsible for outputting. */
	private static final Logger logger = Logger.getLogger(MobiManager.class.getName());
	
	/**
	 * Instantiates a new MobiManager.
	 */
	public MobiManager() {
		init();
	} 
	
	/**
	 * Initializes the MobiManager by creating the report generator.
	 */
	private void init() {
		// The generator is created once here, so the null check in showReport only guards against
		// it being cleared later.
		mobiReportGenerator = new MobiReportGenerator();		
	}	
	
	/**
	 * Sets the language to a specified language and country.
	 * @param language the language
	 * @param country the country
	 */
	protected void setLanguage(String language, String country) {
		// locale is static, so a change of language applies to every MobiManager instance.
		locale = new Locale(language, country);
		MobiTouchResourceBundle.setResourceBundle(locale);
	}
	
	/**
	 * Localize mobi touch message as bytes.
	 * @param param the param message
	 * @return the string is in byte format
	 */
	protected static byte[] localizeMobiTouchMessageAsBytes(String param) {
		String result = MobiManager.localizeMobiTouchMessage(param);
		byte[] resultBytes = null;
		try {
			resultBytes = result.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.warning("Could not create UTF-8 byte array. " + e);
			// Falls back to the platform default charset, so the bytes sent may then not be UTF-8.
			resultBytes = result.getBytes();
		}
		return resultBytes;
	}
	
	/**
	 * Localize mobi touch message as a string.
	 * @param key the key string
	 * @return the localized string.
	 */
	protected static String localizeMobiTouchMessage(String key) {
		String result = MobiTouchResourceBundle.getString(key);
		return result;
	}
	
	/**
	 * Shows a requested MobiTouch report with the data contained
	 * @param data the report data
	 * @param reportType the report type
	 * @return true, if successful
	 */
	public boolean showReport(IMobiReportData data, MobiReportType reportType) {
		boolean isReportOnDevice = false;
		// The lock covers report replacement and sending, so two callers cannot interleave lines
		// of different pages on the device.
		lock.lock();
		
		try {
			// Without a ready page nothing is drawn; the caller is only told that reports are
			// available, and only when mobi reports are in use.
			if ((data != null) && (reportPageReady)) {		
				// A pending reset drops the current report, so the switch below builds a new one
				// and sends its title.
				if (resetData) {
					logger.config("MOBI RESET DATA");					
					currentReport = null;
					resetData = false;
				}

				if (mobiReportGenerator != null) {
					switch(reportType) {
						case STUDENT_RESPONSE_REPORT:
							// A new report and title are made only when the type changes; the same
							// type only gets new data and keeps its paging position.
							if (currentReport == null || currentReport.getReportType().isStudentResponse() == false) {
								changeReportTitle("RESPOSE_PER_STUDENT"); 
								currentReport = mobiReportGenerator.createStudentResponseReport(data);
							} else {
								currentReport.setData(data);
							}
							break;
						case QUESTION_BAR_GRAPH_REPORT:
							if (currentReport == null || currentReport.getReportType().isQuestionBarGraph() == false) {
								changeReportTitle("ANSWER_DISTRIBUTION"); 
								currentReport = mobiReportGenerator.createQuestionBarGraph(data);
							} else {
								currentReport.setData(data);
							}
							break;
						case CUMULATIVE_PER_STUDENT_REPORT:
							if (currentReport == null || currentReport.getReportType().isCumulativePerStudent() == false) {
								changeReportTitle("SESSION_RESULTS"); 
								currentReport = mobiReportGenerator.createCumulativePerStudent(data);
							} else {
								currentReport.setData(data);
							}
							break;
						case QUESTION_SUMMARY_REPORT:
							if (currentReport == null || currentReport.getReportType().isQuestionSummary() == false) {
								changeReportTitle("SESSION_SUMMARY"); 
								currentReport = mobiReportGenerator.createQuestionSummary(data);
							} else {
								currentReport.setData(data);
							}
							break;
						case RESPONSE_GRID_REPORT:
							if (currentReport == null || currentReport.getReportType().isResponseGrid() == false) {
								changeReportTitle("RESPONSE_GRID"); 
								currentReport = mobiReportGenerator.createResponseGrid(data);
							} else {
								currentReport.setData(data);
							}
							break;
						case SESSION_SUMMARY_REPORT:
							if (currentReport == null || currentReport.getReportType().isSessionSummary() == false) {
								changeReportTitle("QUESTION_STATUS"); 
								currentReport = mobiReportGenerator.createSessionSummaryReport(data);
							} else {
								currentReport.setData(data);
							}
							break;
						default:
							logger.warning("Unknown report type: " + reportType);
							break;
					}

					// Runs for every type, including the unknown-type case, in which the previous
					// report, if any, is sent again.
					generateAndSendCurrentPage();
					isReportOnDevice = true;
				}
			} else if (data != null && MobiReportSessionManager.getInstance().useMobiReports()){
				sendReportsAvailable();
			}
		} finally {
			lock.unlock();
		}
		
		return isReportOnDevice;
	}	
	
	/**
	 * Sends a command to mobi device that reports are available!
	 */
	public void sendReportsAvailable() {
		MobiKwikServiceManager.getInstance().sendReportAvailable();
	}
	
	/**
	 * Shows the MobiTouch splash screen.
	 * @param pointerDevice the mobi touch device to show splash screen
	 * @return true, if successful
	 */
	public boolean showSplashScreen(IPointerDevice pointerDevice) {
		boolean isOnDeivce = true;
		
		lock.lock();
		try {
			// Clearing the report means the next showReport builds a new one, since the splash
			// screen has replaced what was drawn.
			currentReport = null;
			if (pointerDevice != null) {
				logger.config("Send show splash screen to " + pointerDevice);
				MobiKwikServiceManager.getInstance().sendShowSplashScreen(pointerDevice, new byte[] {IMobiReport.EI_LOGO});
			}
		} finally {
			lock.unlock();
		}		
		
		// Always true, even when pointerDevice is null and nothing is sent.
		return isOnDeivce;
	}
	
	/**
	 * Shows the next report page.
	 */
	public void showNextPage() {
		// Paging neither takes the lock nor sends anything; the new page appears on the next
		// showReport.
		if (currentReport != null) {
			currentReport.nextPage();
		}
	}
	
	/**
	 * Shows the previous report page.
	 */
	public void showPreviousPage() {
		if (currentReport != null) {
			currentReport.previousPage();
		}
	}
	
	/**
	 * Updates the report's foreground and background color based on the pointer device. 
	 * @param pointerDevice the pointer device to check if it is mobi teacher or touch
	 */
	protected void updateReportColor(IPointerDevice pointerDevice) {
		if (pointerDevice != null && pointerDevice.getDeviceType().isMobiTouch()) {
			logger.info("Updating the foreground background color for a mobi view reports!");
			// These are static fields, so the colors and offset change for every report object,
			// not just the current one.
			MobiReport.FG_COLOR = MobiReport.BLACK;
			MobiReport.BG_COLOR = MobiReport.WHITE;
			MobiReport.OFFSET = MobiReport.TOUCH_OFFSET;
		} else {
			logger.info("Updating the foreground background color for a mobi teacher reports!");
			MobiReport.FG_COLOR = MobiReport.WHITE;
			MobiReport.BG_COLOR = MobiReport.BLACK;
			MobiReport.OFFSET = MobiReport.KWIK_OFFSET;
		}
	}
	
	/**
	 * Generates and sends the current page.
	 */
	private void generateAndSendCurrentPage() {
		// Lines leave the queue in screen order, and each is sent as its own message.
		dataQueue.addAll(currentReport.getCurrentScreen());

		while(dataQueue.isEmpty() == false) {
			byte[] data = dataQueue.poll();
			if (data != null)
			{
				if(currentReport.isDelayedWrite()) {
					try {
						// When delayed writes are on, the delay comes before every line, including
						// the first.
						Thread.sleep(currentReport.getWriteDelayMS());
					} catch (InterruptedException e) {
						// The interrupt is logged and the line is still sent; the thread's
						// interrupt status is not restored.
						logger.info("InterruptedExcpetion while sleeping... It's expected.");
					}
				}			
				logger.config("Send command to Service:" + ByteUtil.toHexString(data));
				MobiKwikServiceManager.getInstance().sendMessageToService(data);					
			}
		}
	}	
	
	/**
	 * Checks if a report page is ready.
	 * @return true, if a report page is ready
	 */
	public boolean isReportPageReady() {
		return reportPageReady;
	}	
	
	/**
	 * Sets the report page ready.
	 * @param pageReady the boolean flag to indicate that the app is ready.
	 * @param reset the boolean flag to indicate a report should be reset/cleared
	 */
	public void setReportPageReady(boolean pageReady, boolean reset) {
		// Both flags are written without the lock; showReport reads them on its next call.
		this.reportPageReady = pageReady;
		this.resetData = reset;
	}
	
	/**
	 * Resets the current data flag for the Mobi Reports.
	 */
	protected  void resetData() {
		this.resetData = true;
	}
	
	/**
	 * Looks up the localized title for the given key and sends it together with the LINE_FEED
	 * code.
	 */
	void changeReportTitle(String key) {
		String title = MobiManager.localizeMobiTouchMessage(key);
		MobiKwikServiceManager.getInstance().changeTitle(IMobiReport.LINE_FEED, title);
	}	
}
