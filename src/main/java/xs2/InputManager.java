/*
 * Turns raw key and pointer callbacks from the canvas into per-frame input state and events for
 * the rest of the program. Event methods such as keyPressed, pointerPressed, pointerDragged and
 * pointerReleased write the sys* fields while holding the object lock. update, called once per
 * frame, copies them into the app* fields, clears the one-frame bits and sends "key", "pressed",
 * "dragged", "dragged!" and "click" events through CanvasWrapper.processEvent. Key codes become
 * bit masks through getKeyBits, whose soft-key, clear and back codes come from vendor-class
 * probing, key-name scans and JAD properties set up in the constructor.
 */
package xs2;

import xs2.utils.Debug;
import xs2.utils.FP;
import xs2.utils.UtilityHelper;

public class InputManager
{
	public static final int	KEY_UNKNOWN					= 0;
	public static final int	KEY_SIEMENS					= 1;
	public static final int	KEY_NOKIA					= 2;
	public static final int	KEY_MOTOROLA1				= 2;
	public static final int	KEY_MOTOROLA2				= 4;
	public static final int	KEY_RIM						= 3;

	private static boolean	sysKeyNeedsCommandListener	= false;

	static public boolean needsCommandListener()
	{
		return true;
	}

	/**
	 * Each game bit is one shifted left by a game action code, the way getKeyBits builds it:
	 * UP_PRESSED 2 is 1<<1, FIRE_PRESSED 256 is 1<<8, GAME_D_PRESSED 4096 is 1<<12.
	 */
	public static final int	LEFT_PRESSED				= 4;

	public static final int	RIGHT_PRESSED				= 32;

	public static final int	UP_PRESSED					= 2;

	public static final int	DOWN_PRESSED				= 64;

	public static final int	FIRE_PRESSED				= 256;

	public static final int	GAME_A_PRESSED				= 512;

	public static final int	GAME_B_PRESSED				= 1024;

	public static final int	GAME_C_PRESSED				= 2048;

	public static final int	GAME_D_PRESSED				= 4096;

	/**
	 * The union is 0x1F66 (bits 1, 2, 5, 6 and 8 to 12). getKeyBits masks a shifted game action
	 * with it, so action 0 gives 1 & 0x1F66 = 0. The constructor uses it to spot back or clear
	 * codes that collide with game keys.
	 */
	public static final int	GAME_ALL_COMBINED_PRESSED	= LEFT_PRESSED | RIGHT_PRESSED | UP_PRESSED | DOWN_PRESSED
	| FIRE_PRESSED | GAME_A_PRESSED | GAME_B_PRESSED | GAME_C_PRESSED | GAME_D_PRESSED

	;

	/**
	 * Digit n takes bit 20+n, so getKeyBits can compute it as 1 << (key - 48 + 20); for key 53
	 * that is 1<<25 = NUM5_PRESSED.
	 */
	public static final int	NUM0_PRESSED				= 0x100000;

	public static final int	NUM1_PRESSED				= 0x200000;

	public static final int	NUM2_PRESSED				= 0x400000;

	public static final int	NUM3_PRESSED				= 0x800000;

	public static final int	NUM4_PRESSED				= 0x1000000;

	public static final int	NUM5_PRESSED				= 0x2000000;

	public static final int	NUM6_PRESSED				= 0x4000000;

	public static final int	NUM7_PRESSED				= 0x8000000;

	public static final int	NUM8_PRESSED				= 0x10000000;

	public static final int	NUM9_PRESSED				= 0x20000000;

	public static final int	STAR_PRESSED				= 0x40000000;

	/**
	 * This is the sign bit, so the value is negative; the key tests compare against 0 with != and
	 * do not depend on sign.
	 */
	public static final int	POUND_PRESSED				= 0x80000000;

	/**
	 * The soft-key, clear, back and unknown bits occupy bits 15 to 19, between the game bits and
	 * the digit bits, so no two key kinds share a bit.
	 */
	public static final int	LEFT_SOFTKEY_PRESSED		= 0x00008000;

	public static final int	RIGHT_SOFTKEY_PRESSED		= 0x00010000;

	public static final int	UNKNOWN_PRESSED				= 0x00080000;

	public static final int	CLEAR_PRESSED				= 0x00020000;

