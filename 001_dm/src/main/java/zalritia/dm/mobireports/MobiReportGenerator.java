/*
 * Builds each kind of mobile report for the given data, choosing on every call between a touch
 * variant and a standard variant. Each of the six create methods logs which report it is making,
 * compares the shared static MobiReport.OFFSET with TOUCH_OFFSET, and passes the data unchanged to
 * the chosen constructor. OFFSET starts as KWIK_OFFSET (0), so standard variants are built until
 * some code sets OFFSET to TOUCH_OFFSET (0x55). Because OFFSET is read at each call, that change
 * affects only reports created afterwards.
 */
package zalritia.dm.mobireports;

import java.util.logging.Logger;

/**
 * Factory to generate the various MobiReports
 */
class MobiReportGenerator implements IMobiReportGenerator
{
    Logger logger = Logger.getLogger(MobiReportGenerator.class.getName());

    public MobiReportGenerator()
    {

    }

    public IMobiReport createStudentResponseReport(IMobiReportData mobiReportData)
    {
        logger.info("Creating student response report");
        IMobiReport mobiReport;
        // The offsets are volatile, so this reads the latest OFFSET written by any thread. Any
        // OFFSET other than TOUCH_OFFSET, not just KWIK_OFFSET, selects the standard report.
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchStudentResponse(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportStudentResponse(mobiReportData);
        }

        return mobiReport;
    }

    public IMobiReport createQuestionBarGraph(IMobiReportData mobiReportData)
    {
        logger.info("Creating question bar graph report");
        IMobiReport mobiReport;
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchQuestionBarGraph(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportQuestionBarGraph(mobiReportData);
        }

        return mobiReport;
    }

    /**
     * Callers that need the concrete class cast the returned IMobiReport, so they depend on which
     * branch ran.
     */
    public IMobiReport createCumulativePerStudent(IMobiReportData mobiReportData)
    {
        logger.info("Creating cumulative per student report");
        IMobiReport mobiReport;
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchCumulativePerStudent(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportCumulativePerStudent(mobiReportData);
        }

        return mobiReport;
    }

    public IMobiReport createQuestionSummary(IMobiReportData mobiReportData)
    {
        logger.info("Creating question summary report");
        IMobiReport mobiReport;
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchQuestionSummary(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportQuestionSummary(mobiReportData);
        }

        return mobiReport;
    }

    public IMobiReport createResponseGrid(IMobiReportData mobiReportData)
    {
        logger.info("Creating response grid report");
        IMobiReport mobiReport;
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchResponseGrid(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportResponseGrid(mobiReportData);
        }

        return mobiReport;
    }

    public IMobiReport createSessionSummaryReport(IMobiReportData mobiReportData)
    {
        logger.info("Creating session summary report");
        IMobiReport mobiReport;
        if (MobiReport.OFFSET == MobiReport.TOUCH_OFFSET)
        {
            mobiReport = new MobiTouchSessionSummary(mobiReportData);
        }
        else
        {
            mobiReport = new MobiReportSessionSummary(mobiReportData);
        }

        return mobiReport;
    }
}
