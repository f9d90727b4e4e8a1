/*
 * Drives the native mouse through a java.awt.Robot: cursor moves send the inherited x and y, and
 * each button call becomes a Robot press or release with that button's mask. The Robot is static,
 * so all instances share the most recently created one, and it is rebuilt on construction and on
 * every updateScreenBounds call. Only button 1 records whether it is held, so a double click can
 * release a held press first. reportState does nothing here.
 */
package zalritia.dm;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements CursorController by driving the native mouse through a java.awt.Robot.
 */
public class NativeHost extends CursorController
{
	private static final Logger logger = Logger.getLogger(NativeHost.class.getName());
	/**
	 * Shared by every instance and replaced whenever any instance runs robotSetup.
	 */
	private static Robot robot;
	/**
	 * Set by mouseButton1Down, cleared by mouseButton1Up and read by mouseButton1DoubleClick.
	 */
	private boolean button1Down = false;

	private void robotSetup()
	{
		try
		{
			robot = new Robot();
			// Zero auto delay means Robot adds no pause after each generated event.
			robot.setAutoDelay(0);
		}
		catch (AWTException e)
		{
			logger.log(Level.SEVERE, "Robot is not available", e);
			// Rethrown unchecked, so the constructor or updateScreenBounds fails instead of
			// leaving robot unset.
			throw new RuntimeException("The current system configuration does not allow access to the native mouse: " + e.getMessage());
		}
		catch (SecurityException e)
		{
			logger.log(Level.SEVERE, "Robot is not available", e);
			throw new RuntimeException("Device Manager does not have permission to access the native mouse: " + e.getMessage());

		}
	}

	public NativeHost()
	{
		robotSetup();
	}

	@Override
	public void updateScreenBounds() 
	{
		robotSetup();
		super.updateScreenBounds();
	}

	@Override
	public void mouseMove()
	{
		// x and y are fields inherited from CursorController.
		robot.mouseMove(x, y);
	}

	@Override
	public void mouseButton1Down()
	{
		button1Down = true;
		robot.mousePress(InputEvent.BUTTON1_MASK);
	}

	@Override
	public void mouseButton1Up()
	{
		button1Down = false;
		robot.mouseRelease(InputEvent.BUTTON1_MASK);
	}

	@Override
	public void mouseButton1DoubleClick()
	{
		// Releases a held press first so both clicks start from button up.
		if (button1Down)
			mouseButton1Up();

		try
		{
			robot.mousePress(InputEvent.BUTTON1_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_MASK);
			// The gap between the two clicks is the only pause, since auto delay is zero.
			robot.delay(5);
			robot.mousePress(InputEvent.BUTTON1_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_MASK);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Mouse Button 1 double click failed", e);
		}
	}

	@Override
	public void mouseButton2Down()
	{
		robot.mousePress(InputEvent.BUTTON2_MASK);
	}

	@Override
	public void mouseButton2Up()
	{
		robot.mouseRelease(InputEvent.BUTTON2_MASK);

	}

	@Override
	public void mouseButton3Down()
	{
		robot.mousePress(InputEvent.BUTTON3_MASK);
	}

	@Override
	public void mouseButton3Up()
	{
		robot.mouseRelease(InputEvent.BUTTON3_MASK);
	}

	protected void reportState(int x, int y, long timestamp) {
		// does nothing
		
	}
}
