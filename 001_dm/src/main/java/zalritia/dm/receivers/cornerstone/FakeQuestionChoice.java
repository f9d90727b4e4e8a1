/*
 * Holds one mutable test choice whose fields start at the values in the class comment; each setter
 * just replaces its field.
 */
package zalritia.dm.receivers.cornerstone;

import zalritia.dm.deviceapi.xml.IQuestionChoice;

/** Test choice with set values: "Three", full credit, first in order. */
public class FakeQuestionChoice implements IQuestionChoice {
	private String stem = "Three";
	private float creditValue = 1.0f;
	/**
	 * order and sequenceOrder are separate fields: both start at 1 but change independently.
	 */
	private int order = 1;
	private int sequenceOrder = 1;

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getStem() {
		return stem;
	}

	public void setCreditValue(float creditValue) {
		this.creditValue = creditValue;
	}

	public float getCreditValue() {
		return creditValue;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

	public int getSequenceOrder() {
		return sequenceOrder;
	}
}