	public static final int	BACK_PRESSED				= 0x00040000;

	/**
	 * Size of the dragging sample ring buffer: power of 2
	 */
	static final int		DRAGGING_SAMPLES			= 256;

	/**
	 * The start and end sample counters grow without bound and are masked with this on every array
	 * access; that only wraps correctly because the size is a power of two.
	 */
	static final int		DRAGGING_SAMPLES_MASK		= DRAGGING_SAMPLES - 1;

	/**
	 * Holds the most recently constructed manager; isRIM and isNokia dereference it, so one must
	 * be constructed before they are called.
	 */
	private static InputManager	instance				= null;

	/**
	 * Base subtracted from System.currentTimeMillis to form eventsClock; update moves it back when
	 * a pointer time is ahead of the clock.
	 */
	public static long			deviceStartedMillis		= 0L;

	/**
	 * While true, every update wipes all key state; the first keyPressed more than 50 ms after
	 * sysKeyResetTime, or any pointerPressed, ends it.
	 */
	private boolean	sysKeyReset		= false;

	private long	sysKeyResetTime	= -1L;

	private int	sysKeyLastPressed		= 0;

	/**
	 * The sys* key fields are written by the event callbacks; update copies them into the app*
	 * fields under the same lock and zeroes the just-pressed and just-released bits, so each press
	 * shows for exactly one frame.
	 */
	private int	sysKeyStateBitsJustPressed	= 0;

	private int	sysKeyStateBitsJustReleased	= 0;

	private int	sysKeyStateBits			= 0;

	/**
	 * Presses minus releases; update treats more than 4, a negative count, or zero with bits still
	 * held as a device with unreliable key events.
	 */
	private int	sysKeyPresses			= 0;

	// Defaults, override with KeyCodeLeftSK:999 to disable general

	private int	sysKeyCodeLeftSK		= -6;

	private int	sysKeyCodeLeftSK2		= 999;

	private int	sysKeyCodeRightSK		= -7;

	private int	sysKeyCodeRightSK2	= 999;

	private int	sysKeyCodeCenterSK	= 999;

	private int	sysKeyCodeClear		= -8;

	private int	sysKeyCodeClear2		= 999;

	private int	sysKeyCodeBack		= -11;

	private int	sysKeyCodeFire		= 999;

	private boolean	sysKeyCodeDebugEnabled	= false;					// KeyCodeDebug:1

	private boolean	sysKeyCodeBuggy	= false;					// KeyCodeBuggy:1

	private int	appKeyLastPressed				= 0;

	private int	appKeyStateBits				= 0;

	private int	appKeyStateBitsLast			= 0;

	private int	appKeyStateBitsPressed		= 0;

	private int	appKeyStateBitsReleased		= 0;

	public int				sysKeyboardType				= KEY_UNKNOWN;

	private int				sysPointerPressedX			= 0;

	private int				sysPointerPressedY			= 0;

	private long			sysPointerPressedTime		= 0;

	private int				sysPointerReleasedX			= 0;

	private int				sysPointerReleasedY			= 0;

	private long			sysPointerReleasedTime		= 0;

	private int				sysPointerDraggedX			= 0;

	private int				sysPointerDraggedY			= 0;

	private long			sysPointerDraggedTime		= 0;

	private int				appPointerPressedX			= 0;

	private int				appPointerPressedY			= 0;

	private long			appPointerPressedTime		= 0;

	private int				appPointerReleasedX			= 0;

	private int				appPointerReleasedY			= 0;

	private long			appPointerReleasedTime		= 0;

	/**
	 * Samples from draggingSampleIndexStart+1 to draggingSampleIndexEnd are valid; pointerPressed
	 * resets both to 0 and update moves start up to end once the pointer has stayed up for two
	 * frames.
	 */
	private int				draggingSampleIndexStart	= 0;

	private int				draggingSampleIndexEnd		= 0;

	private long[]			draggingSampleTime			= new long[DRAGGING_SAMPLES];

	private int[]			draggingSampleX				= new int[DRAGGING_SAMPLES];

	private int[]			draggingSampleY				= new int[DRAGGING_SAMPLES];

