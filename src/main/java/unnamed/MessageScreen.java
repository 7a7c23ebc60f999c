/*
 * Shows a text message as black lines on a white screen. setData splits the message on newlines,
 * so paint only draws the stored lines at one font height apart.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen 
extends BaseScreen
{
	private String message = "Unknown error";
	private String[] lines = null;
	private int lineHeight = 15;

	public MessageScreen( String screenName, Display display ) 
	{
		super( screenName, display );
	}

	/**
	 * A null argument keeps the current message, which starts as the default text. paint relies on
	 * this call having filled lines.
	 */
	public final boolean setData( Object message) 
	{
		if( message != null )
		{
			this.message = (String)message;
		}

		splitLines();
		return true;
	}

	public final void paint( Graphics g ) 
	{
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, 240, 320 );
		g.setColor( 0x000000 );
		g.setFont( Font.getDefaultFont() );
		for( int i = 0; i < this.lines.length; ++i )
		{
			g.drawString( this.lines[ i ], 5, 5 + i * this.lineHeight, Graphics.LEFT | Graphics.TOP );
		}
	}

	private final void splitLines() 
	{
		this.lineHeight = Font.getDefaultFont().getHeight();

		int lineCount = 0;
		for( int i = 0; i < this.message.length(); ++i )
		{
			if( this.message.charAt( i ) == '\n' ) 
			{
				++lineCount;	
			}
		}

		// Makes sure the message ends in a newline so the last line is counted: "a\nb" becomes
		// "a\nb\n" with two lines, and an empty message gives one empty line.
		if( lineCount == 0 || this.message.charAt( this.message.length() - 1 ) != '\n' ) 
		{
			this.message += '\n';
			++lineCount;
		}

		this.lines = new String[ lineCount ];

		lineCount = 0;
		int startIndex = 0;
		for( int i = 0; i < this.message.length(); ++i )
		{
			if( this.message.charAt( i ) == '\n' ) 
			{
				this.lines[ lineCount++ ] = this.message.substring( startIndex, i );
				startIndex = i + 1;
			}
		}		
	}
}
