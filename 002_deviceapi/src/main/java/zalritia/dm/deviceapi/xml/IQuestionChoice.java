/*
 * Get/set pairs for one answer choice; DmXmlStrategy builds a QuestionChoice for members declared
 * with this interface.
 */
package zalritia.dm.deviceapi.xml;

public interface IQuestionChoice
{
	public void setStem(String stem);
	public String getStem();
	public void setCreditValue(float creditValue);
	public float getCreditValue();
	public void setOrder(int order);
	public int getOrder();
	public void setSequenceOrder(int sequenceOrder);
	public int getSequenceOrder();
}
