/*
 * Select Exit from the main menu, then wait for the game loop to set finished and for the emulator
 * to drop this MIDlet.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheGameLoopAndTheMidlet() throws Exception
	{
		toMainMenu();
		choose( "Exit" );
		waitFor( "the game loop's end", () -> (Boolean)field( display, "finished" ) );
		waitFor( "the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet );
	}
}
