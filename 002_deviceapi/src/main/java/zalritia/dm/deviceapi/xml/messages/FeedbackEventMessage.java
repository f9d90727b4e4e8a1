/*
 * Holds a question number and a list of response feedbacks as a Simple XML feedback-event element.
 * The number is an optional attribute, and the feedbacks are inlined as repeated elements.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.ResponseEventFeedback;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root (name = "feedback-event", strict = false)
public class FeedbackEventMessage extends ClientMessage{
    @Attribute (required = false)
    private int questionNumber;

    @ElementList (name = "feedbacks", required = false, inline = true)
    private List<ResponseEventFeedback> feedbacks = new ArrayList<ResponseEventFeedback>();

    // Used by Simple when reading XML; with the attribute or list absent, the fields keep 0 and an
    // empty list.
    private FeedbackEventMessage(){

    }

    public FeedbackEventMessage(int quesionNumber, List<ResponseEventFeedback> feedbacks){
        this.questionNumber = quesionNumber;
        // Copies each entry into the message's own list; a null argument throws
        // NullPointerException here.
        for(ResponseEventFeedback r: feedbacks) {
            this.feedbacks.add(r);
        }
    }

    public int getQuestionNumber(){
        return questionNumber;
    }
    
    // Returns the internal list itself, so caller edits change the message.
    public List<ResponseEventFeedback> getFeedbacks(){
        return feedbacks;
    }

}