	/**
	 * Set by pointerDragged as pixel delta times 51200 over elapsed time, and reused by update to
	 * extrapolate the drag position.
	 */
	private int				velocityX					= 0;

	private int				velocityY					= 0;

	boolean		appIsPressed					;

	boolean		sysIsPressed					;

	boolean		isDragging;

	/**
	 * Milliseconds since deviceStartedMillis at the last update; pointer timestamps are compared
	 * against it and against eventsClockLast, so the times passed to the pointer methods need the
	 * same base.
	 */
	long			eventsClock;

	int			appPointerDraggedXLast;

	int			appPointerDraggedYLast;

	long			draggingTimeLast;

	long			eventsClockLast;

	/**
	 * Consumed by the next update, which adds FIRE_PRESSED to both the pressed and released bits
	 * for that frame only.
	 */
	boolean		simulateFirePressed;

	CanvasWrapper	canvas							;

	/**
	 * Probing runs first, then the backspace and game-action checks, and the JAD properties are
	 * read last, so a property value overrides everything detected before it.
	 */
	public InputManager( CanvasWrapper canvas )
	{
		this.canvas = canvas;
		instance = this;
		keyStateInitAuto();
		try
		{
			// A key named like BACKSPACE on code 8 becomes a second clear key.
			if( canvas.getKeyName( 8 ).toUpperCase().indexOf( "BACKSPACE" ) >= 0 )
			{
				sysKeyCodeClear2 = 8;
			}
		}
		catch( Exception e )
		{
		}
		try
		{
			// If the back or clear code also reports a game action inside the combined mask, that
			// mapping is switched off with 999 so the key keeps acting as a game key.
			int gameAction = 1 << canvas.getGameAction( sysKeyCodeBack );
			if( ( gameAction & GAME_ALL_COMBINED_PRESSED ) != 0 )
			{
				sysKeyCodeBack = 999;
			}
		}
		catch( Exception e )
		{
		}
		try
		{
			int gameAction = 1 << canvas.getGameAction( sysKeyCodeClear );
			if( ( gameAction & GAME_ALL_COMBINED_PRESSED ) != 0 )
			{
				sysKeyCodeClear = 999;
			}
		}
		catch( Exception e )
		{
		}
		sysKeyCodeRightSK = AppBase.getJADPropertyInteger( "KeyCodeRightSK", sysKeyCodeRightSK );
		sysKeyCodeRightSK2 = AppBase.getJADPropertyInteger( "KeyCodeRightSK2", sysKeyCodeRightSK2 );
		sysKeyCodeLeftSK = AppBase.getJADPropertyInteger( "KeyCodeLeftSK", sysKeyCodeLeftSK );
		sysKeyCodeLeftSK2 = AppBase.getJADPropertyInteger( "KeyCodeLeftSK2", sysKeyCodeLeftSK2 );
		sysKeyCodeBack = AppBase.getJADPropertyInteger( "KeyCodeBack", sysKeyCodeBack );
		sysKeyCodeClear = AppBase.getJADPropertyInteger( "KeyCodeClear", sysKeyCodeClear );
		sysKeyCodeDebugEnabled = AppBase.getJADPropertyInteger( "KeyCodeDebug", Debug.isEnabled() ? 1 : 0 ) == 1;
		sysKeyCodeBuggy = AppBase.getJADPropertyInteger( "KeyCodeBuggy", 0 ) == 1 ? true : false;
		Debug.log( "KeyboardType:" + sysKeyboardType );
	}

	static public InputManager getInstance()
	{
		return instance;
	}

	static public boolean isRIM()
	{
		// Throws if no InputManager has been constructed yet, since instance is still null.
		return instance.sysKeyboardType == KEY_RIM;
	}

	static public boolean isNokia()
	{
		return instance.sysKeyboardType == KEY_NOKIA;
	}

