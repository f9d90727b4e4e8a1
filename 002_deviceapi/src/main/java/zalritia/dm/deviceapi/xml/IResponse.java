/*
 * Contract for a response message: keypad data plus the vote (as text, with an int conversion),
 * mode, question number, test version and confidence.
 */
package zalritia.dm.deviceapi.xml;

public interface IResponse extends IKeypadData
{
	public static final String OBJECT_NAME = "Response";
    public void setVote(String vote);
    public String getVote();
    public byte getMode();
    public void setQuestionNumber(int qnum);
    public int getQuestionNumber();
    public int getTestVersion();
    public int convertVote();
    public LevelType getConfidence();
}
