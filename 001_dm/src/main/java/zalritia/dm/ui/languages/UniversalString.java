package zalritia.dm.ui.languages;

/*
 * Names that are not translated and stay the same in every locale.
 */
public enum UniversalString {
    
    /**
     * These strings are not translated, so they are the same in every locale.
     */
    DEVICE_MANAGER_NAME("Device Manager"), //$NON-NLS-1$
    
    CPS_NAME("CPS"), //$NON-NLS-1$
    
    RESPONSE_NAME("Response"), //$NON-NLS-1$

    FLOW_NAME("Flow"), //$NON-NLS-1$

    WORKSPACE_NAME("Workspace"), //$NON-NLS-1$
    
    WHITEBOARD_NAME("Whiteboard Mode"); //$NON-NLS-1$
        
    private final String name;
    private UniversalString(String s) {
        name = s;
    }
    
    /**
     * toString returns the display text, so callers can concatenate the constant directly.
     */
    public String toString() {
        return name;
    }
}
