package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSplash
extends BaseScreen
{
	private String nextScreenName = null;
	public	Image[] frames = null;	
	private int[] backColors = null;
	private int[] frameDurations = null;
	private boolean loop = false;	

	private int frameTime = 0;
	private Object lock = new Object();	
	private boolean finished = false;

	public int frameIndex = 0;

	/**
	 * Private constructor that also takes the screen's flash flags and colour; a null frames or
	 * backColors array, or an empty frames array, throws.
	 */
	private AnimatedSplash( String screenName, Display display, Image[] frames, int[] backColors, int[] frameDurations, String nextScreenName, boolean loop, byte flashFlags, int flashColor ) 
	{
		super( screenName, display, flashFlags, flashColor );
		this.frames = frames;
		this.backColors = backColors;
		this.frameDurations = frameDurations;
		this.nextScreenName = nextScreenName;
		this.loop = loop;

		if( this.frames == null || this.backColors == null )
			throw new RuntimeException( "Neither images nor backColors can be null!" );
		if( this.frames.length == 0)
			throw new RuntimeException( "Neither images nor backColors can be null!" );
	}

	public AnimatedSplash( String screenName, Display display, Image[] frames, int[] backColors, int[] frameDurations, String nextScreenName, boolean loop ) 
	{
		this( screenName, display, frames, backColors, frameDurations, nextScreenName, loop, (byte)0, 0 );
	}

	/**
	 * After this call frames is null, so paint and update throw until new frames are set.
	 */
	public final void releaseImages() 
	{
		this.frames = null;
		System.gc();			
	}	

	/**
	 * Only looping splashes are touched; sets the elapsed time to the full duration of the current
	 * frame, so the next update steps to the next frame.
	 */
	public final void resetFrameTime( int delay ) 
	{
		if( this.loop == false )
			return;		

		synchronized( this.lock ) 
		{
			if( this.frameIndex < this.frameDurations.length )
			{
				this.frameTime = this.frameDurations[ this.frameIndex ];
			}
		}
	}		

	public final void update( int time ) 
	{
		synchronized( this.lock ) 
		{
			this.frameTime += time;

			// At most one frame is advanced per call, however large time is, and leftover time
			// beyond the duration is dropped.
			if( this.frameIndex < this.frameDurations.length && this.frameTime >= this.frameDurations[ this.frameIndex ] ) 
			{
				this.frameIndex++;
				this.frameTime = 0;
			}		
		}

		// Runs outside the lock; finish() switches screens only once even if called again.
		if( this.frameIndex >= this.frames.length ) 
		{
			finish();
		}
	}

	public final void paint( Graphics g ) 
	{
		if( this.frameIndex < this.frames.length ) 
		{
			if( this.frames[ this.frameIndex ] == null ) 
			{
				throw new RuntimeException( "There's no image at index " + this.frameIndex + ".");
			}

			// 0xffff00ff marks a frame with no background fill; any other value is painted over
			// the whole 240x320 screen first.
			if( this.backColors[ this.frameIndex ] != 0xffff00ff ) 
			{
				g.setColor( this.backColors[ this.frameIndex ] );
				g.fillRect( 0, 0, 240, 320 );
			}

			Image image = this.frames[ this.frameIndex ];
			// Centres the image on a 240x320 screen, e.g. an 80x40 image lands at (80, 140).
			g.drawImage( image, 120 - ( image.getWidth() >> 1 ), 160 - ( image.getHeight() >> 1 ), Graphics.LEFT | Graphics.TOP );
		}
		else
		{
			// Once every frame has been shown, only the last frame's background stays on screen.
			if( this.backColors[ this.frames.length - 1 ] != 0xffff00ff ) 
			{
				g.setColor( this.backColors[ this.frames.length - 1 ] );
				g.fillRect( 0, 0, 240, 320 );
			}
		}
	}

	private final void finish() 
	{
		if( this.finished == false )
		{
			this.display.changeState( this.nextScreenName );
			this.finished = true;
		}
	}
}
