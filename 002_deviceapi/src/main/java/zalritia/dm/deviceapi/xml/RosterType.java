/*
 * Two roster kinds. toString returns the display description rather than the constant name, and
 * isK12 and isHE test which constant this is.
 */
package zalritia.dm.deviceapi.xml;

public enum RosterType
{
   K12("K12"),
   HE("Higher Education");

   private String description = "";

   private RosterType(String description)
   {
      this.description = description;
   }

   public String toString()
   {
      return description;
   }

   public boolean isK12()
   {
      return equals(K12);
   }

   public boolean isHE()
   {
      return equals(HE);
   }
}
