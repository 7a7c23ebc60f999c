package unnamed;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import root.PetMIDlet;

/**
 * Runs the game in MicroEmulator, headless and in this JVM, and plays it through the emulator's
 * key path.
 */
final class Emulator
{
	/**
	 * These are MicroEmulator's codes for the game and soft keys. Digit keys use their character
	 * codes, such as 55 for '7'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static PetMIDlet midlet;
	static DisplayAccess access;
	static Display display;
	static String firstScreen;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * There is one emulator and one MIDlet per JVM, shared by all tests; later calls return at
	 * once.
	 */
	static synchronized void start()
	{
		if( midlet != null )
		{
			return;
		}
		// The system class loader makes the MIDlet's classes the test's own, so the casts to
		// PetMIDlet and Display hold.
		Headless.main( new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "root.PetMIDlet" } );
		midlet = (PetMIDlet)MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
		try
		{
			// startApp makes the canvas current only at its end.
			waitFor( "the game's canvas", () -> access.getCurrent() instanceof Display );
		}
		catch( Exception e )
		{
			throw new RuntimeException( e );
		}
		display = (Display)access.getCurrent();
		try
		{
			firstScreen = screen().name;
		}
		catch( Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	static void press( int keyCode )
	{
		access.keyPressed( keyCode );
		// The key is held for 100 ms so that a frame runs while it is down.
		sleep( 100 );
		access.keyReleased( keyCode );
		// menus move focus at most once per holdDelay (300 ms)
		sleep( 350 );
	}

	static BaseScreen screen() throws Exception
	{
		// The tests read private fields by name (currentState, currentMenu, states, finished), so
		// renaming one breaks them.
		return (BaseScreen)field( display, "currentState" );
	}

	static Object field( Object owner, String name ) throws Exception
	{
		// The lookup walks up through the superclasses, since the field may be declared in one of
		// them.
		Class type = owner.getClass();
		while( true )
		{
			try
			{
				Field f = type.getDeclaredField( name );
				f.setAccessible( true );
				return f.get( owner );
			}
			catch( NoSuchFieldException e )
			{
				type = type.getSuperclass();
				if( type == null )
				{
					throw e;
				}
			}
		}
	}

	static Menu menu() throws Exception
	{
		return (Menu)field( screen(), "currentMenu" );
	}

	static Menu menu( String name ) throws Exception
	{
		return (Menu)field( screen(), name );
	}

	static String text( Menu menu, int item )
	{
		return menu.getControl( item ).text.toString();
	}

	/**
	 * Moves the highlight down, then up, to the item with this text and selects it.
	 */
	static void choose( String label ) throws Exception
	{
		// This makes at most 16 presses, 8 down and then 8 up, checking the highlighted item
		// before each press.
		for( int i = 0; i < 16; ++i )
		{
			if( text( menu(), menu().focusedId ).equals( label ) )
			{
				press( FIRE );
				return;
			}
			press( i < 8 ? DOWN : UP );
		}
		throw new AssertionError( "no item " + label );
	}

	/**
	 * Whether the menus show the MainScreen menu of this field name.
	 */
	static boolean showing( String menuName ) throws Exception
	{
		BaseScreen current = screen();
		// currentMenu is null between menus. The check compares it by identity with the named
		// field.
		return current instanceof MainScreen && field( current, "currentMenu" ) != null && field( current, "currentMenu" ) == field( current, menuName );
	}

	/**
	 * Returns to the main menu from any menu or the game.
	 */
	static void toMainMenu() throws Exception
	{
		start();
		waitFor( "the menus", () -> screen() instanceof RaycastScreen || screen() instanceof MainScreen && menu() != null );
		// At most five presses are made; a screen that never reaches the main menu fails in the
		// wait below.
		for( int i = 0; i < 5 && !showing( "mainMenu" ); ++i )
		{
			press( RIGHT_SOFT );
		}
		waitFor( "the main menu", () -> showing( "mainMenu" ) );
	}

	static RaycastScreen game() throws Exception
	{
		// Reading from the registered states means this works while another screen is current.
		return (RaycastScreen)( (java.util.Hashtable)field( display, "states" ) ).get( "Game" );
	}

	/**
	 * Waits until the game screen has run a frame, so that its level is built.
	 */
	static RaycastScreen inGame() throws Exception
	{
		waitFor( "the game", () -> screen() instanceof RaycastScreen );
		waitFrames( 2 );
		return game();
	}

	static void waitFrames( int frames ) throws Exception
	{
		long end = display.frameCount + frames;
		// frameCount must exceed start + frames, so frames + 1 frames pass. For example,
		// waitFrames(2) waits for 3.
		waitFor( frames + " frames", () -> display.frameCount > end );
	}

	static void waitFor( String what, Condition condition ) throws Exception
	{
		// This polls every 20 ms for up to 10 s, then fails the test.
		long end = System.currentTimeMillis() + 10000;
		while( !condition.holds() )
		{
			if( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "timed out waiting for " + what );
			}
			sleep( 20 );
		}
	}

	static void sleep( int ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch( InterruptedException e )
		{
			throw new RuntimeException( e );
		}
	}
}
