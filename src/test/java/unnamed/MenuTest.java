/*
 * Drives the game's menus through the emulator by pressing keys or choosing items by label, then
 * checks the focused item, the item labels and texts, and the static game and settings fields that
 * the menus change. The setup puts each test on the main menu with no level reached, because those
 * fields are static and would otherwise carry over from one test to the next. The last four tests
 * build menus directly with Menu.create and call onKeyPressed themselves, to check multi-tap text
 * entry, address checking and how label text is placed and wrapped.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void mainMenu() throws Exception
	{
		// The level fields are cleared after returning to the main menu, so every test starts with
		// Continue disabled and Play at level 0.
		toMainMenu();
		MainScreen.maxLevel = 0;
		MainScreen.currentLevel = 0;
	}

	@Test
	public void mainMenuListsSevenItemsAndUpDownMoveTheHighlight() throws Exception
	{
		Menu main = menu();
		String[] labels = { "Start", "Play", "Mode", "Options", "Help", "Info", "Exit" };
		for( int i = 0; i < labels.length; ++i )
		{
			assertEquals( labels[ i ], text( main, i ) );
		}
		// Start's enabled flag must equal MainScreen.gameStarted, whatever that value is at this
		// point.
		assertEquals( "Start is enabled once a game is started", MainScreen.gameStarted, main.getControl( 0 ).enabled );

		// Focus may be on any item when the test begins, so UP is pressed until item 0 is focused
		// before the moves are checked.
		while( main.focusedId != 0 )
		{
			press( UP );
		}
		press( DOWN );
		assertEquals( 1, main.focusedId );
		// A state of 1 marks the highlighted item and 0 an item that is not highlighted.
		assertEquals( 1, main.getControl( 1 ).state );
		assertEquals( 0, main.getControl( 0 ).state );
		// From item 1, the first UP goes to item 0 and the second wraps to item 6, the last of the
		// seven.
		press( UP );
		press( UP );
		assertEquals( "Up from the first item wraps to the last", 6, main.focusedId );
	}

	@Test
	public void optionsToggleTheirFlagsAndLabelsAndTheStartReadsThemBack() throws Exception
	{
		choose( "Options" );
		Menu options = menu();
		assertSame( menu( "optionsMenu" ), options );

		// Labels show each option's current state, so choosing "Sound off" turns sound on.
		choose( "Sound off" );
		assertTrue( Settings.soundOn );
		choose( "Music off" );
		assertTrue( Settings.musicOn );
		assertFalse( "music and sound exclude each other", Settings.soundOn );
		// Turning music on switched sound off again, so its label reads "Sound off" once more.
		assertEquals( "Sound off", text( options, 0 ) );
		assertEquals( "Music on", text( options, 3 ) );
		choose( "Vibration off" );
		choose( "Hints off" );
		assertEquals( "Vibration on", text( options, 1 ) );
		assertEquals( "Hints on", text( options, 2 ) );

		// The three flags are cleared only in memory, so they can come back true only if the
		// earlier choices were stored and Storage.load reads them.
		Settings.musicOn = Settings.vibrationOn = Settings.hintsOn = false;
		Storage.load();
		assertTrue( Settings.musicOn && Settings.vibrationOn && Settings.hintsOn && !Settings.soundOn );

		press( RIGHT_SOFT );
		assertSame( menu( "mainMenu" ), menu() );
	}

	@Test
	public void helpInfoAndCreditsShowTheirTextsAndScroll() throws Exception
	{
		choose( "Help" );
		TextItem help = menu().getControl( 0 );
		assertSame( Messages.helpText, help.text );
		// The help needs more lines than the box shows, which is what lets it scroll at all.
		assertTrue( "the help is longer than its box", help.lineCount > help.visibleLines );
		press( DOWN );
		assertEquals( 1, help.scrollOffset );
		press( UP );
		press( UP );
		// The second UP comes when the box is already at its top and must leave the offset at 0.
		waitFor( "the scroll box to stop at its top", () -> help.scrollOffset == 0 );
		// Pressing DOWN once for every line goes past the end, and the offset stops at lineCount -
		// visibleLines; for example, 12 lines in a 5-line box stop at offset 7.
		for( int i = 0; i < help.lineCount; ++i )
		{
			press( DOWN );
		}
		assertEquals( "scrolling stops at the last page", help.lineCount - help.visibleLines, help.scrollOffset );
		press( RIGHT_SOFT );

		choose( "Info" );
		String info = text( menu(), 0 );
		// The build text has to follow "b.1.0" and a newline, and that pair must not start the
		// info text.
		assertTrue( info, info.indexOf( "b.1.0\n" + Messages.buildInfo ) > 0 );
		press( RIGHT_SOFT );

		// With no level reached, Play opens the credits screen.
		choose( "Play" );
		assertSame( "Play before the last level shows the credits", Messages.creditsTitle, menu().getControl( 0 ).text );
		press( RIGHT_SOFT );
		assertSame( menu( "mainMenu" ), menu() );
	}

	@Test
	public void modeLeadsToTheLevelMenuWhoseStepsStayWithinTheReachedLevels() throws Exception
	{
		choose( "Mode" );
		assertFalse( "Continue is disabled before a level is reached", menu().getControl( 0 ).enabled );
		// Continue is disabled, so choosing it leaves the mode menu showing.
		choose( "Continue" );
		assertSame( menu( "modeMenu" ), menu() );
		choose( "Back" );
		Menu levels = menu();
		assertSame( menu( "levelMenu" ), levels );
		assertSame( Messages.levelTitle0, levels.getControl( 0 ).text );
		// With maxLevel 0, going to the next level and then back ends at level 0.
		choose( "Next level" );
		choose( "Previous level" );
		assertEquals( 0, MainScreen.currentLevel );

		MainScreen.maxLevel = 2;
		press( RIGHT_SOFT );
		assertTrue( menu().getControl( 0 ).enabled );
		// Once maxLevel is 2, Continue jumps straight to level 2 and the level menu title changes
		// with it.
		choose( "Continue" );
		assertEquals( 2, MainScreen.currentLevel );
		assertSame( Messages.levelTitle2, levels.getControl( 0 ).text );
		// The next level is capped at maxLevel, so the level stays at 2.
		choose( "Next level" );
		assertEquals( 2, MainScreen.currentLevel );
		choose( "Previous level" );
		// Three steps down from 2 end at 0, so the last step cannot go below level 0.
		press( FIRE );
		press( FIRE );
		assertEquals( 0, MainScreen.currentLevel );
		assertSame( Messages.levelTitle0, levels.getControl( 0 ).text );
	}

	@Test
	public void resetClearsTheProgress() throws Exception
	{
		MainScreen.maxLevel = 3;
		MainScreen.currentLevel = 2;
		choose( "Mode" );
		// With progress recorded, the same Mode then Back path shows the reset prompt before the
		// level menu.
		choose( "Back" );
		assertSame( Messages.resetTitle, menu().getControl( 0 ).text );
		press( FIRE );
		assertEquals( 0, MainScreen.maxLevel );
		assertEquals( 0, MainScreen.currentLevel );
		assertSame( menu( "levelMenu" ), menu() );
	}

	@Test
	public void detailShowsTheBriefingAndSelectStartsTheLevel() throws Exception
	{
		choose( "Mode" );
		choose( "Back" );
		choose( "Detail" );
		assertSame( Messages.levelText0, menu().getControl( 0 ).text );
		press( FIRE );
		inGame();
		// Detail followed by FIRE must start level 0 with three sprites and must not request a
		// display reset.
		assertEquals( "level 0 has two rockets and a waypoint", 3, game().sprites.length );
		assertFalse( display.resetRequested );
	}

	@Test
	public void textFieldsTakeMultiTapKeysAndCommitOnlyAValidAddress() throws Exception
	{
		int[] rows = { 0, 0 };
		Menu menu = Menu.create( 2, rows, rows, 240, 320, (byte)0, (byte)0 );
		TextItem name = menu.getControl( menu.addItem( 7, 0, 0, 0, null, new StringBuffer( "Name" ) ) );
		name.secondText = new StringBuffer();
		name.editState = 10;
		menu.editing = true;
		// Key code 50 is the MIDP code for the 2 key. The RIGHT move between the two presses ends
		// the first character, so the second press adds a new one instead of cycling the first.
		menu.onKeyPressed( 50 );
		menu.onKeyPressed( RIGHT );
		menu.onKeyPressed( 50 );
		assertEquals( "a key after a cursor move starts a new character", "AA", name.secondText.toString() );

		menu.focusedId = menu.addItem( 9, 1, 1, 0, null, new StringBuffer( "Email" ) );
		TextItem email = menu.getControl( menu.focusedId );
		email.isEmail = true;
		email.editState = 10;
		email.savedText = new StringBuffer();
		email.secondText = new StringBuffer( "a??b" );
		// The first address is refused, so editing stays on and editState keeps the value 10 it
		// was given.
		menu.onKeyPressed( FIRE );
		assertTrue( "an address with two ats stays in editing", menu.editing );
		assertEquals( 10, email.editState );
		// This address is accepted, so FIRE ends editing and moves editState to 20.
		email.secondText = new StringBuffer( "a?b.c" );
		menu.onKeyPressed( FIRE );
		assertFalse( menu.editing );
		assertEquals( "a valid address is committed", 20, email.editState );
	}

	@Test
	public void rightAnchoredCentredTextIsPlacedByTheWidthOfOneOfItsLines() throws Exception
	{
		int[] rows = { 0 };
		Menu menu = Menu.create( 1, rows, rows, 240, 320, (byte)0, (byte)0 );
		TextItem field = menu.getControl( menu.addItem( 7, 0, 0, 0, null, new StringBuffer( "abcdefgh" ) ) );
		field.anchorFlags = 8;
		field.alignFlags = 2;
		field.width = 100;
		field.lineCount = 2;
		field.state = 0;
		field.secondText = new StringBuffer( "abcd" );
		FontRenderer fonts = FontRenderer.getInstance();
		field.layout( 0, 0, fonts );
		// The field is 100 wide, so layout shifts drawX left from baseX by 50 and then by half of
		// measureWidth(4), the value used for the four-character text.
		assertEquals( field.baseX - 50 - ( fonts.measureWidth( 4 ) >> 1 ), field.drawX );
		field.paint( javax.microedition.lcdui.Image.createImage( 240, 320 ).getGraphics(), fonts );
		// After paint, textX uses half of measureWidth(2) instead, plus 2, because the text is
		// placed by the width of one of its two lines.
		assertEquals( 2 + field.baseX - 50 - ( fonts.measureWidth( 2 ) >> 1 ), field.textX );
	}

	@Test
	public void aLabelWrapsToItsBoxOrKeepsOneLineWhenItCannot() throws Exception
	{
		int[] rows = { 0, -1 };
		Menu menu = Menu.create( rows, rows, 240, 320, (byte)1, (byte)0, 1 );
		StringBuffer text = new StringBuffer( "aaa bbb ccc\nlongerthanaline" );
		TextItem label = menu.getControl( menu.addLabel( 80, 40, -1, 0, 0, 10, 10, text, 0 ) );
		// The space lets "aaa bbb" share a line, the newline forces a break, and the long word is
		// cut where the line is full.
		assertEquals( "aaa bbb / ccc / longerthan / aline", 4, label.lineCount );
		// The number of visible lines is the 40-pixel box height divided by the font's line
		// height, using integer division.
		assertEquals( 40 / FontRenderer.getInstance().lineHeight, label.visibleLines );
		// A box 4 wide or 4 high is too small to wrap into, so the text stays on one line.
		assertEquals( 1, menu.getControl( menu.addLabel( 4, 40, -1, 0, 0, 10, 10, text, 0 ) ).lineCount );
		assertEquals( 1, menu.getControl( menu.addLabel( 80, 4, -1, 0, 0, 10, 10, text, 0 ) ).lineCount );
	}
}