	/**
	 * Picks the keyboard type and default soft-key, clear, back and fire codes by checking vendor
	 * classes in a fixed order; only the first class found applies.
	 */
	private void keyStateInitAuto()
	{
		if( UtilityHelper.classNameExist( "com.siemens.mp.game.Light" ) )
		{
			sysKeyboardType = KEY_SIEMENS;
			sysKeyCodeLeftSK = -1;
			sysKeyCodeRightSK = -4;
			sysKeyCodeClear = -12;
		}
		else if( UtilityHelper.classNameExist( "com.motorola.phonebook.PhoneBookRecord" ) )
		{
			sysKeyboardType = KEY_MOTOROLA1;
			sysKeyCodeLeftSK = -21;
			sysKeyCodeRightSK = -22;
		}
		else if( UtilityHelper.classNameExist( "com.nokia.mid.ui.FullCanvas" ) )
		{
			sysKeyboardType = KEY_NOKIA;
		}
		else if( UtilityHelper.classNameExist( "net.rim.device.api.sys.Application" ) )
		{
			sysKeyboardType = KEY_RIM;
			sysKeyNeedsCommandListener = true;
			sysKeyCodeLeftSK = 999;
			sysKeyCodeLeftSK2 = 999;
			sysKeyCodeRightSK = 999;
			sysKeyCodeRightSK2 = 999;
			sysKeyCodeClear = 8;
		}
		else if( UtilityHelper.classNameExist( "com.mot.iden.util.Base64" ) )
		{
			sysKeyboardType = KEY_MOTOROLA2;
			try
			{
				canvas.getKeyCode( 0 );
			}
			catch( Exception e )
			{
			}
			sysKeyCodeLeftSK = -20;
			sysKeyCodeRightSK = -21;
			sysKeyCodeClear = 999;
			sysKeyCodeFire = -23;
		}
		else
		{
			if( UtilityHelper.classNameExist( "mmpp.media.MediaPlayer" ) )
			{
				sysKeyCodeClear = -204;
			}
			// Only when key -6 is not named exactly "SOFT" are the key names scanned; a name found
			// for code 21 sets codes 21 and 22 as the soft keys before the wider scan.
			if( !keyCodeContainsKeyName( -6, "SOFT" ) )
			{
				// scan the key names for soft keys and the back key
				if( keyCodeContainsKeyName( 21, "SOFT1" ) )
				{
					sysKeyCodeLeftSK = 21;
					sysKeyCodeRightSK = 22;
				}
				boolean leftFound = false, rightFound = false, backFound = false;
				// Scans codes -127 to 126. A name containing "SOFT" and "1" sets the left soft
				// key, "SOFT" and "2" sets the right one, and the first name equal to "BACK" sets
				// the back key; codes whose names throw are skipped.
				for( int i = -127; i < 127; i++ )
				{
					try
					{
						String upperName = canvas.getKeyName( i ).toUpperCase();
						if( !leftFound || !rightFound )
						{
							if( upperName.indexOf( "SOFT" ) >= 0 )
							{
								if( upperName.indexOf( "1" ) >= 0 )
								{
									sysKeyCodeLeftSK = i;
									leftFound = true;
								}
								if( upperName.indexOf( "2" ) >= 0 )
								{
									sysKeyCodeRightSK = i;
									rightFound = true;
								}
							}
						}
						if( !backFound )
						{
							if( upperName.equals( "BACK" ) )
							{
								sysKeyCodeBack = i;
								backFound = true;
							}
						}
					}
					catch( Throwable e )
					{
					}
				}
			}
		}
	}

	/**
	 * Despite the name, it tests for an exact match after upper-casing, and it returns false when
	 * getKeyName throws.
	 */
	private boolean keyCodeContainsKeyName( int keyCode, String keyName )
	{
		try
		{
			if( keyName.equals( canvas.getKeyName( keyCode ).toUpperCase() ) )
				return true;
		}
		catch( Exception e )
		{
		}
		return false;
	}

	/**
	 * sysKeyResetTime is only taken when a reset begins, so the repeated calls from update do not
	 * push the 50 ms window in keyPressed forward.
	 */
	synchronized private void keyStateReset()
	{
		sysPointerReleasedTime = 0;
		appPointerReleasedTime = 0;
		sysIsPressed=appIsPressed = false;
		sysKeyPresses = 0;
		sysKeyStateBits = 0;
		sysKeyLastPressed = 0;
		sysKeyStateBitsJustPressed = 0;
		sysKeyStateBitsJustReleased = 0;
		appKeyStateBits = 0;
		appKeyLastPressed = 0;
		appKeyStateBitsLast = 0;
		appKeyStateBitsPressed = 0;
		appKeyStateBitsReleased = 0;
		if( !sysKeyReset )
		{
			sysKeyResetTime = System.currentTimeMillis();
		}
		sysKeyReset = true;
	}

