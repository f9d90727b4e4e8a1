package zalritia.dm.connections;

import zalritia.dm.IPointerDevice;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks what each Mobi shows (page, favorites page, language), keyed by the device's serial
 * number, which for a hub-connected Mobi is its RF address.
 */
public class MobiViewService {
	private static final MobiViewService INSTANCE = new MobiViewService();

	private final Map<String, Integer> pages = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> favoritesPages = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Locale> locales = new ConcurrentHashMap<String, Locale>();
	/**
	 * Copy-on-write, so listeners may add or remove themselves while being notified without
	 * breaking the loop.
	 */
	private final List<IMobiViewListener<IPointerDevice>> listeners = new CopyOnWriteArrayList<IMobiViewListener<IPointerDevice>>();

	public static MobiViewService getInstance() {
		return INSTANCE;
	}

	public void addMobiViewListeners(IMobiViewListener<IPointerDevice> listener) {
		listeners.add(listener);
	}

	public void removeMobiViewListeners(IMobiViewListener<IPointerDevice> listener) {
		listeners.remove(listener);
	}

	public void setPage(IPointerDevice device, int page) {
		Integer old = pages.put(device.getSerialNumber(), page);
		// Listeners hear of the first page a device reports and of each change, not of repeats.
		if (old == null || old != page) {
			for (IMobiViewListener<IPointerDevice> listener : listeners) {
				listener.pageChanged(device, page);
			}
		}
	}

	/** 0 while the device has not reported a page. */
	public int getPage(String serialNumber) {
		Integer page = pages.get(serialNumber);
		return page == null ? 0 : page;
	}

	public int getPage(IPointerDevice device) {
		return getPage(device.getSerialNumber());
	}

	public void setFavoritesPage(IPointerDevice device, int page) {
		// No listeners are told here, so a favorites page switch is not reported.
		favoritesPages.put(device.getSerialNumber(), page);
	}

	/** The favorites page shown (1 or 2); 1 until another is set. */
	public int getFavoritesPage(IPointerDevice device) {
		Integer page = favoritesPages.get(device.getSerialNumber());
		return page == null ? 1 : page;
	}

	public void setLocale(IPointerDevice device, Locale locale) {
		Locale old = locales.put(device.getSerialNumber(), locale);
		// locale must not be null. The first report fires too, because old is null then.
		if (!locale.equals(old)) {
			for (IMobiViewListener<IPointerDevice> listener : listeners) {
				listener.localeChanged(device, locale);
			}
		}
	}

	/** The language the device reported, or the default locale before it reports one. */
	public Locale getLocale(IPointerDevice device) {
		// A null device or serial number falls back to the default locale instead of failing.
		Locale locale = device == null || device.getSerialNumber() == null ? null : locales.get(device.getSerialNumber());
		return locale == null ? Locale.getDefault() : locale;
	}
}
