package root;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimatedSplash;
import unnamed.MainScreen;
import unnamed.MessageScreen;
import unnamed.RaycastScreen;
import unnamed.ResourcePool;
import unnamed.Settings;
import unnamed.Storage;
import unnamed.TrigMath;

/**
 * The MIDlet that the emulator starts: it loads the resources, registers the screens with the
 * game's Display and runs it.
 */
public final class PetMIDlet extends MIDlet
{
	public static String version = "1.0";

	public static Integer menuMusicId = null;
	public static Integer gameMusicId = null;

	/**
	 * The pool that startApp loaded the resources into.
	 */
	public static short poolId = -1;

	private static PetMIDlet instance = null;

	private unnamed.Display display = null;
	private String loadingError = null;

	protected void startApp()
	{
		// The platform calls startApp again to resume after pauseApp. Only the first call builds
		// the game; later calls just unpause it.
		if( this.display != null )
		{
			this.display.setPaused( false );
			return;
		}

		// vibrate reaches the device Display through this field and does nothing before it is set.
		instance = this;
		new TrigMath();
		// The saved Options flags are loaded before any screen is built.
		Storage.load();

		this.display = new unnamed.Display();
		// The error screen is registered before loading, so a failed load still has a screen to
		// show.
		MessageScreen errorScreen = new MessageScreen( "ErrorAppState", this.display );
		this.display.registerState( errorScreen );

		ResourcePool pool = ResourcePool.getInstance();
		// loadingError and poolId are read right after this call, so loading must report through
		// onResourcesLoadingProgress before the call returns.
		pool.loadResources( this, "/resources.txt", (short)5 );

		if( this.loadingError != null )
		{
			errorScreen.setData( this.loadingError );
			this.display.changeState( "ErrorAppState" );
		}
		else
		{
			menuMusicId = (Integer)pool.getResource( "MUSIC_MENU", poolId );
			gameMusicId = (Integer)pool.getResource( "MUSIC_GAME", poolId );

			Image[] frames = { (Image)pool.getResource( "SPLASH_0", poolId ), (Image)pool.getResource( "SPLASH_1", poolId ) };
			this.display.registerState( new AnimatedSplash( "Splash", this.display, frames, new int[] { 0x000000, 0x000000 }, new int[] { 1500, 1500 }, "MainMenu", false ) );
			this.display.registerState( new MainScreen( "MainMenu", this.display, this ) );
			this.display.registerState( new RaycastScreen( "Game", this.display, this ) );
			this.display.changeState( "Splash" );
		}

		// The canvas is made current on both paths, so the error screen is shown too.
		javax.microedition.lcdui.Display.getDisplay( this ).setCurrent( this.display );
		this.display.start();
	}

	protected void pauseApp()
	{
		if( this.display != null )
		{
			this.display.setPaused( true );
		}
	}

	/**
	 * Display.stop waits for the game loop, whose flushGraphics waits for the event thread that
	 * delivers keys, so the loop is stopped from a thread of its own.
	 */
	public void destroyApp( boolean unconditional )
	{
		new Thread( new Runnable()
		{
			public void run()
			{
				if( display != null )
				{
					display.stop();
				}
				// This runs only after the game loop has stopped.
				notifyDestroyed();
			}
		} ).start();
	}

	public static void vibrate( int ms )
	{
		if( Settings.vibrationOn && instance != null )
		{
			javax.microedition.lcdui.Display.getDisplay( instance ).vibrate( ms );
		}
	}

	/**
	 * A percent of -1 reports a failed load with its message.
	 */
	public void onResourcesLoadingProgress( short poolId, short percent, String error )
	{
		if( percent == -1 )
		{
			this.loadingError = error;
		}
		else if( percent == 100 )
		{
			// Only a complete load publishes the pool. Until then poolId stays -1, and other
			// percentages are ignored.
			PetMIDlet.poolId = poolId;
		}
	}

	/**
	 * The resource list uses no types beyond ResourcePool's own.
	 */
	public Object loadUnknownResource( short poolId, String name, String type, String file, String params )
	{
		return null;
	}
}
