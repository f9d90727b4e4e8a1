package zalritia.dm.devices;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Types the keys from the devices' virtual keyboards, in order, on a worker thread of its own.
 */
public class VirtualKeyBoardManager implements Runnable
{
    private static final Logger logger = Logger.getLogger(VirtualKeyBoardManager.class.getName());
    private static final VirtualKeyBoardManager instance = new VirtualKeyBoardManager();

    private final BlockingQueue<VirtualKey> keys = new LinkedBlockingQueue<VirtualKey>();
    private Thread worker;

    private VirtualKeyBoardManager()
    {
    }

    public static VirtualKeyBoardManager getInstance()
    {
        return instance;
    }

    /**
     * Starts the worker if it is not running, dropping keys not typed yet.
     */
    public synchronized void initVKManager()
    {
        // Clears even when the worker is already running, dropping queued keys.
        keys.clear();
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this, "Virtual Keyboard");
            // A daemon, so a running worker does not keep the JVM alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    public synchronized void add(VirtualKey key)
    {
        // Starts the worker on the first key or after release; while it runs, queued keys are
        // kept.
        if (worker == null || !worker.isAlive())
            initVKManager();
        keys.offer(key);
    }

    /**
     * Stops the worker; keys not typed yet are dropped.
     */
    public synchronized void release()
    {
        if (worker != null) {
            // The interrupt ends take() in run, so no further keys are typed.
            worker.interrupt();
            worker = null;
        }
        keys.clear();
    }

    public void run()
    {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks until a key arrives; keys are typed one at a time in queue order.
                VirtualKeyFactory.generateVirtualKeyEvent(keys.take());
            }
        } catch (InterruptedException e) {
            logger.config("Virtual keyboard worker stopped");
        }
    }
}
