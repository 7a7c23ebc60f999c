package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuView
{
	private static MainMenuView instance = null;

	private Image background;
	/**
	 * Static so the soft key strip is shared; it is replaced each time an instance loads its
	 * images.
	 */
	public static Image softKeys;
	
	public int rightKeyX;
	public int keyY;
	
	public boolean rightKeyPressed;

	/**
	 * Each new instance becomes the shared one returned by getInstance.
	 */
	public MainMenuView()
	{
		MainMenuView.instance = this;
		this.loadImages();
	}

	public final static MainMenuView getInstance()
	{
		if (MainMenuView.instance == null)
		{
			new MainMenuView();
		}
		
		return MainMenuView.instance;
	}
	
	public final void draw(Graphics graphics, int keysVisibleFlags)
    {
    	graphics.setColor(0);
    	graphics.fillRect(0, 0, 240, 320);
    	
    	if (this.background != null)
			graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
    	
    	graphics.setColor(0);
    	// Blanks the middle band from y=80 to y=256 over the background.
    	graphics.fillRect(0, 80, 240, 176);
    	
    	this.drawSoftKeys(graphics, keysVisibleFlags);
    }

	/**
	 * Flags 3, 4 and 5 draw the left key; 2, 3 and 4 draw the right key, which flag 3 draws from
	 * its own fourth cell (cell 3) with no pressed state; the third cell is the pressed right key.
	 * softKeys is a strip of square cells as wide as its height; each key is drawn by clipping one
	 * cell and shifting the strip so that cell lands in the clip.
	 */
	private final void drawSoftKeys(Graphics graphics, int keysVisibleFlags)
	{
		if (keysVisibleFlags == 4 || keysVisibleFlags == 5)
		{
			graphics.setClip( 9, this.keyY, MainMenuView.softKeys.getHeight(), MainMenuView.softKeys.getHeight() );
			graphics.drawImage( MainMenuView.softKeys, 9, this.keyY, 0 );
			graphics.setClip( 0, 0, 240, 320 );
		}
		if (keysVisibleFlags == 3)
		{
			graphics.setClip( 9, this.keyY, MainMenuView.softKeys.getHeight(), MainMenuView.softKeys.getHeight() );
			graphics.drawImage( MainMenuView.softKeys, 9, this.keyY, 0 );
			graphics.setClip( this.rightKeyX, this.keyY, MainMenuView.softKeys.getHeight(), MainMenuView.softKeys.getHeight() );
			graphics.drawImage( MainMenuView.softKeys, this.rightKeyX - 3*MainMenuView.softKeys.getHeight(), this.keyY, 0 );
			graphics.setClip( 0, 0, 240, 320 );
		}
		if (keysVisibleFlags == 2 || keysVisibleFlags == 4)
		{
			graphics.setClip( this.rightKeyX, this.keyY, MainMenuView.softKeys.getHeight(), MainMenuView.softKeys.getHeight() );
			if (this.rightKeyPressed == true)
				graphics.drawImage( MainMenuView.softKeys, this.rightKeyX - 2*MainMenuView.softKeys.getHeight(), this.keyY, 0 );
			else
				graphics.drawImage( MainMenuView.softKeys, this.rightKeyX - 1*MainMenuView.softKeys.getHeight(), this.keyY, 0 );
			graphics.setClip( 0, 0, 240, 320 );
		}
	}
	
	private final void loadImages()
    {
		try
		{
			this.background = Image.createImage("/background.png");
			MainMenuView.softKeys = Image.createImage("/softkeys.png");
			this.rightKeyPressed = false;
			// Right key sits 9 pixels from the right edge and keys sit 12 pixels above the bottom,
			// e.g. height 20 gives rightKeyX 211 and keyY 288.
			this.rightKeyX = 240 - MainMenuView.softKeys.getHeight() - 9;
			this.keyY = 320 - MainMenuView.softKeys.getHeight() - 12;
		}
		catch (Exception e)
		{
			// A load failure is only printed, so softKeys may be null and drawSoftKeys would then
			// throw.
			System.out.println("blad ladowania w main menu " + e);
		}
    }
}
