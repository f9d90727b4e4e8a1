package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.MobiViewService;
import zalritia.dm.connections.RFCommHIDMessageFactory;

import java.util.Map;

/**
 * Shows a Mobi touch's favorites: page 1 has the favorites 201 to 208, page 2 those from 209, on
 * the page's buttons 201 to 208. A button without a favorite is disabled.
 */
public class MobiTouchFavoritePageManager
{
    /**
     * The device page the favorites buttons are on.
     */
    private static final int FAVORITES_PAGE = 4;
    private static final int FIRST_BUTTON = 201;
    private static final int BUTTONS = 8;
    private static final MobiTouchFavoritePageManager instance = new MobiTouchFavoritePageManager();

    private MobiTouchFavoritePageManager()
    {
    }

    public static MobiTouchFavoritePageManager getInstance()
    {
        return instance;
    }

    public void showPage(IPointerDevice device, int page)
    {
        // The page is recorded first, as initializeFavoritesPage reads it back to pick the
        // favorites.
        MobiViewService.getInstance().setFavoritesPage(device, page);
        initializeFavoritesPage(device);
    }

    /**
     * Sends the names of the favorites of the page the device shows.
     */
    public void initializeFavoritesPage(IPointerDevice device)
    {
        // Page 2 shifts lookups by 8, so button 203 shows favorite 211; any other page number
        // shows favorites 201 to 208.
        int offset = MobiViewService.getInstance().getFavoritesPage(device) == 2 ? BUTTONS : 0;
        Map<Integer, IDeviceCommand> commands = device.getCommandMap().getCommandMap();
        for (int button = FIRST_BUTTON; button < FIRST_BUTTON + BUTTONS; button++) {
            IDeviceCommand command = commands.get(button + offset);
            // A missing command or a null description gives an empty name, which disables the
            // button.
            String name = command == null || command.getShortDescription() == null ? "" : command.getShortDescription();
            MobiTouchMessageProcessor.sendStringMessageToDevice(device, FAVORITES_PAGE, button, name);
            // Each button gets its name first, then its enabled or disabled state.
            MobiTouchMessageProcessor.sendMessageToDevice(device, name.length() == 0
                    ? RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(FAVORITES_PAGE, button)
                    : RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(FAVORITES_PAGE, button));
        }
    }
}
