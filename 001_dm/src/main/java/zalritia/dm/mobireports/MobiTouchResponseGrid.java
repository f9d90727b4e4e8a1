package zalritia.dm.mobireports;

/**
 * The response grid for the wider MobiView screen: the same layout, with every column moved right by
 * OFFSET (TOUCH_OFFSET while a MobiView is the report device).
 */
class MobiTouchResponseGrid extends MobiReportResponseGrid {

	public MobiTouchResponseGrid(IMobiReportData data) {
		super(data);
	}

	@Override
	public int getStartX() {
		// Only the start x moves; the rows and spacing are those of the base grid.
		return super.getStartX() + OFFSET;
	}
}
