package zalritia.dm.deviceapi.xml;

import java.util.List;

/**
 * A named test with its list of questions.
 */
public interface ITest
{
	public String getName();
	public List<IQuestion> getQuestions();
}
