/*
 * Runs a full-screen game loop on its own thread and drives one registered screen at a time,
 * chosen by name. A screen change requested through changeState is applied at the top of the next
 * loop pass, or at once when no screen is active yet. Each frame then measures the elapsed
 * milliseconds and calls prepareFrame, update and paint on the current screen before flushing. Key
 * and visibility events go to the current screen, so a screen must be active before the canvas
 * gets input.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class Display
   extends GameCanvas
   implements Runnable
{
	/**
	 * Sum of the measured frame times in milliseconds.
	 */
	public long totalTime;
	public long frameCount;
	
	private Thread gameThread;
	
	private boolean stopRequested;
	
	private boolean finished;
	
	private boolean paused;

	/**
	 * -1 means the next frame only records the clock, so time spent switching or paused never
	 * counts as one long frame.
	 */
	private long lastTime;
	
	private int frameTime;

	private Hashtable states;

	private BaseScreen currentState;
	
	/**
	 * A requested screen waits here until the loop applies it; while it is set, the loop switches
	 * again before drawing.
	 */
	private BaseScreen nextState;
	private Object nextArg;

	private Graphics graphics;

	private Thread runThread;

	public boolean debug=false;
	
	// Set before a new game; the game screen builds the level on entry and clears it.
	public boolean resetRequested=false;
	
	private long lastLightTime=0;
	
	/**
	 * A 40x40 block of pixels in one flash color, created on first use.
	 */
	private int[] screenBuffer=null;
	
	
	public Display()
	{
		super(false);
		setFullScreenMode(true);
		
		states = new Hashtable();
	}

	/**
	 * A new thread is made only if none exists or the last one has ended, so repeated calls do not
	 * start a second loop.
	 */
	public final void start()
	{
		// Cleared before a new thread starts, so it never reads a previous stop request.
		this.stopRequested = false;
		this.paused = false;
		if (finished || gameThread == null)
		{
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}

	public final void stop()
	{
		this.stopRequested = true;
		
		// From the loop thread itself, waiting for finished would never end, so the call returns
		// and the loop exits after its current pass.
		if (!Thread.currentThread().equals(this.runThread))
		{
			while (!finished)
			{
				sleep(50);
			}
		}
	}

	public final void registerState(BaseScreen state)
	{
		// Names must be unique; a second registration under the same name throws instead of
		// replacing the first.
		if (states.containsKey(state.name))
		{
			throw new RuntimeException(":: State with name " + state.name +
					" has already been registered.");
		}

		this.states.put(state.name, state);
	}

	private void setState(String name, Object nextArg)
	{
		// An unknown name leads to the screen named ErrorAppState, with a message that names the
		// missing state.
		if (!this.states.containsKey(name))
		{
			setState("ErrorAppState", "Error: There's no such\nstate as " + name + ".");
			System.out.println("error no state: " + name);
			return;
		}

		this.nextState = ((BaseScreen)this.states.get(name));
		this.nextArg = nextArg;
		// With no active screen there is no loop pass to apply the change, so the switch happens
		// now.
		if (this.currentState == null) switchState(this.nextState, nextArg);
	}

	public final void changeState(String name)
	{
		setState(name, null);
	}

	public final void run()
	{
		
		int flashtime=-1;
		
		this.runThread = Thread.currentThread();
		this.finished = false;

		
		this.graphics = getGraphics();
		
		try
		{
			while (!this.stopRequested)
			{
				
				if (this.nextState!=null)
				{
					// flag 2: flash when leaving the state
					if ((currentState.flashFlags&2)!=0)
					{
						flashScreen(currentState.flashColor);
					}
					// Repeats because a screen's setData may request another screen, which sets
					// nextState again.
					do
					{
						switchState(this.nextState,nextArg);
					}
					while(this.nextState!=null);
					
					// flag 1: flash when entering the state
					if ((currentState.flashFlags&1)!=0)
					{
						// The entry flash is then drawn over each frame until flashtime, counted
						// down by frame times, drops below zero.
						flashtime=BaseScreen.flashTime;
						fillBuffer(currentState.flashColor);
					}
				}
				
				if (!this.paused)
				{
					long currentTime = System.currentTimeMillis();

					if (this.lastTime == -1L)
					{
						this.lastTime = currentTime;
					}
					else
					{
						this.frameTime = ((int)(currentTime - this.lastTime));
						this.totalTime += this.frameTime;
						this.lastTime = currentTime;
						
						currentState.prepareFrame();
						currentState.update(frameTime);
						currentState.paint(this.graphics);
						
						// Lights are set at most once a second while frames run.
						if (System.currentTimeMillis()-lastLightTime>1000)
						{
							DeviceControl.setLights(0, 100);
							lastLightTime=System.currentTimeMillis();
	 					}
						
						if ((flashtime>=0)&&((currentState.flashFlags&1)!=0))
						{
							drawBuffer();
							flashtime-=frameTime;
						}
						
						frameCount++;
						try
						{
							flushGraphics();
						}
						catch(Exception ex)
						{
							
						}
						
						// The yield and the 10 ms pause give other threads time between frames.
						Thread.yield();
						sleep(10);
						
						
						
					}
				}
				else
				{
					sleep(50);
				}
			}
		}
		catch (Error errThrowable)
		{
			errThrowable.printStackTrace();
			// After an error the loop never exits; it keeps redrawing the message, so finished
			// stays false.
			while (true)
			{
				String excText = "FRM ERR: " + (errThrowable.toString() + ": " + (errThrowable.getMessage() != null ? errThrowable.getMessage() : "no message"));

				drawMessage(excText, getWidth() / 7);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			while (true)
			{
				final String excText = "FRM EXC: " + (e.toString() + ": " + (e.getMessage() != null ? e.getMessage() : "no message"));

				drawMessage(excText, getWidth() / 7);
			}
		}

		this.finished = true;
	}

	private void drawMessage(String text, int width)
	{
		// Text is cut every width characters, not at words; on a 240-pixel-wide screen width is
		// 34, so a 70-character message takes three 15-pixel lines.
		int lineHeight = 15;
		int tx;
		int ty = tx = 0;

		this.graphics.setColor(0xFFFF00);
		this.graphics.fillRect(0, 0, getWidth(), getHeight());

		this.graphics.setColor(0xFF0000);

		for (int i = 0; i < text.length(); i += width)
		{
			this.graphics.drawString(text.substring(i, Math.min(i + width, text.length())), tx, ty, 0);

			ty += lineHeight;
		}

		flushGraphics();
	}

	public final void setPaused(boolean paused)
	{
		this.paused = paused;

		// Pausing resets the clock so that the first frame after resuming does not get the whole
		// pause as its frame time.
		if (paused) this.lastTime = -1L;
	}

	private void switchState(BaseScreen newState,Object data)
	{
		if (this.currentState != null) this.currentState.leave();
		// Cleared before setData, so a state requested inside setData survives and the run loop's
		// repeat sees it.
		this.nextState = null;
		this.nextArg = null;
		
		this.currentState = newState;
		boolean ok = this.currentState.setData(data);	
		// A failed setData that did not request another screen falls back to the error screen.
		if (!ok && this.nextState == null) setState("ErrorAppState", "Unknown error.\nHave you forgotten\nto request error state\nafter failed initialization?");

		this.lastTime = -1L;
	}

	public final void keyRepeated(int keyCode)
	{
		// Key repeats are forwarded only when the device reports repeat events.
		if (hasRepeatEvents())
			this.currentState.keyRepeated(keyCode);
	}

	public final void keyPressed(int keyCode)
	{
		
		this.currentState.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		this.currentState.keyReleased(keyCode);
	}

	public final void showNotify()
	{
		// The screen is resumed only if the display is paused; graphics is fetched again once the
		// canvas is visible.
		if (this.paused) this.currentState.setPaused(false);
		this.graphics = getGraphics();
	}
	
	public final void hideNotify()
	{
		this.currentState.setPaused(true);
	}

	private void sleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (InterruptedException ex) {}
	}
	
	private void fillBuffer(int color)
	{
		if (screenBuffer==null) screenBuffer=new int[40*40];
		for (int a=0;a<screenBuffer.length;a++) screenBuffer[a]=color;
	}
	
	// tiles the 40x40 buffer over the screen
	private void drawBuffer()
	{
		if (screenBuffer==null) return;
		// Covers 7 columns by 9 rows of 40-pixel tiles, a 280 by 360 area from the top left,
		// whatever the real screen size.
		for (int a=0;a<7;a++)
		    for (int b=0;b<9;b++)
				graphics.drawRGB(screenBuffer,0,40,a*40,b*40,40,40,true);
	}
	
	private void flashScreen(int color)
	{
		fillBuffer(color);
		int time=0;
		// time2 becomes start minus end, a negative duration, so subtracting it adds each pass's
		// elapsed milliseconds; the flash blocks until more than flashTime has passed.
		do
		{
			long time2=System.currentTimeMillis();
			drawBuffer();
			flushGraphics();
			time2-=System.currentTimeMillis();
			time-=time2;
		}
		while(time<=BaseScreen.flashTime);
	}
	

}
