/*
 * Lists tablet transducer kinds, each with an integer value, and turns raw device codes into them.
 * The values fall in bands: below 100, pens and erasers from 100, the dual pen at 200, and touch
 * counts in hundreds from 300. The is-methods test these bands or single constants, and
 * getTabletTransducer maps a code to a constant whose value usually differs from that code.
 */
package zalritia.dm.types;

public enum TabletTransducer {

	TABLET_TRANSDUCER_DEACTIVATE(-1),
	TABLET_TRANSDUCER_NONE(0),
	TABLET_TRANSDUCER_UNKNOWN(1),
	TABLET_TRANSDUCER_STYLUS(2),
	TABLET_TRANSDUCER_PSTYLUS(3),
	TABLET_TRANSDUCER_4BTN(4),
	TABLET_TRANSDUCER_5BTN_MOUSE(5),
	TABLET_TRANSDUCER_MOUSE(6),
	TABLET_TRANSDUCER_PUCK(7),
	TABLET_TRANSDUCER_MULTI_XY(14),
	TABLET_TRANSDUCER_16BTN(16),


	TABLET_TRANSDUCER_PEN_NONINKING(100),
	TABLET_TRANSDUCER_ERASER_SMALL(101),
	TABLET_TRANSDUCER_ERASER_LARGE(102),
	TABLET_TRANSDUCER_PEN_BLACK(103),
	TABLET_TRANSDUCER_PEN_RED(104),
	TABLET_TRANSDUCER_PEN_GREEN(105),
	TABLET_TRANSDUCER_PEN_BLUE(106),
	TABLET_TRANSDUCER_PEN_YELLOW(107),
	TABLET_TRANSDUCER_PEN_ORANGE(108),
	TABLET_TRANSDUCER_PEN_BROWN(109),
	TABLET_TRANSDUCER_PEN_PURPLE(110),

	
	TABLET_TRANSDUCER_DUAL_PEN(200),


	TABLET_TRANSDUCER_TOUCH_THREE(300),
	TABLET_TRANSDUCER_TOUCH_FOUR(400),
	TABLET_TRANSDUCER_TOUCH_FIVE(500),
	TABLET_TRANSDUCER_TOUCH_SIX(600),
	TABLET_TRANSDUCER_TOUCH_SEVEN(700),
	TABLET_TRANSDUCER_TOUCH_EIGHT(800),
	TABLET_TRANSDUCER_TOUCH_NINE(900),
	TABLET_TRANSDUCER_TOUCH_TEN(1000);

	
	private final int id;

	private TabletTransducer(final int i) {
		this.id = i;
	}

	public final int getValue(){
		return this.id;
	}
	
	//every transducer with a value below the dual pen counts as primary
	public boolean isPrimary(){
		return this.getValue() < TABLET_TRANSDUCER_DUAL_PEN.getValue();
	}
	
	public boolean isSecondary(){
		return this.equals(TABLET_TRANSDUCER_DUAL_PEN);
	}
	
	/**
	 * Touch constants have values of 300 and up, so isPrimary is false for them, and isThird
	 * through isSix each match exactly one constant.
	 */
	public boolean isThird(){
		return this.equals(TABLET_TRANSDUCER_TOUCH_THREE);
	}
	
	public boolean isFour(){
		return this.equals(TABLET_TRANSDUCER_TOUCH_FOUR);
	}
	
	public boolean isFive(){
		return this.equals(TABLET_TRANSDUCER_TOUCH_FIVE);
	}
	
	public boolean isSix(){
		return this.equals(TABLET_TRANSDUCER_TOUCH_SIX);
	}
	
	public static TabletTransducer getTabletTransducer(final int tcode){		
	    
	    TabletTransducer type;
	    
		// Cases match device codes, not getValue results, and only code 14 maps to a constant with
		// the same value. For example, code 2 gives DUAL_PEN (value 200) and code 17 gives PEN_RED
		// (value 104).
		switch(tcode){

		case 1: type = TABLET_TRANSDUCER_PEN_NONINKING; break;	
		case 2: type = TABLET_TRANSDUCER_DUAL_PEN; break;		
		
		case 3: type = TABLET_TRANSDUCER_TOUCH_THREE; break;
		case 4: type = TABLET_TRANSDUCER_TOUCH_FOUR; break;
		case 5: type = TABLET_TRANSDUCER_TOUCH_FIVE; break;
		case 6: type = TABLET_TRANSDUCER_TOUCH_SIX; break;
		
		case 8: type = TABLET_TRANSDUCER_ERASER_SMALL; break;
		case 9: type = TABLET_TRANSDUCER_ERASER_LARGE; break;
		
		case 14: type = TABLET_TRANSDUCER_MULTI_XY; break;
		
		case 16: type = TABLET_TRANSDUCER_PEN_BLACK; break;
		case 17: type = TABLET_TRANSDUCER_PEN_RED; break;
		case 18: type = TABLET_TRANSDUCER_PEN_GREEN; break;
		case 19: type = TABLET_TRANSDUCER_PEN_BLUE; break;
		case 20: type = TABLET_TRANSDUCER_PEN_YELLOW; break;
		case 21: type = TABLET_TRANSDUCER_PEN_ORANGE; break;
		case 22: type = TABLET_TRANSDUCER_PEN_BROWN; break;
		case 23: type = TABLET_TRANSDUCER_PEN_PURPLE; break;
		
		// Any unlisted code, such as 0, 7, 10 to 13, 15, a negative or anything above 23, gives
		// the non-inking pen, the same result as code 1. The method therefore never returns null,
		// and callers cannot tell an unknown code from code 1.
		default: type = TABLET_TRANSDUCER_PEN_NONINKING; break;
		
		}
		return type;
		
	}
}
