/*
 * Hold every text the menus and the game screen draw, as public static StringBuffers. FontRenderer
 * has glyphs only for the printable ASCII characters in its CHARACTERS list. It treats '\n' as a
 * line break, and wrap breaks the rest of each part at spaces. Some buffers are shared by
 * reference: a test checks by identity that the level menu shows levelTitle1 itself, so replacing
 * a buffer object breaks that check.
 */
package unnamed;

/**
 * The texts that the menus and the game screen show.
 */
public final class Messages
{
	// main menu
	public static StringBuffer startLabel = new StringBuffer( "Start" );
	/**
	 * Emulator.choose finds menu items by exact text, and the tests pick Play, Mode, Continue,
	 * Back, Start and Exit, so renaming one of these labels breaks them.
	 */
	public static StringBuffer playLabel = new StringBuffer( "Play" );
	public static StringBuffer modeLabel = new StringBuffer( "Mode" );
	public static StringBuffer optionsLabel = new StringBuffer( "Options" );
	public static StringBuffer helpLabel = new StringBuffer( "Help" );
	public static StringBuffer infoLabel = new StringBuffer( "Info" );
	public static StringBuffer exitLabel = new StringBuffer( "Exit" );

	// options
	public static StringBuffer musicLabel = new StringBuffer( "Music" );
	public static StringBuffer soundLabel = new StringBuffer( "Sound" );
	public static StringBuffer vibrationLabel = new StringBuffer( "Vibration" );
	public static StringBuffer hintsLabel = new StringBuffer( "Hints" );
	/**
	 * These two pairs are separate buffers with equal text, so the hints toggle can be worded
	 * apart from the other options.
	 */
	public static StringBuffer onText = new StringBuffer( "on" );
	public static StringBuffer offText = new StringBuffer( "off" );
	public static StringBuffer hintsOnText = new StringBuffer( "on" );
	public static StringBuffer hintsOffText = new StringBuffer( "off" );

	// mode and level menus
	public static StringBuffer continueLabel = new StringBuffer( "Continue" );
	/**
	 * GameTest.play also selects Detail by its text on the way into a level.
	 */
	public static StringBuffer backLabel = new StringBuffer( "Back" );
	public static StringBuffer detailLabel = new StringBuffer( "Detail" );
	public static StringBuffer nextLevelLabel = new StringBuffer( "Next level" );
	public static StringBuffer prevLevelLabel = new StringBuffer( "Previous level" );

	// text screens
	public static StringBuffer helpText = new StringBuffer( "HELP\n\nLeft/Right or 4/6: turn\nUp/Down or 2/8: pitch\n1/3: throttle up/down\n7/9: climb/descend\n5 or Fire: launch a rocket\n*: smooth terrain\nRight soft key: menu\n\nThe radar shows targets, waypoints and rockets. Flying into the ground costs health. Finish a mission to unlock the next one." );
	public static StringBuffer nextTitle = new StringBuffer( "Loading..." );
	/**
	 * The "\n\n" leaves a blank line between the question and the keys, because wrap splits at
	 * each '\n' and keeps empty parts as lines.
	 */
	public static StringBuffer resetTitle = new StringBuffer( "Start over from the first mission?\n\nFire clears your progress, the right soft key keeps it." );
	public static StringBuffer endingText = new StringBuffer( "CONGRATULATIONS\n\nEvery mission is complete. Play now starts a free flight." );
	public static StringBuffer creditsTitle = new StringBuffer( "CREDITS\n\nA 3D flight game for MIDP 2.0 phones.\n\nFinish every mission to unlock the free flight." );
	/**
	 * The 240x320 here is the screen size GameTest reads its pixels at.
	 */
	public static StringBuffer buildInfo = new StringBuffer( "MIDP 2.0, CLDC 1.1\n240x320" );
	/**
	 * FontRenderer calls length and charAt on the buffer it draws, so drawing infoText while it is
	 * still null throws.
	 */
	public static StringBuffer infoText;

	// levels, as RaycastScreen.setupLevel builds them
	public static StringBuffer currentLevelTitle;
	/**
	 * Like infoText, both current-level buffers start as null.
	 */
	public static StringBuffer currentLevelText;
	/**
	 * Each title puts the mission number and its name on two lines.
	 */
	public static StringBuffer levelTitle0 = new StringBuffer( "MISSION 1\nWaypoints" );
	public static StringBuffer levelTitle1 = new StringBuffer( "MISSION 2\nFirst strike" );
	public static StringBuffer levelTitle2 = new StringBuffer( "MISSION 3\nInterceptor" );
	public static StringBuffer levelTitle3 = new StringBuffer( "MISSION 4\nGround attack" );
	public static StringBuffer levelTitle4 = new StringBuffer( "MISSION 5\nGuarded route" );
	public static StringBuffer levelTitle5 = new StringBuffer( "MISSION 6\nAir and ground" );
	public static StringBuffer levelTitle6 = new StringBuffer( "MISSION 7\nSharpshooter" );
	public static StringBuffer levelTitle7 = new StringBuffer( "MISSION 8\nPrecision strike" );
	public static StringBuffer levelTitle8 = new StringBuffer( "MISSION 9\nFinal battle" );
	/**
	 * The texts match the setups the tests find: mission 1 has no ammo, mission 2 has 99 rockets,
	 * mission 4 has five ground units in sprites 2 to 6, and finishing mission 9 shows the ending.
	 */
	public static StringBuffer levelText0 = new StringBuffer( "Training flight. Fly through every waypoint marker in turn; the radar shows the next one. You carry no rockets." );
	public static StringBuffer levelText1 = new StringBuffer( "Shoot down two enemy aircraft and destroy two ground units. Nobody fires back on this mission." );
	public static StringBuffer levelText2 = new StringBuffer( "Five enemy aircraft come one after another. Shoot them all down." );
	public static StringBuffer levelText3 = new StringBuffer( "Destroy five ground units with ten rockets. Fly low to hit them." );
	public static StringBuffer levelText4 = new StringBuffer( "Fly through every waypoint and destroy the ground unit that guards the route. Three enemy aircraft patrol the area. Ten rockets." );
	public static StringBuffer levelText5 = new StringBuffer( "Shoot down three enemy aircraft and destroy three ground units." );
	public static StringBuffer levelText6 = new StringBuffer( "Shoot down three enemy aircraft with six rockets. Every rocket must hit: a miss ends the mission." );
	public static StringBuffer levelText7 = new StringBuffer( "Destroy five ground units with five rockets. A miss ends the mission." );
	public static StringBuffer levelText8 = new StringBuffer( "Shoot down nine enemy aircraft and destroy five ground units." );

	// game screen
	public static StringBuffer levelComplete = new StringBuffer( "LEVEL COMPLETE" );
	public static StringBuffer gameOver = new StringBuffer( "GAME OVER" );
}
