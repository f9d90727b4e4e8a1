package zalritia.dm.mobireports;

import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.ResponseEventFeedback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This represents the results of a given question.
 * Including: Name - Response - Score - ElapsedTime
 * 
 */
public class QuestionResult
{
	/**
	 * Records from this class are logged under MobiReportSessionManager's logger name.
	 */
	private static final Logger logger = Logger.getLogger(MobiReportSessionManager.class.getName());
	private IQuestion question;
	private int questionNumber;
	
	private HashMap<String, StudentResponse> studentResponses = new HashMap<String, StudentResponse>();

	private long timeToStop = -1L;

	public QuestionResult(IQuestion question)
	{
		this.question = question;
		// A time remaining of zero or less leaves timeToStop at -1, which marks the question as
		// untimed.
		this.setTimeRemaining(question.getTimeRemaining());
	}
	
	protected int getQuestionNumber()
	{
		return questionNumber;
	}

	protected void setQuestionNumber(int questionNumber)
	{
		this.questionNumber = questionNumber;
	}
	
	/**
	 * Converts time remaining in seconds to milliseconds and then adds
	 * to system time.
	 * @param _timeRemaining
	 */
	protected void setTimeRemaining(double _timeRemaining)
	{
		if (_timeRemaining > 0)
		{
			// Fractions below a millisecond are truncated. For example 90.5 seconds becomes now +
			// 90500 ms.
			timeToStop = System.currentTimeMillis() + (long)(_timeRemaining * 1000);
		}
	}

