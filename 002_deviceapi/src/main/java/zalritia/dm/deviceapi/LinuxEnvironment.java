/*
 * Runs system commands (chown, chmod, mkdir -p, ls) through Runtime.exec and reads the SUDO_USER
 * environment variable. The instance methods build a fixed argument array and pass it to
 * executeProcess. executeProcess reports success only when the process exits with code 0.
 * getMACLinuxCDCACMPorts instead runs a bash command line and collects device paths from its
 * output. No state is kept between calls.
 */
package zalritia.dm.deviceapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinuxEnvironment {

    /**
     * DeviceManagerState uses this folder for its state file on Linux.
     */
    public static final String DM_PROPERTY_FILE_PATH = "/var/opt/zalriTia/DeviceManager/";
    private static final Logger logger = Logger.getLogger(LinuxEnvironment.class.getName());

    /**
     * Returns null when the process was not started through sudo.
     */
    public String getSudoUser () {
        String sudoUser = System.getenv("SUDO_USER");
        return sudoUser;
    }

    /**
     * For SUDO_USER "alice" this gives "/home/alice/"; for "root" it gives this JVM's user.home
     * plus a separator; it returns null when SUDO_USER is unset.
     */
    public String getSudoUserHome(){
        String sudoUserHome = null;
        if(this.getSudoUser() != null){
            if(this.getSudoUser().equals("root")){
                sudoUserHome = System.getProperty("user.home") + File.separator;
            }else{
                sudoUserHome = File.separator + "home" + File.separator + this.getSudoUser()  + File.separator;
            }
        }

        return sudoUserHome;
    }

    public boolean isSudoUser () {
        boolean success = false;
        if (this.getSudoUser() != null) {
            success = true;
        }

        return success;
    }

    /**
     * Returns false for an empty argument or a path that does not exist. chmod ug+rwx runs only if
     * chown succeeded, and the result is true only if both exit with 0.
     */
    public boolean changeDirectoryOwner (String userNameAndGroup, String path) {
        boolean success = false;
            /*
             * This is what we want:
             * chown -R <user:group> <path>
             */

        String [] chownCommandArgs = new String[] {"chown", "-R", userNameAndGroup, path};
        String [] chmodCommandArgs = new String[] {"chmod", "-R", "ug+rwx", path};

        if ((userNameAndGroup.equals("")) || (path.equals(""))) {
            logger.log(Level.WARNING, "changeDirectoryOwner(): Method arguments cannot be null.");
        } else if (new File(path).exists()) {
            success = executeProcess (chownCommandArgs);
            if (success) {
                success = executeProcess (chmodCommandArgs);
                }
            }
        return success;

    }

    /**
     * An empty or null argument throws IllegalArgumentException; a path that does not exist
     * returns false without running chmod.
     */
    public boolean changeDirectoryPermissions(String path, String octValue) {
        boolean success = false;

        if ((path == null) || (path.equals("")))
            throw new IllegalArgumentException("changeDirectoryPermissions(): Argument for rootDirectory cannot be null.");
        else if ((octValue == null) || (octValue.equals("")))
            throw new IllegalArgumentException("changeDirectoryPermissions(): Argument for octalPermissions cannot be null.");
        else {
            // apply the permissions recursively
            String [] command = new String[] {"chmod", "-R", octValue, path};
            if (new File(path).exists())
                success = executeProcess(command);
            }
        return success;
    }

    /**
     * Returns false without running anything when the directory already exists. A null directory
     * makes getAbsolutePath throw, which the catch logs as a warning.
     */
    public boolean makeDirs(File directory) {
        boolean success = false;
        try {
            String [] command = new String [] {"mkdir", "-p", directory.getAbsolutePath()};
            if (!directory.exists())
                success = executeProcess(command);
        } catch (Exception e){
            if (directory==null) logger.log(Level.WARNING, "makeDirs(): Method arguments cannot be null.");
            else logger.log(Level.WARNING, "error in mkdirs: {0}", e.getMessage());
        }
        return success;
    }

    public void printEnvironment(){
      StringBuilder sBuilder = new StringBuilder();
      Map<String, String> env = System.getenv();
      for (Object key : env.keySet()) {
           sBuilder.append( key + " = " + env.get(key) + "\n" );
      }
      String envString = sBuilder.toString();

      logger.info("printEnvironment(): Native Environment Key=Value \n" + envString);

    }

    /**
     * The argument array is executed directly, with no shell, so no glob or variable expansion
     * happens. An IOException, such as a missing program, or an interruption prints a stack trace
     * and returns false.
     */
    private boolean executeProcess (String [] command) {
        boolean success = false;
        if (command == null) {
            // just skip it and die gracefully
             logger.log(Level.WARNING, "executeProcess(): Cannot execute a null command.");
        } else {
                try {
                    Runtime rt = Runtime.getRuntime();

                Process proc = rt.exec(command);
                ArrayList  errors = new ArrayList();

               InputStream errorsIs = proc.getErrorStream();
               InputStreamReader errorsIsr = new InputStreamReader(errorsIs);
               BufferedReader errorsBr = new BufferedReader(errorsIsr);

                // see if there's anything on the error stream
               String lineWe;
               // Reading blocks until the process closes its error stream; only the first error
               // line is logged.
               while((lineWe=errorsBr.readLine())!=null){
                     errors.add(lineWe);
                }

                if(!errors.isEmpty()){
                     logger.log(Level.WARNING, "executeProcess(): Command execution failed: " + errors.get(0));
                }

                proc.waitFor();
                errorsBr.close();

                // Only exit code 0 counts as success; error output alone does not make the result
                // false.
                if (proc.exitValue() == 0) success = true;

                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                     e2.printStackTrace();
                    }
            }
        return success;
    }

    /**
    * <p>getMACLinuxCDCACMPorts()</p>
    * Returns an ArrayList of ports. For Mac and Linux OS device detection.
    * @return ArrayList<String>
    *
    */
    public static ArrayList<String> getMACLinuxCDCACMPorts () {
         // bash expands the globs. "2>/dev/null" discards the errors ls prints for patterns that
         // match nothing, so the error loop below normally reads no lines.
         String[] cmd = {"/bin/bash","-c","ls -1 /dev/ttyACM* /dev/ttyUSB* /dev/cu.* 2>/dev/null"};
         ArrayList portList = new ArrayList();
         try{
             Runtime rt = Runtime.getRuntime();
             Process proc = rt.exec(cmd);
             // After the process ends, each output line is one device path, for example
             // "/dev/ttyACM0".
             proc.waitFor();

             InputStream isrIn = proc.getInputStream();
             InputStreamReader charIsrIn = new InputStreamReader( isrIn );
             BufferedReader brIn = new BufferedReader( charIsrIn );
             String lineWe;
             while((lineWe=brIn.readLine())!=null){
                 portList.add(lineWe);
             }
             logger.info("getLinuxCDCACMPorts(): Linux CDC_ACM Ports: " + portList.toString());
             brIn.close();


             InputStream isrErr = proc.getErrorStream();
             InputStreamReader charIsrErr = new InputStreamReader(isrErr);
             BufferedReader brErr = new BufferedReader(charIsrErr);
             ArrayList errors = new ArrayList();
             String lineErr;
             while((lineErr=brErr.readLine())!=null){
                 errors.add(lineErr);
             }
             for (Object error: errors) {
                 logger.warning("getLinuxCDCACMPorts(): Error Item: " + error);
             }
             brErr.close();

         }catch(Exception e){
                 logger.log(Level.SEVERE, "getLinuxCDCACMPorts(): ", e);
         }

         // The list is empty when nothing matched or the command failed, and may hold only the
         // lines read before an exception.
         return portList;
    }

}
