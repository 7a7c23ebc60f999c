package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import root.PetMIDlet;

/**
 * Draws text with bitmap fonts. A font is a FONT resource, a SpriteSheet whose equal frames are
 * the glyphs of CHARACTERS in that order. The normal font gives the metrics; setFont picks the
 * font that the following draws use.
 */
public final class FontRenderer
{
	/**
	 * These are the printable ASCII characters from space on, so a glyph's frame is its code minus
	 * 32. For example, 'A' (65) is frame 33.
	 */
	private static final String CHARACTERS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

	private static FontRenderer instance = null;

	public int lineHeight;
	public Layout layout = new Layout();

	private int charWidth;
	private SpriteSheet font;
	private CharHashtable frames;

	private FontRenderer()
	{
		this.frames = new CharHashtable( CHARACTERS.length() );
		for( int i = 0; i < CHARACTERS.length(); ++i )
		{
			this.frames.put( CHARACTERS.charAt( i ), i );
		}

		// The normal font is loaded here so the metrics are set before the first draw.
		loadFont( getFont( "FONT_NORMAL" ) );
	}

	public static FontRenderer getInstance()
	{
		if( instance == null )
		{
			instance = new FontRenderer();
		}

		return instance;
	}

	public static void release()
	{
		// The next getInstance builds a new renderer with the normal font.
		instance = null;
	}

	public static SpriteSheet getFont( String name )
	{
		return (SpriteSheet)ResourcePool.getInstance().getResource( name, PetMIDlet.poolId );
	}

	/**
	 * Takes the metrics from the sheet, one glyph frame per character and line, and draws with it.
	 */
	public final void loadFont( SpriteSheet sheet )
	{
		this.charWidth = sheet.frameWidth;
		this.lineHeight = sheet.frameHeight;
		this.layout.baseline = sheet.frameHeight;
		this.font = sheet;
	}

	public final void setFont( SpriteSheet sheet )
	{
		// The metrics stay those of the last loadFont, so a font set here is spaced by that font's
		// frame size.
		this.font = sheet;
	}

	public final int measureWidth( int chars )
	{
		return chars * this.charWidth;
	}

	public final int measureHeight( int lines )
	{
		return lines * this.lineHeight;
	}

	/**
	 * Each '\n' starts a new line under the first one.
	 */
	public final void drawString( Graphics g, int x, int y, StringBuffer text )
	{
		// There is no wrapping here; a line runs past any width.
		int lineX = x;
		for( int i = 0; i < text.length(); ++i )
		{
			if( text.charAt( i ) == '\n' )
			{
				lineX = x;
				y += this.lineHeight;
			}
			else
			{
				drawChar( g, lineX, y, text.charAt( i ) );
				lineX += this.charWidth;
			}
		}
	}

	/**
	 * Draws the text wrapped to width from line firstLine on, as many lines as fit the height. A
	 * text shorter than the window comes with a negative firstLine and is drawn from its top.
	 */
	public final void drawTextWindow( Graphics g, int x, int y, int width, int height, int firstLine, StringBuffer text, boolean centred )
	{
		Vector lines = wrap( width, text );
		if( firstLine < 0 )
		{
			firstLine = 0;
		}
		// At most height / lineHeight whole lines are drawn. A height of 50 with 12-pixel lines
		// gives 4.
		for( int i = firstLine; i < lines.size() && i < firstLine + height / this.lineHeight; ++i )
		{
			String line = (String)lines.elementAt( i );
			int lineX = x;
			if( centred )
			{
				// wrap keeps every line within the width, so this offset is never negative. Width
				// 100 with five 8-pixel glyphs gives an offset of 30.
				lineX += ( width - measureWidth( line.length() ) ) >> 1;
			}
			for( int j = 0; j < line.length(); ++j )
			{
				drawChar( g, lineX + j * this.charWidth, y, line.charAt( j ) );
			}
			y += this.lineHeight;
		}
	}

	/**
	 * Returns the number of lines the text takes wrapped to width; throws when not even one
	 * character or line fits.
	 */
	public final int countLines( int width, int height, StringBuffer text, boolean centred )
	{
		// The count depends only on width and text. Height is only checked, and centred does not
		// change the result.
		if( height < this.lineHeight )
		{
			throw new RuntimeException( "Height " + height + " holds no line." );
		}

		return wrap( width, text ).size();
	}

	/**
	 * Draws the label at x, y and the typed text at textX, textY, as '*' when masked, with a cursor
	 * before character cursor while editing.
	 */
	public final void drawStyledText( Graphics g, int x, int y, int textX, int textY, StringBuffer label, StringBuffer typed, boolean editing, int cursor, boolean masked )
	{
		drawString( g, x, y, label );
		for( int i = 0; i < typed.length(); ++i )
		{
			drawChar( g, textX + i * this.charWidth, textY, masked ? '*' : typed.charAt( i ) );
		}

		if( editing )
		{
			g.setColor( 0xffffff );
			// This draws a 1-pixel bar at the cursor's glyph slot. A cursor equal to the typed
			// length puts the bar after the last character.
			g.fillRect( textX + measureWidth( cursor ), textY, 1, this.lineHeight );
		}
	}

	private void drawChar( Graphics g, int x, int y, char c )
	{
		this.font.drawFrame( g, x, y, this.frames.get( c ) );
	}

	/**
	 * Splits the text at '\n', then breaks each part at the last space that fits; a word longer
	 * than a line is cut.
	 */
	private Vector wrap( int width, StringBuffer text )
	{
		// Width 100 with 8-pixel glyphs gives 12 characters a line.
		int maxChars = width / this.charWidth;
		if( maxChars < 1 )
		{
			throw new RuntimeException( "Width " + width + " holds no character." );
		}

		Vector lines = new Vector();
		String rest = text.toString();
		int start = 0;
		while( true )
		{
			int end = rest.indexOf( '\n', start );
			if( end < 0 )
			{
				end = rest.length();
			}

			String part = rest.substring( start, end );
			while( part.length() > maxChars )
			{
				// A space at index 0 would add an empty line and leave part as it was. So it is
				// treated like no space, and the word is cut.
				int cut = part.lastIndexOf( ' ', maxChars );
				if( cut <= 0 )
				{
					lines.addElement( part.substring( 0, maxChars ) );
					part = part.substring( maxChars );
				}
				else
				{
					lines.addElement( part.substring( 0, cut ) );
					part = part.substring( cut + 1 );
				}
			}
			// The remainder is always added. An empty text gives one empty line, and a trailing
			// '\n' gives an empty last line.
			lines.addElement( part );

			if( end == rest.length() )
			{
				return lines;
			}
			// This skips the '\n' itself.
			start = end + 1;
		}
	}
}