	protected long remainingTime()
	{
		// Clamps to 0 once the deadline has passed, so the display never goes negative.
		long timeRemaining = timeToStop - System.currentTimeMillis();
		if (timeRemaining > 0)
		{
			return timeRemaining;
		}
		return 0;
	}

		
		
		
	protected String getTimeRemaining()
	{
		String timeRemaining = "";
		long timeRemainingMS = remainingTime();
		// An untimed question shows an empty string rather than "00:00".
		if (timeToStop < 0)
		{
			return timeRemaining;
		}
	
		long hours = TimeUnit.MILLISECONDS.toHours(timeRemainingMS);
		if (hours > 0)
		{
			// Minutes drop the whole hours and seconds drop the whole minutes. For example
			// 3,725,000 ms gives "1:02:05", and 125,000 ms gives "02:05" in the branch below.
			timeRemaining = String.format("%d:%02d:%02d",
					hours,
					TimeUnit.MILLISECONDS.toMinutes(timeRemainingMS) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingMS)),
					TimeUnit.MILLISECONDS.toSeconds(timeRemainingMS) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingMS))
					);
		}
		else // less than 1 hour
		{
			timeRemaining = String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(timeRemainingMS) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingMS)),
					TimeUnit.MILLISECONDS.toSeconds(timeRemainingMS) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingMS))
					);
		}
		
		return timeRemaining;
	}

	
	/**
	 * Find out how many responses have been received for this question.
	 * @return int.
	 */
	protected int getTotalStudentResponses()
	{
		int count = 0;
		for (StudentResponse response : studentResponses.values())
		{
			// Entries whose correctness is still null do not count as responses.
			if (response.isCorrect() != null)
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * The set of student responses is given as a list.
	 * @return List<StudentResponse>.
	 */
	protected List<StudentResponse> getStudentResponses()
	{
		Collection<StudentResponse> col = studentResponses.values();
		List<StudentResponse> list = null;
		// HashMap.values() is not a List, so in practice a copy is made and sorting leaves the map
		// untouched.
		if (col instanceof List)
		{
			list = (List<StudentResponse>)col;
		}
		else
		{
			list = new ArrayList<StudentResponse>(col);
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * This computes how many students got the question correct and returns
	 * the percentage based on total number of students who provided an answer.
	 * It does not include responses that have not yet arrived.
	 * @return double percent.
	 */
	protected double getPercentCorrect()
	{
		double numCorrect = 0;
		double percentCorrect = 0;
		// Guards the division; with no counted responses the result is 0.
		if (getTotalStudentResponses() > 0)
		{
			for (StudentResponse response : studentResponses.values())
			{
				if (response.isCorrect() != null && response.isCorrect())
				{
					numCorrect++;
				}
			}
			double ratio = numCorrect/getTotalStudentResponses();
			// For example 2 correct of 3 gives 66.666..., which rounds to 66.67.
			percentCorrect = new BigDecimal(100*ratio).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		}
		return percentCorrect;
	}
	
	/**
	 * This computes how many students got the question correct or incorrect and the
	 * percentage correct based on total number of students who provided an answer.
	 * It does not include responses that have not yet arrived.
	 * @return IQuestionData with the counts and the percentage.
	 */
	protected IQuestionData getQuestionData()
	{
		int numCorrect = 0;
		int numIncorrect = 0;
		double percentCorrect = 0;
		if (getTotalStudentResponses() > 0)
		{
			for (StudentResponse response : studentResponses.values())
			{
				if (response.isCorrect() == null)
				{
					continue;
				}
				if (response.isCorrect())
				{
					numCorrect++;
				}
				else
				{
					numIncorrect++;
				}
			}
			double ratio = (double)numCorrect/(double)getTotalStudentResponses();
			percentCorrect = new BigDecimal(100*ratio).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		}
		// numStudents here is the count of counted responses, not the roster size.
		return new QuestionData(questionNumber, numCorrect, numIncorrect, getTotalStudentResponses(), percentCorrect);
	}
	
	/**
	 * Used to iterate through the roster and add all the students to the student response HashMap.
	 * @param students
	 */
	protected void addResponders(Collection<IResponder> students)
	{
		//each of the responders need some information
		for (IResponder responder : students)
		{
			String key;
			
			//add the responder to the studentResponses hashMap with the student's ID as the key.  
			//If there is no StudentID, use the responder ID as the key.
			if (((Responder) responder).getStudentId().length() == 0)
			{		
				int id = responder.getId();
				String name = responder.getFirstName() + " " + responder.getLastName();
				
				//if there is no name, set it to equal the responder ID
				if (name.trim().length() == 0)
				{
					// With no name, the responder ID is shown instead.
					name = "" + id;
				}
				StudentResponse studentResponse = new StudentResponse("" + id, name , "", "", null);
				studentResponse.setClickerId(responder.getClickerId());
				key = "" + id;
				studentResponses.put(key, studentResponse);
			}
			else
			{
				String studentID = ((Responder) responder).getStudentId();
				String name = responder.getFirstName() + " " + responder.getLastName();
				if(name.trim().length() == 0) {
					name = studentID;
				}
				StudentResponse studentResponse = new StudentResponse(studentID, name, "", "", null);
				studentResponse.setClickerId(responder.getClickerId());
				key = studentID;
				studentResponses.put(key, studentResponse);
			}
		}
	}

	/**
	 * Remove leading zeros for student identifiers. Purely numeric users id's should be numeric and non-numeric
	 * user ids should be alphanumeric.
	 * @param s the string
	 * @return String leading zeros are removed from purely numeric strings.
	 */
	private String removeLeadingZeros(String s)
	{
		if (s == null)
		{
			return "";
		}
		
		String ret = s;
		if (Pattern.compile("^\\d+$").matcher(s).matches())
		{
			// For example "007" becomes "7", and "000" becomes an empty string, which makes the
			// caller key by responder ID.
			ret = s.replaceAll("^0+", "");			
		}

		return ret;
	}
	
	/**
	 * Finds the existing student in the student responses hashMap and updates their response and time remaining information
	 * @param event
	 */
	protected void updateStudentResponse (ResponseEventFeedback event)
	{
		//check if the studentResponse hashMap contains the responder id or student id
		StudentResponse student = null;
		int id = event.getId();
		String studentID = this.removeLeadingZeros(event.getStudentId());
		// The responder ID key is tried before the student ID key.
		if (studentResponses.containsKey("" + id))
		{
			student = studentResponses.get("" + id);
			student.setResponse(event.getVote());
		}
		else if (studentResponses.containsKey(studentID))
		{
			student = studentResponses.get(studentID);
			student.setResponse(event.getVote());
		}
		else if (studentResponses.containsKey(event.getStudentId()))
		{
			student = studentResponses.get(event.getStudentId());
			student.setResponse(event.getVote());
		}
		else
		{
			IResponder r= new Responder();
			((Responder)r).setClickerId(event.getClickerId());
			((Responder)r).setId(id);
			((Responder)r).setStudentId(studentID);
			((Responder)r).setFirstName(event.getFirstName());
			((Responder)r).setLastName(event.getLastName());
			((Responder)r).setClickerMode(ClickerMode.UNKNOWN);

			// A responder not on the roster is added to the session roster. It is keyed by student
			// ID if there is one, otherwise by responder ID.
			MobiReportSessionManager.getInstance().addToRoster(r);
			if (studentID.length() > 0)
			{
				student = new StudentResponse(studentID, r.getFirstName() + " " + r.getLastName(), event.getVote(), "", null);
				studentResponses.put(studentID, student);
			}
			else
			{
				student = new StudentResponse("" + id, r.getFirstName() + " " + r.getLastName(), event.getVote(), "", null);
				studentResponses.put("" + id, student);				
			}
		}
		
		//update the response time and correctness
		student.setClickerId(event.getClickerId());
		// Stamps the time left when the response arrives; untimed questions get "".
		student.setTimeRemaining(getTimeRemaining());
		student.setCorrect(event.isCorrect());
	}
	
	/**
	 * Adds an empty category to the map for each possible answer of a multiple choice,
	 * true/false or yes/no question.
	 * @param map categories keyed by answer.
	 */
	private void addPossibleAnswersFromQuestion(HashMap<String, MCBarGraphData> map)
	{
		// We dont know the categories during the poll, so nothing should be done now.
		if (question.getType().isEssay() || 
			    question.getType().isShortAnswer() ||
			    question.getType().isNumeric() || 
			    question.getType().isNoVote()
			)
		{
			return;
		}
		
		if (question.getType().isTrueFalse() ||
			question.getType().isYesNo()
			)
		{
			if (question.getAnswerFormat().isNumeric())
			{
				// True/false and yes/no questions always get exactly two categories, "1" and "2"
				// or "A" and "B".
				map.put("1", new MCBarGraphData("1", 0, 0.0, null));
				map.put("2", new MCBarGraphData("2", 0, 0.0, null));
			}
			else
			{
				map.put("A", new MCBarGraphData("A", 0, 0.0, null));
				map.put("B", new MCBarGraphData("B", 0, 0.0, null));
			}
		}
		else
		{
			String numericChoices[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
			String alphaChoices[]   = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
			
			int customKeys = question.getCustomKeypadMask();
			int numChoices = question.getChoices().size();
		
			// for custom key pads, we need to dig down a little deeper
			if (customKeys > 0)
			{
				// Bit i selects choice i, so bit 0 is "1"/"A" and bit 9 is "0"/"J". For example a
				// mask of 0x0B gives A, B and D. Bits above 9 are ignored.
				int mask = 0x0001;
				for (int i=0; i<10; i++)
				{
					if ((customKeys & mask) == mask)
					{
						String key = question.getAnswerFormat().isNumeric() ? numericChoices[i] : alphaChoices[i];
						map.put(key, new MCBarGraphData(key, 0, 0.0, null));
					}
					mask = mask << 1;
				}
			}
			else // no custom keys
			{
				// Choices map in order onto the first numChoices labels.
				for (int i=0; i<numChoices; i++)
				{
					// Add letter categories for each possible answer.
					String key = question.getAnswerFormat().isNumeric() ? numericChoices[i] : alphaChoices[i];
					map.put(key, new MCBarGraphData(key, 0, 0.0, null));
				}
				} // no custom keys
		} // multiple choice
	}
	
	/**
	 * Determine which category each student response should go under, count the responses
	 * per category and compute the percentage of all responses for each category.
	 * @return list of categories, sorted.
	 */
	protected List<MCBarGraphData> getBarGraphData()
	{
		HashMap<String, MCBarGraphData> map = new HashMap<String, MCBarGraphData>();
		addPossibleAnswersFromQuestion(map);
		
		// Determine which category this student response should go under
		for (StudentResponse student : studentResponses.values())
		{
			String sResp = student.getResponse();
			if (sResp == null || sResp.length() == 0)
			{
				continue;
			}
			
			MCBarGraphData response;
			// A response with no matching category gets its own category, keyed by its raw text.
			String s = findCategory(map.keySet(), sResp);
			if (s != null)
			{
				response = map.get(s);
			}
			else
			{
				// Didn't find a category that matched, add it in.
				response = new MCBarGraphData(sResp, 0, 0, student.isCorrect());
				map.put(sResp, response);
			}
			
			// Found it,
			// increment number of responses
			response.setNumResponsesInCategory(response.getNumResponsesInCategory() + 1);
			// Used for coloring
			response.setCorrect(student.isCorrect());
		}
		
		// Compute the percentage for all object's.
		Collection<MCBarGraphData> col = map.values();
		List<MCBarGraphData> list = null;
		if (col instanceof List)
		{
			list = (List<MCBarGraphData>)col;
		}
		else
		{
			list = new ArrayList<MCBarGraphData>(col);
		}
		
		// The denominator counts only responses with non-null correctness, while the categories
		// count every non-empty response, so totals can exceed 100. For example 3 of 8 gives 37.5.
		if (getTotalStudentResponses() > 0)
		{
			for (MCBarGraphData data : list)
			{
				// New percent
				data.setPercentResponsesInCategory(new BigDecimal(100*((double)data.getNumResponsesInCategory()/getTotalStudentResponses())).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
							}
		}
		
		// Sort the list.
		Collections.sort(list);
		return list;
	}

	/**
	 * Tries to find the category which matches the passed in string.
	 * Answer series, short answer and essay questions match ignoring case; other
	 * questions match when both have the same length and consist of the same characters.
	 * @param categories Set<String>
	 * @param value String
	 * @return String category name or null if not found.
	 */
	private String findCategory(Collection<String> categories, String value)
	{
		boolean done = false;
		String s = null;
		if (categories != null)
		{
			for (Iterator<String> iterator = categories.iterator(); iterator.hasNext() && !done; )
			{
				s = iterator.next();
			
				if (question.getType().isAnswerSeries() ||
					question.getType().isShortAnswer() ||
					question.getType().isEssay())
				{
					if (s.equalsIgnoreCase(value))
					{
						done = true;
					}
				}
				else if(s.length() == value.length() && StringUtils.containsOnly(s, value) && StringUtils.containsOnly(value, s))
				{
					done = true;
				}
			}
		}
		// Returns null when nothing matches or when categories is null.
		return done ? s : null;
	}
}
