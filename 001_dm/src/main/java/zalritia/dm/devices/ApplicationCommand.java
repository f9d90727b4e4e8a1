/*
 * Defines application-launching commands as public static anonymous subclasses. Each one names
 * itself with a localized action string and, when executed, launches the path that
 * ApplicationProperties holds under a fixed key. getCommands finds these instances by reflection
 * and keeps only those whose action string is a key of the application map. Adding a launcher
 * therefore means adding one more public static field of this type. Every execute returns true
 * without checking whether the launch worked.
 */
package zalritia.dm.devices;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.IDevice;
import zalritia.dm.ui.ApplicationLauncher;
import zalritia.dm.ui.languages.UniversalString;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;

import org.simpleframework.xml.Attribute;

public class ApplicationCommand extends DeviceCommandAdapter
{
    /**
     * Shared by every instance; the anonymous subclasses read their launch paths from it when they
     * execute, not when they are constructed.
     */
    private static ApplicationProperties applicationProperties = ApplicationProperties.getApplicationProperties();

    /**
     * Read from an optional XML attribute through the Simple framework; when the attribute is
     * absent, the default of true stays.
     */
    @Attribute(name = "supported", required = false)
    private boolean commandSupported = true;

    @Override
    public boolean isCommandSupported()
    {
        return commandSupported;
    }

    public ApplicationCommand()
    {
        super();
    }

    @Override
    public String getShortDescription()
    {
        return "";
    }

    public static final ApplicationCommand cpsCommand = new ApplicationCommand() {
        @Override
        public String getActionString()
        {
            return UniversalString.CPS_NAME.toString();
        }
        @Override
        public boolean execute(IDevice device) {
            System.out.println("cpsCommand: open application");
            ApplicationLauncher.openApplication(applicationProperties.getValue("CPS"));
            return true;
        }
    };
    
    public static final ApplicationCommand responseCommand = new ApplicationCommand() {
        @Override
        public String getActionString()
        {
            return UniversalString.RESPONSE_NAME.toString();
        }
        @Override
        public boolean execute(IDevice device) {
            System.out.println("responseCommand: open application");
            ApplicationLauncher.openApplication(applicationProperties.getValue("Response"));
            return true;
        }
    };
    
    public static final ApplicationCommand flowCommand = new ApplicationCommand() {
        @Override
        public String getActionString()
        {
            return UniversalString.FLOW_NAME.toString();
        }
        @Override
        public boolean execute(IDevice device) {
            System.out.println("flowCommand: open application");
            ApplicationLauncher.openApplication(applicationProperties.getValue("Flow"));
            return true;
        }
    };

    public static final ApplicationCommand workspaceCommand = new ApplicationCommand() {
        @Override
        public String getActionString()
        {
            return UniversalString.WORKSPACE_NAME.toString();
        }
        @Override
        public boolean execute(IDevice device) 
        {
            System.out.println("workspaceCommand: open application");
            // Unlike the other commands, the lookup key here is the localized action string
            // itself, so the property key has to match that text.
            ApplicationLauncher.openApplication(applicationProperties.getValue(getActionString()));
            return true;
        }
    };
    
    public static final ApplicationCommand whiteboardModeCommand = new ApplicationCommand() {
        @Override
        public String getActionString()
        {
            return UniversalString.WHITEBOARD_NAME.toString();
        }
        @Override
        public boolean execute(IDevice device) {

            String value = applicationProperties.getValue("Whiteboard Mode");
            ApplicationLauncher.openApplication(value);
            System.out.println("Whiteboard Command: " + value);
            return true;
        }
    };

    public static Vector<IDeviceCommand> getCommands() {
        // Only the key set of this map is used, to decide which commands are offered.
        Map applications = applicationProperties.getApplicationMap(false);
        Vector<IDeviceCommand> commands = new Vector<IDeviceCommand>();
        // getFields returns only public fields, so a command stored in a non-public field is never
        // listed.
        for (Field field : ApplicationCommand.class.getFields()) {
            try {
                // Static fields are read with a null receiver; fields whose value is not a command
                // fail the instanceof test and are skipped.
                Object value = field.get(null);
                if(value instanceof ApplicationCommand && applications.containsKey(((ApplicationCommand)value).getActionString())) {
                    commands.add((ApplicationCommand)field.get(value));
                }
            } catch (Exception e) {
                // A field that cannot be read is reported and skipped, so one bad field does not
                // empty the whole result.
                e.printStackTrace();
            }
        }
        return commands;
    }
}
