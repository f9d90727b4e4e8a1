/*
 * XML message report-page-ready carrying two optional boolean attributes that Simple maps to the
 * fields. Because strict is false, unknown content is ignored on read.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "report-page-ready", strict = false)
public class ReportPageReadyMessage extends ClientMessage {

	/**
	 * Optional, so an element without this attribute reads back with the field left false; the
	 * same holds for fireReset.
	 */
	@Attribute(required = false)
	private boolean reportPageReady;

	@Attribute(required = false)
	private boolean fireReset;

	public ReportPageReadyMessage() {
		// Default constructor required for XML serialization
	}

	public ReportPageReadyMessage(boolean reportPageReady, boolean fireReset) {
		this.reportPageReady = reportPageReady;
		this.fireReset = fireReset;
	}

	public boolean isReportPageReady() {
		return reportPageReady;
	}

	public void setReportPageReady(boolean reportPageReady) {
		this.reportPageReady = reportPageReady;
	}

	public boolean isFireReset() {
		return fireReset;
	}

	public void setFireReset(boolean fireReset) {
		this.fireReset = fireReset;
	}
}
