/*
 * Starts the MIDlet in the emulator and checks what happens around startup: the splash screen
 * gives way to the main menu, trig tables and music are ready, pausing stops frame counting until
 * startApp resumes it, and a resource list that names a missing image leaves an error naming it in
 * the MIDlet's loadingError field.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception
	{
		start();
		assertEquals( "Splash", firstScreen );
		waitFor( "the main menu", () -> screen().name.equals( "MainMenu" ) );
		// tan(45) being 1024 shows the trig tables are filled once the app has started.
		assertEquals( 1024, TrigMath.tan( 45 ) );
		assertNotNull( root.PetMIDlet.menuMusicId );
	}

	@Test
	public void pauseStopsTheGameLoopAndALaterStartResumesIt() throws Exception
	{
		start();
		MIDletAccess midletAccess = MIDletBridge.getMIDletAccess( midlet );
		midletAccess.pauseApp();
		// The first sleep lets any frame already under way finish, so the count read next stays
		// the same during the 300 ms that follow.
		sleep( 100 );
		long frames = display.frameCount;
		sleep( 300 );
		assertEquals( frames, display.frameCount );
		midletAccess.startApp();
		waitFor( "the next frame", () -> display.frameCount > frames );
		assertSame( display, access.getCurrent() );
	}

	@Test
	public void aFailedLoadReportsWhichResource() throws Exception
	{
		start();
		// This list names an image that does not exist, so loading fails and the MIDlet records an
		// error that names it.
		ResourcePool.getInstance().loadResources( midlet, "/broken-resources.txt", (short)5 );
		String error = (String)field( midlet, "loadingError" );
		assertTrue( error, error.indexOf( "NO_SUCH_IMAGE" ) >= 0 );
	}
}
