package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that Display runs under its name. Display calls setData when it switches to the
 * screen, leave when it switches away, and prepareFrame, update and paint once per frame; key
 * events go to the current screen.
 */
public abstract class BaseScreen
{
	/**
	 * Milliseconds a flash lasts.
	 */
	public static int flashTime = 100;

	/**
	 * Display registers the screen under this name, and changeState takes it.
	 */
	public String name;

	/**
	 * Bit 1 flashes flashColor when the screen is entered, bit 2 when it is left.
	 */
	public byte flashFlags;
	public int flashColor;

	protected Display display;

	public BaseScreen( String name, Display display )
	{
		// No flash on entering or leaving.
		this( name, display, (byte)0, 0 );
	}

	public BaseScreen( String name, Display display, byte flashFlags, int flashColor )
	{
		this.name = name;
		this.display = display;
		this.flashFlags = flashFlags;
		this.flashColor = flashColor;
	}

	/**
	 * Returning false without requesting another state sends Display to ErrorAppState.
	 */
	public boolean setData( Object data )
	{
		return true;
	}

	public void leave()
	{
	}

	public void prepareFrame()
	{
	}

	public void update( int time )
	{
	}

	public abstract void paint( Graphics g );

	public void keyPressed( int keyCode )
	{
	}

	public void keyReleased( int keyCode )
	{
	}

	public void keyRepeated( int keyCode )
	{
	}

	/**
	 * This pauses the whole Display, not only this screen.
	 */
	public void setPaused( boolean paused )
	{
		this.display.setPaused( paused );
	}
}
