/*
 * Builds a name-entry page: an on-screen keyboard of letter, space and delete keys edits a shared
 * label, and DONE records the score under that text. createInterface wires every key to the label
 * and stores the built group in iface, which the DONE handler later tears down. The points and
 * level given to the constructor are passed unchanged to HighScore.addScore, after which the
 * owning BaloonsAndroid resets its interface and shows its repeat-level button.
 */
package it.elsarex.baloons.core;

import react.UnitSlot;

import tripleplay.ui.Background;
import tripleplay.ui.Button;
import tripleplay.ui.Group;
import tripleplay.ui.Label;
import tripleplay.ui.Style;
import tripleplay.ui.Styles;
import tripleplay.ui.bgs.NullBackground;
import tripleplay.ui.TableLayout;

public class InsertYourNamePageAndroid implements TPage {

    /**
     * Root group built by createInterface; the DONE handler destroys it, and it is assigned before
     * the group is returned, so before any key can be clicked.
     */
    Group iface;
    /**
     * Text of the label when DONE was pressed; null until then.
     */
    public String name;
    private double points;
    private int level;
	private BaloonsAndroid b;


    @Override public String name () { return "Tables"; }

    public InsertYourNamePageAndroid(double points, int level, BaloonsAndroid b) {
    	this.points = points;
    	this.level = level;
		this.b = b;
	}

    @Override public Group createInterface () {
            // One column: the prompt, the name label, the keyboard group and the DONE button stack
            // vertically.
            TableLayout main = new TableLayout(TableLayout.COL).gaps(5, 5);
            // Four stretching columns at least 50 wide; the 28 keys (26 letters, SP, DEL) fill
            // seven rows.
            TableLayout keyboard = new TableLayout(
            		TableLayout.COL.minWidth(50).stretch(), TableLayout.COL.minWidth(50).stretch()
            		, TableLayout.COL.minWidth(50).stretch(), TableLayout.COL.minWidth(50).stretch()).gaps(5, 5);
            // Both group styles use an empty background, so neither group paints one of its own.
            Styles greyBg = Styles.make(Style.BACKGROUND.is(new NullBackground()));
            Styles greenBg = Styles.make(Style.BACKGROUND.is(new NullBackground()));

            
            final Label labelName = new Label("");
            // The label starts as a single space, so the saved name keeps that leading space
            // unless DEL removes it; for example A then B gives " AB".
            labelName.text.update(" ");
           
            Button buttonA = createLetterButton("A", labelName);
            
            Button buttonB = createLetterButton("B", labelName);
            
            
            Button buttonC = createLetterButton("C", labelName);
            
            
            Button buttonD = createLetterButton("D", labelName);
           
            Button buttonE = createLetterButton("E", labelName);
            
            
            Button buttonF = createLetterButton("F", labelName);
            
            Button buttonG = createLetterButton("G", labelName);
            
            Button buttonH = createLetterButton("H", labelName);
            
            Button buttonI = createLetterButton("I", labelName);
            
            Button buttonJ = createLetterButton("J", labelName);
            
            Button buttonK = createLetterButton("K", labelName);
            
            Button buttonL = createLetterButton("L", labelName);
            
            Button buttonM =createLetterButton("M", labelName);
           
            Button buttonN = createLetterButton("N", labelName);
            
            
            Button buttonO = createLetterButton("O", labelName);
            
            Button buttonP = createLetterButton("P", labelName);
            
            Button buttonQ = createLetterButton("Q", labelName);
            
            Button buttonR = createLetterButton("R", labelName);
           
            Button buttonS = createLetterButton("S", labelName);
            
            Button buttonT = createLetterButton("T", labelName);
            
            Button buttonU = createLetterButton("U", labelName);
            
            Button buttonV = createLetterButton("V", labelName);
            
            Button buttonW = createLetterButton("W", labelName); 
            
            Button buttonX = createLetterButton("X", labelName);
            
            Button buttonY = createLetterButton("Y", labelName);
            
            Button buttonZ = createLetterButton("Z", labelName);
            
            Button space = new Button("SP");
            space.clicked().connect(new UnitSlot() {
                public void onEmit() {
                    labelName.text.update(labelName.text.get() +  " ");
                }
            });
            addAnotherColor(space);
            
            Button del = new Button("DEL");
            del.clicked().connect(new UnitSlot() {
                public void onEmit() {
                	// The guard keeps DEL a no-op on an empty label: " A" becomes " ", then "",
                	// and further presses change nothing.
                	if(labelName.text.get().length() > 0) {
                    	labelName.text.update(labelName.text.get().subSequence(0, labelName.text.get().length()-1).toString());
                    }
                }
            });
            addAnotherColor(del);
            
            Button done = new Button("DONE!");
            done.clicked().connect(new UnitSlot() {
                public void onEmit() {
                	// The keyboard is torn down first; the label is still referenced here, so its
                	// text can be read afterwards.
                	iface.destroyAll();
                	name = labelName.text.get();
                	// Stores the score with the typed text, which may be empty or only spaces.
                	HighScore.addScore(points, level, name);
                	// Control returns to BaloonsAndroid: its interface is reset, then the
                	// repeat-level button is shown.
                	b.resetIface();
                	b.showRepeatLevelButton();
                }
            });
            addAnotherColor(done);

            iface = new Group(main, greyBg).add(new Label("Your name: "), labelName, 
            		new Group(keyboard, greenBg).add(
            		      buttonA, buttonB, buttonC, buttonD, buttonE
            			, buttonF, buttonG, buttonH, buttonI, buttonJ
            			, buttonK, buttonL, buttonM, buttonN, buttonO
            			, buttonP, buttonQ, buttonR, buttonS, buttonT
            			, buttonU, buttonV, buttonW, buttonX, buttonY
            			, buttonZ
            			, space, del
            			)
            			, done
            			);
            return iface;
    }

	/**
	 * Makes a key whose clicks append letter to the shared label, styled with the letter color
	 * set.
	 */
	private Button createLetterButton(final String letter, final Label labelName) {
		Button button = new Button(letter);
		
		button.clicked().connect(new UnitSlot() {
		    public void onEmit() {
		    	labelName.text.update(labelName.text.get() + letter);
		    }
		});
		addPurpleColor(button);
		return button;
	}
 
    
	private void addPurpleColor(Button button) {
		int bgColor = 0xFF9900FF;
		int ulColor = 0xFFCC00CC;
		int brColor = 0xFF990099;
		// Unpressed: beveled with the upper-left and lower-right edge colors and an even inset of
		// 5. Pressed: the two edge colors swap and the insets become 6, 4, 4, 6.
		final Styles blankBg = Styles.none().
	        	add(Style.BACKGROUND.is(Background.beveled(bgColor, ulColor, brColor, 5))).
	        	addSelected(Style.BACKGROUND.is(Background.beveled(bgColor, brColor, ulColor, 6, 4, 4, 6)));
		button.addStyles(blankBg);
	}
	
	/**
	 * Same bevel scheme as addPurpleColor with a different color set; used for the SP, DEL and
	 * DONE keys.
	 */
	private void addAnotherColor(Button button) {
		int bgColor = 0xFF9955FF;
		int ulColor = 0xFFCC55CC;
		int brColor = 0xFF995599;
		final Styles blankBg = Styles.none().
	        	add(Style.BACKGROUND.is(Background.beveled(bgColor, ulColor, brColor, 5))).
	        	addSelected(Style.BACKGROUND.is(Background.beveled(bgColor, brColor, ulColor, 6, 4, 4, 6)));
		button.addStyles(blankBg);
	}
}
