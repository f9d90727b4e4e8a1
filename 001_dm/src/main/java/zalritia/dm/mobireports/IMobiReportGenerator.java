/*
 * Builds one report object per report kind from shared data; MobiManager.showReport calls a create
 * method only when its current report is absent or of another type.
 */
package zalritia.dm.mobireports;

interface IMobiReportGenerator
{
	public IMobiReport createStudentResponseReport(IMobiReportData data);
	public IMobiReport createQuestionBarGraph(IMobiReportData data);
	public IMobiReport createCumulativePerStudent(IMobiReportData data);
	public IMobiReport createQuestionSummary(IMobiReportData data);
	public IMobiReport createResponseGrid(IMobiReportData data);	
	public IMobiReport createSessionSummaryReport(IMobiReportData data);
}
