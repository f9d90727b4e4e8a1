package zalritia.dm.ui;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IFriendlyNameChangedListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model for storing and managing input devices.
 */
public class InputDeviceListModel implements IFriendlyNameChangedListener,
        IDeviceListener, ListModel, Serializable {
    protected EventListenerList listenerList = new EventListenerList();

    private final List<IDevice> devices;
    private final List<IPointerDevice> pointerDevices = Collections.synchronizedList(new ArrayList<IPointerDevice>());
    private static List<IDeviceListener> deviceListeners = new ArrayList<IDeviceListener>();

    private static InputDeviceListModel instance;

    private final static Logger logger = Logger
            .getLogger(InputDeviceListModel.class.getName());

    /**
     * Create a new instance of InputDeviceListModel.
     */
    public InputDeviceListModel(List<IDevice> devices) {
        // The constructor overwrites the static instance, so getInstance always returns the most
        // recently constructed model, or null before the first one.
        instance = this;
        this.devices = devices;
        setDeviceListener(devices);
        // Listeners are registered on every device in the list, including a workspace-connected
        // pointer device that populatePointerDeviceList then removes; removeElement detaches the
        // listener again.
        populatePointerDeviceList(devices);
        
        // The model registers itself with RFCommDeviceIO so friendly-name updates can be routed to
        // the matching USB RF device.
        RFCommDeviceIO.addFriendlyNameListener(this);
    }

    public static InputDeviceListModel getInstance() {
        return instance;
    }

    private void populatePointerDeviceList(List<IDevice> devices) {
        // drop a stored workspace-connected pointer device before collecting pointer devices
        checkForWorkspaceConnect(devices);
        for (IDevice device : devices) {
            if (device instanceof IPointerDevice) {
                this.pointerDevices.add((IPointerDevice) device);
            }
        }
    }


    /**
     * Removes the first pointer device connected through a workspace.
     */
    private void checkForWorkspaceConnect(List<IDevice> devices) {     
        // Only the first workspace-connected pointer device is removed, so a second one in the
        // same list stays. removeElement also saves the list, so the removal is persisted during
        // construction.
        for (IDevice device : devices) {
            if (device instanceof IPointerDevice) {
                if(((IPointerDevice)device).getConnectionType().isWorkspace()) {
                    removeElement(device);
                    break;
                }
            }
        }       
    }
    
    /**
     * Return the complete list of devices
     */
    public List<IDevice> getInputDeviceList() {
        // The backing list is returned directly, so callers that change or iterate it must
        // synchronize on it themselves.
        return this.devices;
    }

    /**
     * Return the complete list of pointer devices
     */
    public List<IPointerDevice> getPointerDeviceList() {
        return this.pointerDevices;
    }

    /**
     * Return the list of connected devices.
     */
    public List<IDevice> getConnectedDevices() {
        List<IDevice> connectedDevices = new ArrayList<IDevice>();
        synchronized(devices) {
            for (IDevice device : devices) {
                if (device.isConnected()) {
                    connectedDevices.add(device);
                }
            }
        }
        return connectedDevices;
    }

    /**
     * Fetchs the size of the model.
     */
    public int getSize() {
        synchronized(devices) {
            return devices.size();
        }
    }
    
    /**
     * @return the device at the specified index
     */
    public Object getElementAt(int index) {
        
    	// An out-of-range index yields null rather than an exception, so a list view that queries
    	// a stale index after a removal does not fail.
    	try {
    	    synchronized(devices) {
                return devices.get(index);
            }
        } catch (IndexOutOfBoundsException e){
            return null;
        }
    }

    /**
     * Fetch the iterator over the device list.
     * 
     * @return Iterator of IDevice objects.
     */
    public Iterator<IDevice> iterator() {
        synchronized(devices) {
            // Only the creation of the iterator is guarded. Iterating it afterwards is
            // unsynchronized, so the caller must hold the lock on the list while iterating.
            return devices.iterator();
        }
    }

    /**
     * Assure that the device listerner is set for all objects in the new list
     * 
     * @param newDevices
     */
    private void setDeviceListener(List<IDevice> newDevices) {
        for (IDevice device : newDevices) {
            device.addDeviceListener(this);
        }
    }
    
    /**
     * Attempt to create a new device for the given parameters and add it to the
     * list.     
     */
    public boolean addElement(ConnectionType connectionType, String deviceUrl) {

        boolean result = false;
        
        DeviceBuilder deviceBuilder = new DeviceBuilder();

        // If the builder cannot create a device for the connection type and URL, nothing is added
        // and false is returned.
        if (deviceBuilder.createDevice(connectionType, deviceUrl)) {
            result = addElement(deviceBuilder.getDevice());
        }

        return result;
    }

    /**
     * Add the given device to the list of devices being managed by the user.
     * Assuming the device does not already exist in the list.
     * 
     * @param newElement
     *            new element to add to list
     */
    public boolean addElement(IDevice newElement) {

        boolean result = false;

        // first, we need to check for duplicate device
        synchronized(devices) {
            boolean isDevice = true;
            // Duplicates are detected through IDevice.equals, so what counts as a duplicate
            // depends on that implementation, not on identity.
            for (IDevice device : devices) {
                if (device.equals(newElement)) {
                    isDevice = false;
                    break;
                }
            }
            
            /* add the new device */
            if (isDevice) {

                result = devices.add(newElement);
            }
        }
        
        if (result) {
            // Pads are locked or unlocked to match the lock-all-pads action before listeners see
            // the new entry.
            checkLock(newElement);
            // The size is read after the add, outside the lock. For example, one entry grown to
            // two gives index 2, one past the new last index 1.
            int index = devices.size();
            fireIntervalAdded(devices, index, index);

            // The model only receives state changes from a device after it has been added here. A
            // device rejected as a duplicate is never registered.
            newElement.addDeviceListener(this);
            
            
            logger.log(Level.INFO, "Starting input thread for added device on InputDeviceListModel: " + newElement.getDisplayName());
            
            if (newElement instanceof IPointerDevice) {
                IPointerDevice pointerDevice = (IPointerDevice) newElement;
                synchronized (pointerDevices) {
                    pointerDevices.add(pointerDevice);
                }
                // Only pointer devices get an input thread started here, after they have been
                // added to the pointer list.
                pointerDevice.startProcessInputThread();
            }
            
            checkLock(newElement);
            // The outcome is broadcast from the device's current connection state, so a device
            // added while disconnected reports CONNECT_FAILED.
            newElement.fireDeviceChanged(newElement.isConnected() ? 
                    DeviceStateChange.CONNECT_SUCCEEDED : 
                    DeviceStateChange.CONNECT_FAILED);
            
            // Save the device
            this.saveDevices();
            
        }

        return result;
    }

    /**
     * Remove the given device from list of devices being managed by the user.
     * 
     * @param device
     *            the device to remove from the list
     * @return true if device removed
     */
    public boolean removeElement(IDevice device) {

        boolean result = false;

        if (device != null) {
            // The listener is detached even when the device is not in the list and the method
            // returns false.
            device.removeDeviceListener(this);
            int index = -1;

            synchronized(devices) {
                
                logger.log(Level.INFO,"Attempting to remove device: " + device.getDisplayName() + " -- id: " + device.getDeviceId());
                    
                index = devices.indexOf(device);
                result = devices.remove(device);
            }
            
            if (result) {
                logger.log(Level.INFO,"Device removed: " + device.getDisplayName() + " -- id: " + device.getDeviceId());

                // The size after removal is only logged; the removal event reports the position
                // the device had in the list.
                int size = devices.size();

                if (device instanceof IPointerDevice) {
                    IPointerDevice pointerDevice = (IPointerDevice) device;
                    // The presenter flag is cleared so a removed pointer device can no longer be
                    // found as the presenter.
                    pointerDevice.setIsPresenter(false);
                    synchronized (pointerDevices) {
                        pointerDevices.remove(pointerDevice);
                    }
                    pointerDevice.stopProcessInputThread();
                }

                // Notify listeners that the device was removed
                fireDeviceChanged(device, DeviceStateChange.REMOVED);

                // Only the static device listeners are told first; list-data listeners hear about
                // the removal afterwards, possibly later on the event thread.
                fireIntervalRemoved(devices, index, index);

                // Save the device
                this.saveDevices();

                // This clears only the local parameter; the caller's reference is unaffected.
                device = null;
                
                logger.log(Level.INFO,"Device list size is: " + size);
            }
        }

        return result;
    }

    /** 
     * {@inheritDoc}
     * 
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(ListDataListener l) {
        listenerList.add(ListDataListener.class, l);
    }

    /** 
     * {@inheritDoc}
     * 
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }
    
    /**
     * Fetches the list data listeners for this list.
     * 
     * @return
     */
    public ListDataListener[] getListDataListeners() {
        return (ListDataListener[]) listenerList
                .getListeners(ListDataListener.class);
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type. The event is lazily created using the parameters passed
     * into the fire method.
     * 
     * {@link EventListenerList}
     */
    protected void fireContentsChanged(final Object source, final int index0, final int index1) {

        // List-data events are always delivered on the Swing event thread. A call from another
        // thread is re-posted there and returns at once, so delivery is asynchronous in that case.
        if ( !SwingUtilities.isEventDispatchThread() ) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireContentsChanged(source, index0, index1);
                }
            });
            return;
        }
        

        Object[] listeners = listenerList.getListenerList();

        ListDataEvent e = null;

        // The listener array stores pairs of class and listener, so the loop steps by two and
        // walks from the last pair to the first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
                }

                ((ListDataListener) listeners[i + 1]).contentsChanged(e);
            }
        }
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type. The event is lazily created using the parameters passed
     * into the fire method.
     * 
     * {@link EventListenerList}
     */
    protected void fireIntervalAdded(final Object source, final int index0, final int index1) {

        // Same hand-off to the event thread as fireContentsChanged; off-thread callers return
        // before the listeners run.
        if ( !SwingUtilities.isEventDispatchThread() ) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireIntervalAdded(source, index0, index1);
                }
            });
            return;
        }

        
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        ListDataEvent e = null;

        // Process the listeners last to first, notifying those that are
        // interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);
                }

                ((ListDataListener) listeners[i + 1]).intervalAdded(e);
            }
        }
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type. The event is lazily created using the parameters passed
     * into the fire method.
     * 
     * {@link EventListenerList}
     */
    protected void fireIntervalRemoved(final Object source, final int index0, final int index1) {

        // Same hand-off to the event thread as fireContentsChanged; off-thread callers return
        // before the listeners run.
        if ( !SwingUtilities.isEventDispatchThread() ) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireIntervalRemoved(source, index0, index1);
                }
            });
            return;
        }
        
        
        Object[] listeners = listenerList.getListenerList();

        ListDataEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListDataListener.class) {
                if (e == null) {
                    e = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1);
                }

                ((ListDataListener) listeners[i + 1]).intervalRemoved(e);
            }
        }
    }

    /**
     * Fetches the listeners of the given type registered with this list.
     * 
     * @param <T> the type of the returned array
     * @param listenerType the listener type
     * @return All of the listeners of the given type added or an empty array if no
     *         listeners have been added
     */
    public <T extends EventListener> T[] getListeners( java.lang.Class<T> listenerType ){
        return listenerList.getListeners(listenerType);
    }

    /**
     * Disconnect all the devices we are managing
     */
    public void disconnectAllDevices() {
        synchronized(devices) {        
            for (IDevice device : devices) {
                // Clearing connect-on-startup first makes this a lasting disconnect.
                // disconnectAllDevicesInCurrentState leaves that setting as it is.
                device.setConnectOnStartup(false);
                device.disconnect();
            }
        }
    }
    
    public void disconnectAllDevicesInCurrentState() {
        synchronized(devices) {
            for (IDevice device : devices) {
                device.disconnect();
            }                
        }
    }

    /**
     * Start the process input threads for all devices managed
     */
    public void startAllProcessInputThread() {
        synchronized(devices) {
            for (IDevice device : devices) {
                device.startProcessInputThread();
            }
        }
    }
    
    /**
     * Stop the process input threads for all devices managed
     */
    public void stopAllProcessInputThread() {
        synchronized(devices) {
            for (IDevice device : devices) {
                // Unlike startAllProcessInputThread, only pointer devices are stopped here.
                if (device instanceof IPointerDevice) {
                    device.stopProcessInputThread();
                }
            }
        }
    }

    /**
     * Fetch the device associated with the given DeviceId.
     * Null if no match.
     */
    public IDevice getInputDevice(int deviceId) {
        synchronized(devices) {
            for (IDevice device : devices) {
                if (device.getDeviceId() == deviceId) {
                    return device;
                }
            }
        }
        return null;
    }
    
    public IPointerDevice getPointerDevice(int deviceId) {
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.getDeviceId() == deviceId) {
                    return device;
                }
            }
        }
         return null;
    }

    public IPointerDevice getPointerDevice(String serialNumber) {
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                    return device;
                }
            }
        }
        return null;
    }

    public IPointerDevice getConnectedPresenterDevice() {
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if(device.isConnected() && device.isPresenter()) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Fetch the input device for the given deviceUrl.
     * 
     * Device Urls tend to be unique, and 'should' resolve to one device. If the
     * need arises to resolve to a single device other attributes may
     * need to be considered.
     * 
     * May return null if the Url can not be found
     */
    public IDevice getInputDevice(String device) {
        IDevice retDevice = null;
        synchronized(devices) {
            for (IDevice nextDevice : devices) {
                // This is a substring match, so a short argument can match a longer URL. The first
                // match in list order wins. Devices without a URL are skipped.
                if ((nextDevice.getDeviceUrl() != null) && nextDevice.getDeviceUrl().contains(device)) {
                    retDevice = nextDevice;
                    break;
                }
            }
        }    
        return retDevice;
    }

    /**
     * Determine if we have defined the device given by '<code>dev</code>'
     * 
     * @param dev
     *            the device we looking for
     * @return boolean. true if the device is defined, and false otherwise
     */
    public boolean hasDevice(IDevice dev) {
        synchronized(devices) {        
            return devices.contains(dev);
        }
    }

    /**
     * Determine if we have defined the device given by '<code>url</code>'.
     * 
     * @param url
     *            the device we are looking for
     * @return boolean. true if the device is defined, and false otherwise
     */
    public boolean hasDevice(final String url) {
        boolean retVal = false;
        synchronized(devices) {        
            for (IDevice nextDevice : devices) {
                if ((nextDevice.getDeviceUrl() != null) && nextDevice.getDeviceUrl().contains(url)) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Fetch a list of serial ports being used by the user defined devices.
     * List is empty if no serial ports being used.
     */
    public List<String> getUsedSerialPorts() {
        List<String> ports = new ArrayList<String>();
        synchronized(devices) {
            for (IDevice device : devices) {
                // The stored device URL stands in for the port name of connected serial and
                // ResponseIO devices.
                if ((device.getConnection().getConnectionType().isSerial() ||
                        device.getConnection().getConnectionType().isResponseIO()) && device.isConnected()) {
                    ports.add(device.getDeviceUrl());
                }
            }
        }
        return ports;
    }

    /**
     * {@inheritDoc}
     * 
     * @see zalritia.dm.IDeviceListener#handleDeviceStateChanged(IDevice, DeviceStateChange)
     */
    public void handleDeviceStateChanged(IDevice device, DeviceStateChange stateChange) {
        
        // Every listed state is passed on to listeners. Any constant not listed returns early and
        // is not forwarded at all.
        switch (stateChange) {
            case CONNECTING:
            case DISCONNECTING:
            case NO_CONNECTION_CHANGE:
            case PRESENTER_CHANGED:
            case REMOVED:
            case CONNECT_FAILED:
            case DISCONNECTED:
                break;
            case CONNECT_SUCCEEDED:                
                logger.warning(String.format("FIRMWARE: Device Type(%S) Device URL(%S) Revision(%s)", 
                        device.getDeviceType(), 
                        device.getDeviceUrl(), 
                        device.getFirmware()));
                
                // also log the firmware of the RF hub the device is connected through
                try {
                    // Failures while looking up the hub are swallowed so that logging can never
                    // stop the state change from being forwarded.
                    if ((device instanceof InputDevice) && (device.getConnectionType() == ConnectionType.RF)) {
                        RFCommHub hub = DeviceDiscoveryService.getInstance().findRfHubFromConnectedDevice(device);
                        
                        if(hub != null){
                            logger.warning(String.format("FIRMWARE: Device Type(%S) Device URL(%S) Revision(%s)", 
                                hub.getDeviceType(), 
                                hub.getDeviceUrl(), 
                                hub.getInputDevice().getFirmware() ));
                        }
                    }
                } catch (Exception ignoreException){
                    // we intentionally swallow all exceptions here...
                }
    
                break;
            default:
                return;
        }
        
        if (devices != null) {
            synchronized(devices) {
                // indexOf returns -1 when the device is not in the list, and that -1 is then
                // passed as both event indices.
                fireContentsChanged(devices, devices.indexOf(device), devices.indexOf(device));
            }
        }

        fireDeviceChanged(device, stateChange);
    }

    /**
     * {@inheritDoc}
     * 
     * @see zalritia.dm.IDeviceListener#activeDevice(IDevice, TabletTransducer)
     */
    public void activeDevice(IDevice device, TabletTransducer activeId) {
        fireActiveDevice(device, activeId);
    }

    /**
     * Adds an IDeviceListener. The listener will be informed of changes in
     * device status.
     * 
     * @param listener
     *            The IDeviceListener to add.
     */
    public synchronized static void addDeviceListener(IDeviceListener listener) {
        // Listeners are unique by equals, so adding one twice is a no-op.
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    /**
     * Removes an IDeviceListener.
     * 
     * @param listener
     *            The IDeviceListener to remove.
     */
    public synchronized static void removeDeviceListener(IDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type.
     * 
     * @param stateChange
     */
    public static synchronized void fireDeviceChanged(IDevice device, DeviceStateChange stateChange) {
        
        // This runs while holding the class lock. A listener that adds or removes listeners from
        // another thread blocks until it finishes, and one that does so on this same thread
        // changes the list during iteration.
        for (IDeviceListener listener : deviceListeners) {
            listener.handleDeviceStateChanged(device, stateChange);
        }
    }

    /**
     * Notify all listeners that have registered interest for notification on
     * this event type. Listeners that fail are removed.
     * 
     * @param device
     * @param id
     */
    public static synchronized void fireActiveDevice(IDevice device, TabletTransducer id) {
        List<IDeviceListener> badListeners = null;

        for (IDeviceListener listener : deviceListeners) {
            try {
                listener.activeDevice(device, id);
            } catch (Exception e) {
                logger.log(Level.WARNING,
                        "An activeDevice listener experienced an error, but we will continue running", e);
                if (badListeners == null) {
                    badListeners = new ArrayList<IDeviceListener>();
                }
                // Failed listeners are collected first and removed only after the loop, because
                // removing them during the for-each would throw ConcurrentModificationException.
                badListeners.add(listener);
            }
        }

        if (badListeners != null) {
            for (IDeviceListener badListener : badListeners) {
                deviceListeners.remove(badListener);
            }
        }
    }

    /**
     * Check to see if the state of LockAllPads action is LOCK ALL<br>
     * If so, then the state of this device should be set to 'lock'.<br>
     * @param dev
     */
    private void checkLock(IDevice dev){
        
        // pads follow the state of the lock-all-pads action
        try {
            if(dev.getDeviceType().isPad()) {
                // Any failure, such as the form's action not existing yet, is logged and ignored
                // so the device can still be added.
                dev.setLock(DeviceManagerForm.lockAllPadsAction.isLockAllPads());   
            }
        } catch (Exception ex){
            logger.info("Failed to check 'LockAllPads'. This is expected at startup.");
        }
    }

    /**
     * Fetch the connected SRS devices.
     */
    public List<ISrsDevice> getSRSDevices() {
        List<ISrsDevice> srsDevices = new ArrayList<ISrsDevice>();
        synchronized(devices) {
            for (IDevice device : devices) {
                if (device instanceof ISrsDevice && device.isConnected()) {
                    srsDevices.add((ISrsDevice) device);
                }
            }
        }
        return srsDevices;
    }
    
    /**
     * Fetch the connected pointer devices whose type is report enabled.
     */
    public List<IPointerDevice> getReportEnabledDevices() {
        List<IPointerDevice> reportDevices = new ArrayList<IPointerDevice>();
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.isConnected() && device.getDeviceType().isReportEnabled()) {
                    reportDevices.add(device);
                }
            }
        }
        return reportDevices;
    }

    /**
     * Fetch the connected pointer devices whose type is MU session enabled.
     */
    public List<IPointerDevice> getConnectedMUSessionEnabledDevices() {

        List<IPointerDevice> muSessionDevices = new ArrayList<IPointerDevice>();

        synchronized(pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.isConnected() && device.getDeviceType().isMUSessionEnabled()) {
                    muSessionDevices.add(device);
                }
            }
        }        
        return muSessionDevices;
    }

    /**
     * Convenience method: true if a Mobi Teacher device is connected.
     */
    public boolean hasMobiTeacher() {
        boolean hasMobiTeach = false;
        synchronized(devices) {
            for (IDevice dev : devices) {
                if (dev.getDeviceType().isMobiTeacher() && dev.isConnected()) {
                    hasMobiTeach = true;
                    break;
                }
            }
        }
        return hasMobiTeach;
    }

    /**
     * Fetch the first connected pointer device of the given type.
     */
    public IPointerDevice getFirstPointerDevice(DeviceType type) {
        IPointerDevice device = null;
        synchronized (pointerDevices) {
            for (IPointerDevice nextDevice : pointerDevices) {
                if (nextDevice.getDeviceType().equals(type) && nextDevice.isConnected()) {
                    device = nextDevice;
                    break;
                }
            }
        }
        return device;
    }

    /**
     * Save the device model
     */
    public void saveDevices() {
        
        synchronized(devices) {
            DeviceDMSerializer serializer = new DeviceDMSerializer(this.devices);

            // Serialization runs under the lock on the device list, so the list cannot change
            // while it is being written.
            serializer.serialize(DeviceDMSerializer.getDefaultFile());
        }
        
    }

    public IPointerDevice getUSBRFSupportedDevice(int deviceAddress) {
        IPointerDevice ret = null;
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.isConnected() && device.getDeviceIO() instanceof USBRFCommDeviceIO) {
                    if (((USBRFCommDeviceIO) device.getDeviceIO()).getDeviceAddress() == deviceAddress &&
                            ((USBRFCommDeviceIO) device.getDeviceIO()).isConfigured()) {
                        ret = device;
                        break;
                    }
                }
            }
        }
        return ret;
    }
    
    
    public void friendlyNameChanged(long deviceAddress, String deviceName) {
        // The address is narrowed to int, so only its low 32 bits take part in the match.
        IDevice usbRFSupportedDevice = this.getUSBRFSupportedDevice((int)deviceAddress);
        if (usbRFSupportedDevice != null) {
            logger.config(String.format("Friendly name changed for Device: %S", Integer.toHexString((int)deviceAddress) ));
            usbRFSupportedDevice.setDisplayName(deviceName);
        }        
    }

    public IPointerDevice getConnectedPresenterDevice(DeviceType type) {
        IPointerDevice presenterDevice = null;
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                // There is no break, so when several devices match, the last one in list order is
                // returned.
                if ( device.isConnected() && device.isPresenter() && 
                     device.getDeviceType().equals(type)) {
                    presenterDevice = device;
                }
            }
        }
        return presenterDevice;
    }
    
    public List<IPointerDevice> getConnectedDevices(DeviceType deviceType) {
        
        List<IPointerDevice> connectedDevicesList = new ArrayList<IPointerDevice>();
        
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if ( device.isConnected() && device.getDeviceType().equals(deviceType)) {
                    connectedDevicesList.add(device);
                }
            }
        }
        
        return connectedDevicesList;
    }

    /**
     * @return true if presenter is set
     */
    public boolean isPresenterSet() {
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                if (device.isPresenter()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Presenter candidates are tried in a fixed priority: workspace table first, then Mobi Touch,
     * then Mobi. Within each group the first connected, unlocked device is chosen.
     */
    public boolean assignPresenterIfNotSet() {
        boolean result = false;
        // The presenter check and the assignment are separate locked sections, so two concurrent
        // callers can both assign a presenter.
        if (!isPresenterSet()) {
            IPointerDevice assignedDevice = null;
            
            synchronized (pointerDevices) {
                for (IPointerDevice device : pointerDevices) {
                    if (device.getDeviceType().isWorkspaceTable() &&
                        device.isConnected() && !device.isLocked()) {
                        assignedDevice = device;
                        break;
                    }
                }
            }
            
            if (assignedDevice != null) {
                assignedDevice.setIsPresenter(true);
                result = true;
            }
            else {
                synchronized (pointerDevices) {
                    for (IPointerDevice device : pointerDevices) {
                        if (device.getDeviceType().isMobiTouch() &&
                            device.isConnected() && !device.isLocked()) {
                            assignedDevice = device;
                            break;
                        }
                    }
                }

                if (assignedDevice != null) {
                    assignedDevice.setIsPresenter(true);
                    result = true;
                }
                else {
                    synchronized (pointerDevices) {
                        for (IPointerDevice device : pointerDevices) {
                            if (device.getDeviceType().isMobi() &&
                                device.isConnected() && !device.isLocked()) {
                                assignedDevice = device;
                                break;
                            }
                        }
                    }

                    if (assignedDevice != null) {
                        assignedDevice.setIsPresenter(true);
                        result = true;
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Tell all pointer devices to ignore or accept input. When input is
     * accepted again, connected Mobi Touch devices are asked for their status.
     * 
     * @param ignoreAllInput
     */
    public void ignoreAllDeviceInput(boolean ignoreAllInput) {
        synchronized (pointerDevices) {
            for (IPointerDevice device : pointerDevices) {
                device.setIgnoreInput(ignoreAllInput);
                if (device.getDeviceType().isMobiTouch() && device.getConnection().isConnected()) {
                    // The status query is sent only when input is being re-enabled, and only to
                    // connected Mobi Touch devices.
                    if ( !ignoreAllInput ){
                        device.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandMessage());
                    }
                }
            }
        }
    }

}
