package unnamed;

/**
 * Layout values of the menus: text-field limits and their messages, and the caption box. An
 * instance holds a font's metrics (FontRenderer.layout).
 */
public final class Layout
{
	/**
	 * These are static, so every text field of a kind shares them. Each limit has the message of
	 * the same field below.
	 */
	public static int minUserLength = 3;
	public static int maxUserLength = 12;
	public static int minPassLength = 4;
	public static int maxPassLength = 12;
	public static int maxEmailLength = 32;

	/**
	 * The messages are StringBuffers because FontRenderer draws StringBuffer text.
	 */
	public static StringBuffer userTooShortMsg = new StringBuffer( "The name is too short." );
	public static StringBuffer userTooLongMsg = new StringBuffer( "The name is too long." );
	public static StringBuffer passTooShortMsg = new StringBuffer( "The password is too short." );
	public static StringBuffer passTooLongMsg = new StringBuffer( "The password is too long." );
	public static StringBuffer emailTooLongMsg = new StringBuffer( "The address is too long." );

	/**
	 * The caption box is areaWidth wide from x = areaX / 2, captionPadding taller than its text.
	 */
	public static int areaX = 40;
	public static int areaWidth = 200;
	public static int captionPadding = 8;

	/**
	 * Saves as soon as a password has been entered.
	 */
	public static boolean autoSubmit = false;

	/**
	 * Pixels from a line's top to its baseline.
	 */
	public int baseline;
}
