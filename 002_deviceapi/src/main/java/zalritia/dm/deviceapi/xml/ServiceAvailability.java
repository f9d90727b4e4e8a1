/*
 * Holds one availability flag, which is false until setIsAvailable is called.
 */
package zalritia.dm.deviceapi.xml;

public class ServiceAvailability implements IServiceAvailability
{
   private boolean isAvailable;

   public boolean isAvailable()
   {
      return isAvailable;  
   }

   public void setIsAvailable(boolean isAvailable)
   {
      this.isAvailable = isAvailable;
   }
}