	/**
	 * Must be called once per frame: it publishes the state gathered since the last call, fires
	 * the matching events and re-arms the timer through CanvasWrapper.setTimer(0) while input is
	 * active.
	 */
	public void update()
	{
		if( sysKeyReset )
		{
			keyStateReset();
		}

		// Previous frame's pressed flag, read before the copy below, to detect press and release
		// edges.
		boolean _appIsPressed_prev = appIsPressed;

		synchronized( this )
		{
			appKeyStateBitsLast = appKeyStateBits;
			appKeyStateBits = sysKeyStateBits;
			appKeyStateBitsPressed = sysKeyStateBitsJustPressed;
			appKeyStateBitsReleased = sysKeyStateBitsJustReleased;
			appKeyLastPressed = sysKeyLastPressed;
			sysKeyStateBitsJustPressed = 0;
			sysKeyStateBitsJustReleased = 0;
			appPointerPressedX = sysPointerPressedX;
			appPointerPressedY = sysPointerPressedY;
			appPointerPressedTime = sysPointerPressedTime;
			appPointerReleasedX = sysPointerReleasedX;
			appPointerReleasedY = sysPointerReleasedY;
			appPointerReleasedTime = sysPointerReleasedTime;
			appIsPressed = sysIsPressed;
			eventsClockLast = eventsClock;
			eventsClock = System.currentTimeMillis() - deviceStartedMillis;
			if( simulateFirePressed )
			{
				appKeyStateBitsPressed |= FIRE_PRESSED;
				appKeyStateBitsReleased |= FIRE_PRESSED;
				simulateFirePressed = false;
			}
			// A press stamped later than the clock would never satisfy the pressedTime <
			// eventsClock test below, so the base is moved back until the clock equals that press
			// time.
			if( eventsClock < appPointerPressedTime )
			{
				deviceStartedMillis -= appPointerPressedTime - eventsClock;
				eventsClock += appPointerPressedTime - eventsClock;
			}

			// Only after a frame with the pointer up, on this frame and before it, are old drag
			// samples dropped, so a quick release and re-press still keeps its samples.
			if( !appIsPressed && !_appIsPressed_prev && !sysIsPressed )
			{
				draggingSampleIndexStart = draggingSampleIndexEnd;
			}
		}

		// sanity checks
		if( sysKeyPresses > 4 )
		{
			sysKeyCodeBuggy = true;
		}
		// Zero outstanding presses while bits are still held means a release was missed; with the
		// flag set, keyPressed keeps only the newest key's bits.
		if( ( ( sysKeyPresses == 0 ) && ( sysKeyStateBits != 0 ) ) || ( sysKeyPresses < 0 ) )
		{
			sysKeyCodeBuggy = true;
		}

		if( sysKeyCodeDebugEnabled && appKeyStateBitsPressed != 0 )
		{
			String msg = "KeyCode: " + appKeyLastPressed + " 0x" + Integer.toHexString( appKeyStateBitsPressed );
			try
			{
				msg += "\nKeyName: '" + canvas.getKeyName( appKeyLastPressed ) + "'";
			}
			catch( Exception e )
			{
			}
			Debug.log( msg );
		}

		try
		{
			// For the Nokia and RIM types, a single-character key name found at position i of that
			// type's 12-character string is replaced by character i of "0123456789*#". For
			// example, on RIM "W" at index 1 gives key 49 and NUM1_PRESSED; only the pressed bits
			// are recomputed, not the held bits.
			if( appKeyStateBitsPressed != 0 )
			{
				String keyStr = null;
				String keyName = canvas.getKeyName( appKeyLastPressed );
				if( keyName != null && keyName.length() == 1 )
				{
					char kc = keyName.toUpperCase().charAt( 0 );
					if( sysKeyboardType == KEY_NOKIA )
					{
						keyStr = "MRTYFGHVBNUJ";

					}
					if( sysKeyboardType == KEY_RIM )
					{
						keyStr = "0WERSDFZXCAQ";
					}
					if( keyStr != null )
					{
						// 0123456789*#
						Debug.log( "key: " + kc );
						for( int i = 0; i < 12; i++ )
						{
							if( keyStr.charAt( i ) == kc )
							{
								appKeyLastPressed = "0123456789*#".charAt( i );
								appKeyStateBitsPressed = getKeyBits( appKeyLastPressed );
								break;
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{
		}

		if( ( appKeyStateBitsPressed | appKeyStateBits | appKeyStateBitsReleased ) != 0 )
		{
			CanvasWrapper.processEvent( "key", null );
		}

		// A press is reported when its time falls in the half-open window [eventsClockLast,
		// eventsClock) of this frame, or when the pressed flag rose since the last frame.
		if( appPointerPressedTime < eventsClock && appPointerPressedTime >= eventsClockLast
				|| !_appIsPressed_prev && appIsPressed )
		{
			CanvasWrapper.processEvent( "pressed", new int[] {appPointerPressedX, appPointerPressedY} );
		}
		if( !appIsPressed )
		{
			// Runs on a release within this frame's window, on the first frame after the pointer
			// went up, or when a drag is still open; an open drag is closed first with "dragged!".
			if( appPointerReleasedTime < eventsClock && appPointerReleasedTime >= eventsClockLast || _appIsPressed_prev
					|| isDragging )
			{
				CanvasWrapper.setTimer(0);

				if( isDragging )
				{
					isDragging = false;
					CanvasWrapper.processEvent( "dragged!", new int[] {appPointerReleasedX, appPointerReleasedY} );

				}

				// generate click event
				int x, y;
				x = appPointerPressedX - appPointerReleasedX;
				y = appPointerPressedY - appPointerReleasedY;
				// The shift applies after the multiply, so the limit is sizeMin²/512: with a
				// minimum size of 240, 57600 >> 9 = 112, so press and release must be under about
				// 10.6 pixels apart to give a click.
				if( x * x + y * y < CanvasWrapper.getSizeMin() * CanvasWrapper.getSizeMin() >> 9 )
				{
					x = appPointerReleasedX;
					y = appPointerReleasedY;
					CanvasWrapper.processEvent( "click", new int[] {x, y} );
				}
			}
		}
		if( appKeyStateBitsPressed != 0 || appKeyStateBitsReleased != 0 || appKeyStateBits != 0 || sysIsPressed
				|| appIsPressed || isDragging || _appIsPressed_prev )
		{
			CanvasWrapper.setTimer(0);
		}
		if( appIsPressed )
		{
			try
			{
				synchronized( this )
				{
					// Two or more new samples are needed to extrapolate; with exactly one, the
					// press point is sent with zero delta to start the drag.
					if( draggingSampleIndexStart + 1 < draggingSampleIndexEnd )
					{
						// idx is the sample before the newest (idx2); the subtraction binds before
						// the mask.
						int idx = draggingSampleIndexEnd - 1 & DRAGGING_SAMPLES_MASK;
						int idx2 = draggingSampleIndexEnd & DRAGGING_SAMPLES_MASK;
						int deltaTime = (int)(draggingSampleTime[idx2] - draggingSampleTime[idx]);
						int nx = draggingSampleX[idx];
						int ny = draggingSampleY[idx];
						// Past the newest sample, the position moves from the previous sample by
						// velocity times elapsed time until that elapsed time reaches the gap
						// between the two samples, then snaps to the newest sample.
						if( eventsClock > draggingSampleTime[idx2] )
						{
							long deltaFromStart = eventsClock - draggingSampleTime[idx2];
							if( deltaFromStart < deltaTime )
							{
								nx += FP.toInt(( int ) (velocityX * deltaFromStart / 1000));
								ny += FP.toInt(( int ) (velocityY * deltaFromStart / 1000));
							}
							else
							{
								nx = draggingSampleX[idx2];
								ny = draggingSampleY[idx2];
							}
						}
						isDragging = true;
						CanvasWrapper.processEvent( "dragged", new int[] {nx, ny, nx - appPointerDraggedXLast,
								ny - appPointerDraggedYLast} );
						appPointerDraggedXLast = nx;
						appPointerDraggedYLast = ny;
					}
					else if( draggingSampleIndexStart < draggingSampleIndexEnd )
					{
						int x, y;
						x = sysPointerPressedX;
						y = sysPointerPressedY;
						appPointerDraggedXLast = x;
						appPointerDraggedYLast = y;
						CanvasWrapper.processEvent( "dragged", new int[] {x, y, 0, 0} );
					}

				}
			}
			catch( Throwable e )
			{
			}
		}
	}

	/**
	 * Game action bits are computed first, but any explicit match below (digits, star, pound,
	 * configured soft, clear, back or fire codes) replaces them; a key with neither gets
	 * UNKNOWN_PRESSED.
	 */
	private int getKeyBits( int key )
	{
		int keyBits = 0;
		try
		{
			keyBits = 1 << canvas.getGameAction( key ) & GAME_ALL_COMBINED_PRESSED;
		}
		catch( Throwable ex )
		{
		}
		// Key codes 48 to 57 are the characters '0' to '9', 42 is '*' and 35 is '#'.
		if( key >= 48 && key <= 57 )
		{
			keyBits = 1 << ( key - 48 + 20 );
		}
		else if( key == 42 )
		{
			keyBits = STAR_PRESSED;
		}
		else if( key == 35 )
		{
			keyBits = POUND_PRESSED;
		}
		else if( key == sysKeyCodeLeftSK )
		{
			keyBits = LEFT_SOFTKEY_PRESSED;
		}
		else if( key == sysKeyCodeLeftSK2 )
		{
			keyBits = LEFT_SOFTKEY_PRESSED;
		}
		else if( key == sysKeyCodeRightSK )
		{
			keyBits = RIGHT_SOFTKEY_PRESSED;
		}
		else if( key == sysKeyCodeRightSK2 )
		{
			keyBits = RIGHT_SOFTKEY_PRESSED;
		}
		else if( key == sysKeyCodeCenterSK )
		{
			keyBits = FIRE_PRESSED;
		}
		else if( key == sysKeyCodeClear )
		{
			keyBits = CLEAR_PRESSED;
		}
		else if( key == sysKeyCodeClear2 )
		{
			keyBits = CLEAR_PRESSED;
		}
		else if( key == sysKeyCodeBack )
		{
			keyBits = BACK_PRESSED;
		}
		else if( key == sysKeyCodeFire )
		{
			keyBits = FIRE_PRESSED;
		}
		else if( keyBits == 0 )
		{
			// An unmatched key whose name has "SOFT" after its first character is learned as the
			// new left or right soft key code, so later presses match directly.
			try
			{

				String keyName = canvas.getKeyName( key ).toUpperCase();

				if( keyName.indexOf( "SOFT" ) > 0 )
				{
					if( keyName.indexOf( "1" ) >= 0 )
					{
						sysKeyCodeLeftSK = key;
						return LEFT_SOFTKEY_PRESSED;
					}
					if( keyName.indexOf( "2" ) >= 0 )
					{
						sysKeyCodeRightSK = key;
						return RIGHT_SOFTKEY_PRESSED;
					}
				}
			}
			catch( Exception ex )
			{
			}
			keyBits = UNKNOWN_PRESSED;
		}
		return keyBits;
	}

	/**
	 * The 50 ms reset window is checked before recording, so the first key after it clears the
	 * unreliable-key flag too.
	 */
	synchronized void keyPressed( int key )
	{
		int keyBits = getKeyBits( key );
		if( sysKeyReset && ( System.currentTimeMillis() - sysKeyResetTime ) > 50 )
		{
			sysKeyResetTime = 0L;
			sysKeyCodeBuggy = false;
			sysKeyReset = false;
		}
		// With unreliable key events, only the bits of this key stay held.
		if( sysKeyCodeBuggy )
		{
			sysKeyStateBits = 0;
		}
		sysKeyLastPressed = key;
		sysKeyStateBitsJustPressed |= keyBits;
		sysKeyStateBits |= keyBits;
		sysKeyPresses++;
	}

	/**
	 * No check against the press count; a release without a press drives sysKeyPresses negative,
	 * which update treats as unreliable.
	 */
	synchronized void keyReleased( int key )
	{
		int keyBits = getKeyBits( key );
		sysKeyStateBits &= ~keyBits;
		sysKeyStateBitsJustReleased |= keyBits;
		sysKeyPresses--;
	}

	/**
	 * Starts a new gesture: clears velocity, the sample ring and scroll speed, then records the
	 * press as the first drag sample.
	 */
	public synchronized void pointerPressed( int x, int y, long time )
	{
		sysKeyReset = false;
		sysPointerPressedX = x;
		sysPointerPressedY = y;
		sysPointerPressedTime = time;

		sysIsPressed = true;
		velocityX = 0;
		velocityY = 0;
		draggingSampleIndexEnd = 0;
		draggingSampleIndexStart = 0;
		appPointerDraggedXLast = x;
		appPointerDraggedYLast = y;
		CanvasWrapper.setScrollSpeedFP( 0, 0 );
		pointerDragged( x, y, time );
	}

	/**
	 * A drag with no press active is treated as a press; pointerPressed then calls back here with
	 * sysIsPressed set, so the recursion stops.
	 */
	public synchronized void pointerDragged( int x, int y, long time )
	{
		if( !sysIsPressed )
		{
			pointerPressed( x, y, time );
			return;
		}
		else if( x == sysPointerDraggedX && y == sysPointerDraggedY && time <= sysPointerDraggedTime + 5 )
		{
			return;
		}
		// Repeats at the same point within 5 ms of the last sample are ignored. When the window
		// reaches 254 samples, the oldest one is dropped.
		if( draggingSampleIndexEnd == draggingSampleIndexStart + DRAGGING_SAMPLES - 2 )
		{
			draggingSampleIndexStart++;
		}

		// After more than three samples, velocity is measured against the sample three steps back,
		// not the previous one, which smooths single noisy points.
		int idx = draggingSampleIndexEnd & DRAGGING_SAMPLES_MASK;
		draggingSampleIndexEnd++;
		if( draggingSampleIndexStart + 3 < draggingSampleIndexEnd )
		{
			idx = draggingSampleIndexEnd - 3 & DRAGGING_SAMPLES_MASK;
		}
		int idxNew = draggingSampleIndexEnd & DRAGGING_SAMPLES_MASK;
		int deltaTime = ( int ) ( time - draggingSampleTime[idx] );
		sysPointerDraggedTime = time;
		sysPointerDraggedX = x;
		sysPointerDraggedY = y;
		if( draggingSampleIndexStart <= draggingSampleIndexEnd )
		{
			draggingSampleTime[idxNew] = time;
			draggingSampleX[idxNew] = x;
			draggingSampleY[idxNew] = y;
			int dx = x - draggingSampleX[idx];
			int dy = y - draggingSampleY[idx];
			if( deltaTime == 0 )
			{
				deltaTime = 1;
			}
			// Example: dx 10 over 20 ms gives 10 * 51200 / 20 = 25600; a zero interval is counted
			// as 1 ms to avoid dividing by zero.
			velocityX = ( int ) ( dx * 1024l * 50l / deltaTime );
			velocityY = ( int ) ( dy * 1024l * 50l / deltaTime );
			CanvasWrapper.setScrollSpeedFP( velocityX, velocityY );
		}
		else
		{
			draggingSampleIndexEnd--;
		}
	}

	/**
	 * Only records the release; update produces the "dragged!" and "click" events from it on the
	 * next frame.
	 */
	public synchronized void pointerReleased( int x, int y, long time )
	{
		sysPointerReleasedX = x;
		sysPointerReleasedY = y;
		sysPointerReleasedTime = time;
		sysIsPressed = false;
	}

	public void reset()
	{
		keyStateReset();
	}

	public int getKeyPressed()
	{
		return appKeyLastPressed;
	}

	public int getKeyStateBits()
	{
		return appKeyStateBits;
	}

	public int getKeyStateBitsLastFrame()
	{
		return appKeyStateBitsLast;
	}

	public int getKeyStateBitsPressed()
	{
		return appKeyStateBitsPressed;
	}

	public int getKeyStateBitsReleased()
	{
		return appKeyStateBitsReleased;
	}

	public int getKeyBoardType()
	{
		return sysKeyboardType;
	}

	public boolean isScreenPressed()
	{
		return appIsPressed || sysIsPressed;
	}

	/**
	 * The flag is read and cleared under the lock in update.
	 */
	public void forceFIREPressed()
	{
		simulateFirePressed=true;
	}
}
