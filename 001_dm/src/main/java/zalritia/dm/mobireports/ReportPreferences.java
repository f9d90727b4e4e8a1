package zalritia.dm.mobireports;

import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder of which reports are available and how students are sorted
 * in the MobiReports package.
 * 
 */
public class ReportPreferences
{
	private static List<MobiReportType> mobiReportListOrder;
	/**
	 * Students are sorted by ascending score until setSortType is called.
	 */
	private static MobiStudentSortType sortType = MobiStudentSortType.SCORE_ASCENDING;
	
	/**
	 * Runs on first use of the class, so the report list reflects the properties at that moment.
	 */
	static
	{
		updateReportPreferences();
	}
	
	/**
	 * Returns a List of MobiReportTypes that get called on report generation.
	 * @return List<MobiReportType>
	 * @see MobiReportType
	 */
	public static List<MobiReportType> getReportOrder()
	{
		return mobiReportListOrder;
	}
	
	/**
	 * Rebuilds the list of enabled reports from the properties.
	 * This is called in a static block so we will at least start with defaults.
	 * @see MobiReportType
	 */
	public static void updateReportPreferences()
	{
		// A new list is built on each call, so a list returned earlier by getReportOrder keeps its
		// old contents. The order is fixed: session summary, student response, grid, bar graph,
		// cumulative and question summary.
		mobiReportListOrder = new ArrayList<MobiReportType>();
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SESSION_SUMMARY_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.SESSION_SUMMARY_REPORT);
		}
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.STUDENT_RESPONSE_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.STUDENT_RESPONSE_REPORT);
		}
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.RESPONSE_GRID_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.RESPONSE_GRID_REPORT);
		}
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.QUESTION_BAR_GRAPH_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.QUESTION_BAR_GRAPH_REPORT);
		}
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.CUMULATIVE_PER_STUDENT_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.CUMULATIVE_PER_STUDENT_REPORT);
		}
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.QUESTION_SUMMARY_REPORT))
		{
			mobiReportListOrder.add(MobiReportType.QUESTION_SUMMARY_REPORT);
		}
	}
	
	
	
	protected static void enableMobiReportsPreference()
	{
		DMProperties properties = DMProperties.getInstance();
		// SHOW_REPORTS_PREFERENCES serves as a first-run flag. All six reports are turned on only
		// while it is unset, so later user choices are kept.
		if (!properties.isPropertyEnabled(BaseProperties.PropertiesEnum.SHOW_REPORTS_PREFERENCES))
		{
			// Is the preference enabled, no, set to yes, thus initializing the value.
			properties.setProperty(BaseProperties.PropertiesEnum.SHOW_REPORTS_PREFERENCES, true);
			
			// Turn them all on by default the first time.
			properties.setProperty(BaseProperties.PropertiesEnum.SESSION_SUMMARY_REPORT, true);
			properties.setProperty(BaseProperties.PropertiesEnum.STUDENT_RESPONSE_REPORT, true);
			properties.setProperty(BaseProperties.PropertiesEnum.RESPONSE_GRID_REPORT, true);
			properties.setProperty(BaseProperties.PropertiesEnum.QUESTION_BAR_GRAPH_REPORT, true);
			properties.setProperty(BaseProperties.PropertiesEnum.CUMULATIVE_PER_STUDENT_REPORT, true);
			properties.setProperty(BaseProperties.PropertiesEnum.QUESTION_SUMMARY_REPORT, true);

			// Rebuild the report list from the new properties.
			updateReportPreferences();			
		}
	}
	
	public static MobiStudentSortType getSortType()
	{
		return ReportPreferences.sortType;
	}

	public static void setSortType(MobiStudentSortType sortType)
	{
		ReportPreferences.sortType = sortType;
	}

}
