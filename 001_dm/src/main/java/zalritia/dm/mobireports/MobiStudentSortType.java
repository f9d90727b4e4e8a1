package zalritia.dm.mobireports;

/**
 * Order of the students in the cumulative per-student report.
 */
public enum MobiStudentSortType {
	/**
	 * Lowest score first; SCORE_DESCENDING puts the highest first.
	 */
	SCORE_ASCENDING,
	SCORE_DESCENDING
}
