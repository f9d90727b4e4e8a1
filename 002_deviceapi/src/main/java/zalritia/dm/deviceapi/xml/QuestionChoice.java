/*
 * One answer choice of a question, mapped to four optional XML attributes; Question uses the copy
 * constructor to turn any IQuestionChoice into this class.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;

public class QuestionChoice implements IQuestionChoice
{

    /**
     * Absent attributes leave Java defaults: 0 for the numbers and null for stem.
     */
    @Attribute(name = "credit", required = false)
    private float creditValue;

    @Attribute(name = "stem", required = false)
    private String stem;

    @Attribute(name = "order", required = false)
    private int order;

    @Attribute(name = "sequenceOrder", required = false)
    private int sequenceOrder;

    public QuestionChoice() {}

    public QuestionChoice(IQuestionChoice choice)
    {
        // The source must not be null; unlike Question's copy constructor there is no check, so
        // null throws NullPointerException.
        this.creditValue = choice.getCreditValue();
        this.stem = choice.getStem();
        this.order = choice.getOrder();
        this.sequenceOrder = choice.getSequenceOrder();
    }

	@Override
	public float getCreditValue() {
		return creditValue;
	}

	@Override
	public String getStem() {
		return stem;
	}

	@Override
	public int getOrder() {
		return order;
	}

    public void setCreditValue(float creditValue)
    {
        this.creditValue = creditValue;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setStem(String stem)
    {
        this.stem = stem;
    }

    public void setSequenceOrder(int order)
    {
        this.sequenceOrder = order;
    }

    @Override
    public int getSequenceOrder()
    {
        return sequenceOrder;
    }
}
