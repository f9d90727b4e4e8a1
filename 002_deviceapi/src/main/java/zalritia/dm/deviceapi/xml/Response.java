/*
 * Keypad response record mapped to a Response XML element through Simple attributes, extending
 * KeypadData for the pad serial and pad id. Besides getters and setters, convertVote turns the
 * single-character vote into a choice number, or into a navigation or scan code in manual-advance
 * mode. equals and hashCode identify a response by pad serial, pad id, vote and question number.
 */
package zalritia.dm.deviceapi.xml;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Response", strict = false)
public class Response extends KeypadData implements IResponse, Serializable
{
   /**
    * Codes returned by convertVote, all above 10 so they never clash with choice numbers 1 to 10;
    * 99 marks a vote that is not recognised.
    */
   private static final int OUT_OF_RANGE = 99;
   private static final int NEXT = 23;
   private static final int PREV = 24;
   private static final int STOP_SCAN = 21;
   private static final int START_SCAN = 22;

   @Attribute(required = false)
   private byte mode = 0;

   @Attribute(required = false)
   private int qNum = 0;

   @Attribute(required = false)
   private String vote = "";

   @Attribute(required = false)
   private int voteNum = -1;

   @Attribute(required = false)
   private int transmissionsRemain = 0;

   @Attribute(required = false)
   private LevelType confidence = LevelType.MEDIUM;

   /**
    * The XML attribute names differ from the field names here and below: version, manual and scan.
    */
   @Attribute(name = "version", required = false)
   private int testVersion;

   /**
    * This field has no annotation, so Simple neither writes nor reads it, and it is false after
    * deserialization.
    */
   private boolean homework = false;

   @Attribute(name= "manual", required = false)
   private boolean manualAdvance = false;

   @Attribute(name= "scan", required = false)
   private boolean scanEnabled = false;

   public byte getMode()
   {
      return mode;
   }

   public void setMode(byte mode)
   {
      this.mode = mode;
   }

   public int getQuestionNumber()
   {
      return qNum;
   }

   public void setQuestionNumber(int qNum)
   {
      this.qNum = qNum;
   }

   public String getVote()
   {
      return vote;
   }

   public void setVote(String vote)
   {
      this.vote = vote;
   }

   public int getVoteNum()
   {
      return voteNum;
   }

   public void setVoteNum(int voteNum)
   {
      this.voteNum = voteNum;
   }

   public LevelType getConfidence()
   {
      return confidence;
   }

   public void setConfidence(LevelType confidence)
   {
      this.confidence = confidence;
   }

   public void setTestVersion(int number)
   {
      this.testVersion = number;
   }

   public int getTestVersion()
   {
      return testVersion;
   }

   public void setHomework(boolean isHomework)
   {
      homework = isHomework;
   }

   public boolean isHomework()
   {
      return homework;
   }

   public void setTransmissionsRemain(int number)
   {
      transmissionsRemain = number;
   }

   public int getTransmissionsRemain()
   {
      return transmissionsRemain;
   }

   public boolean isManualAdvance()
   {
      return manualAdvance;
   }

   public void setManualAdvance(boolean manualAdvance)
   {
      this.manualAdvance = manualAdvance;
   }

   public boolean isScanEnabled()
   {
      return scanEnabled;
   }

   public void setScanEnabled(boolean scanEnabled)
   {
      this.scanEnabled = scanEnabled;
   }

   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("\r\nRESPONSE\r\n");
      sb.append(super.toString());
      sb.append("Mode: ").append(mode).append("\r\n");
      sb.append("Address: ").append(super.getPadID()).append("\r\n");
      sb.append("Question Number: ").append(qNum).append("\r\n");
      sb.append("Test Version: ").append(testVersion).append("\r\n");
      sb.append("Vote: ").append(vote).append("\r\n");
      sb.append("Vote Number: ").append(voteNum).append("\r\n");
      sb.append("Remaining Transmissions: ").append(transmissionsRemain).
         append("\r\n");
      sb.append("Confidence: ").append(confidence).append("\r\n");
      sb.append("Homework: ").append(homework).append("\r\n");
      return sb.toString();
   }

   /**
    * vote must be non-null because trim is called on it directly. An empty or multi-character vote
    * after trimming returns 99; for example, " B " trims to "B" and gives 2.
    */
   public int convertVote()
   {
      int retNum = OUT_OF_RANGE;

      String compString = vote.trim();
      if (compString.length() == 1)
      {
         char ch = compString.charAt(0);
         // Uppercase 'A' to 'J' map to 1 to 10, so 'C' gives 'C'-'A'+1 = 3. Lowercase letters do
         // not match and fall through to 99.
         if (ch >= 'A' && ch < 'K')
         {
            retNum = (ch - 'A') + 1;
         }
         else if (ch >= '1' && ch <= '9')
         {
            // Digits '1' to '9' map to their own value and '0' maps to 10, so digit keys share the
            // 1 to 10 range with letter keys; both '0' and 'J' give 10.
            retNum = (ch - '1') + 1;
         }
         else if (ch == '0')
         {
            retNum = 10;
         }
         
         // Manual advance overrides the letter mapping already made: 'G' gives 24 instead of 7,
         // 'H' gives 23 instead of 8, and 'F' gives 22 with scanning enabled or 21 without,
         // instead of 6.
         if (manualAdvance)
         {
            if (ch == 'G')
            {
               retNum = PREV;
            }
            else if (ch == 'H')
            {
               retNum = NEXT;
            }
            if (ch == 'F')
            {
               if (scanEnabled)
               {
                  retNum = START_SCAN;
               }
               else
               {
                  retNum = STOP_SCAN;
               }
            }
         }
      }
      return retNum;
   }

   public int hashCode()
   {
      int result = 0;
      result = result * 31 + qNum;
      result = result * 31 + (vote != null ? vote.hashCode() : 0);
      // Each step multiplies by 31 and adds one of the four values that equals compares, so the
      // order of these lines changes the result.
      result = result * 31 + (padSerNum != null ? padSerNum.hashCode() : 0);
      result = result * 31 + this.getPadID();
      return result;
   }

   public boolean equals(Object obj)
   {
      boolean retVal = false;
      if (obj != null)
      {
         if (this == obj)
         {
            retVal = true;
         }
         else if (obj instanceof IResponse)
         {
            IResponse response = (IResponse)obj;
            // padSerNum and vote must be non-null here, since their equals is called directly. Any
            // IResponse implementation can compare equal; mode, confidence and version are
            // ignored.
            retVal = padSerNum.equals(response.getClickerId()) &&
               (this.getPadID() == response.getPadID()) &&
               vote.equals(response.getVote()) && qNum == response.getQuestionNumber();
         }
      }
      return retVal;
   }
}
