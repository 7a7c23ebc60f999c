/*
 * Reads a classpath resource one line at a time, turning each byte into one char. The constructor
 * opens the stream, readLine returns successive lines without their terminators, and close
 * releases the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LineReader 
{
	private InputStream stream = null;
	private DataInputStream dataStream = null;
	private StringBuffer lineBuffer = null;

	public LineReader( String filePath ) 
	throws IOException
	{
		this.stream = getClass().getResourceAsStream( filePath );
		if( this.stream == null )
		{
			throw new RuntimeException( "Couldn't create resource stream for file: " + filePath + "." );
		}

		this.dataStream = new DataInputStream( this.stream );
		if( this.dataStream == null )
		{
			this.stream.close();
			throw new RuntimeException( "Couldn't create data input stream for file: " + filePath + "." );			
		}

		this.lineBuffer = new StringBuffer( 256 );
	}

	public final String readLine() 
	throws IOException
	{
		// One buffer is reused for every line, so it is emptied first.
		this.lineBuffer.delete( 0, this.lineBuffer.length() );

		int charCode = 0;
		// Stops at CR, at LF, or when available() reports no bytes left. Each byte becomes the
		// char of the same value, so multi-byte text is not decoded.
		while( this.dataStream.available() > 0 && ( charCode = this.dataStream.readUnsignedByte() ) != '\r' && charCode != '\n' )
		{
			this.lineBuffer.append( (char)charCode );
		}

		// A CR must be followed by LF: "a\r\n" yields "a", while "a\rb" closes the stream and
		// throws.
		if( charCode == '\r' )
		{
			charCode = this.dataStream.readUnsignedByte();
			if( charCode != '\n' ) 
			{
				close();
				throw new RuntimeException( "Expected CR LF format, but after character '\\r' the character with code " + charCode + " was found." );
			}
		}

		return this.lineBuffer.toString();
	}

	public final void close() 
	{
		try
		{
			if( this.dataStream != null )
			{
				this.dataStream.close();
		    }
		}
		catch( IOException ioex )
		{
			throw new RuntimeException( "IOException was thrown during closing data input stream." );
		}
	}
}
