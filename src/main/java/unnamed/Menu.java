package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A grid-positioned list of TextItem controls. A static menu keeps a fixed array sized at
 * creation; a dynamic one grows a Vector and can scroll visibleRows at a time. Focus order follows
 * each control's focusOrder, and text fields are edited with multi-tap keypad input.
 */
public final class Menu {
    // STATIC
    public static byte created = -1;
    // MENU DATA
    public TextItem[] controls;
    public Vector dynamicControls = new Vector();
    public int baseX = 0;
    public int baseY = 0;
    // END OF MENU DATA

    // STATIC VERSION NEEDS THOSE TWO ARRAYS BELOW!!!!!
    public byte id;
    private int addedCount = -1;
    private int[] columnOffsets;
    private int[] rowOffsets;

    // END OF STATIC VERSION REQUIRED ARRAYS!!!!!!

    // GENERIC VARIABLES, USED BOTH FOR STATIC AND DYNAMIC VERSION
    public int focusedId = -1;
    private byte repeatMode;
    private FontRenderer fonts;
    private int totalWidth;
    private int height;

    // CURSOR HOLD ANIMATION VARIABLES
    public int holdDelay = 300;
    public int repeatInterval = 300;
    private int delayLeft = holdDelay;
    private int intervalLeft = repeatInterval;

    // DYNAMIC ITEMS VARIABLES
    private boolean dynamic;
    public int visibleRows;
    private int scrollTop = 0;

    public boolean editing = false;
    public boolean inputActive = false;

    // time of the last key press, from which the multi-tap window and the hold are measured
    private long lastKeyTime = System.currentTimeMillis();
    private boolean textDirty = false;
    /**
     * Milliseconds. This is both the multi-tap window in cycleChar and the long-press threshold in
     * onKeyHeld and onKeyReleased.
     */
    private int holdThreshold = 800;

    // KEYPAD CHARACTER SETS
    private char zeroKeys[] = {'0'};
    private char oneKeys[] = {'1'};
    private char punctKeys[] = {'?', '.', '1'};
    private char twoKeys[] = {'A', 'B', 'C', '2'};
    private char threeKeys[] = {'D', 'E', 'F', '3'};
    private char fourKeys[] = {'G', 'H', 'I', '4'};
    private char fiveKeys[] = {'J', 'K', 'L', '5'};
    private char sixKeys[] = {'M', 'N', 'O', '6'};
    private char sevenKeys[] = {'P', 'Q', 'R', 'S', '7'};
    private char eightKeys[] = {'T', 'U', 'V', '8'};
    private char nineKeys[] = {'W', 'X', 'Y', 'Z', '9'};

    private int lastCharKey = -1;
    private int charIndex = 0;
    private char currentChar;
    private boolean charTyped = false;
    private int elapsed = 0;
    private int holdElapsed;
    private boolean held = false;

    // fields for validating email
    public char atSign = '?';
    public char dotSign = '.';
    public int atCount = 0;

    // Constructor shared by the static and dynamic version
    private Menu(byte id, int sz, int[] rows_perc, int[] cols_perc, int width, int height, byte type, byte rptMode, int visRows, boolean dynamic) {
        int totalHeight = 0;
        int autoRowInc;
        int autoColInc;
        int colSum = 0;
        int totalWidth = 0;
        int fixedRows = 0;
        int fixedCols = 0;
        int sum = 0;

        this.dynamic = dynamic;
        this.height = height;
        this.totalWidth = width;

        fonts = FontRenderer.getInstance();
        this.id = id;
        if(!this.dynamic) {
            controls = new TextItem[sz];
        }
        rowOffsets = new int[rows_perc.length];
        columnOffsets = new int[cols_perc.length];
        repeatMode = rptMode;
        visibleRows = visRows;

        // ----------------------- Oblicznie rozmiarow wiersza-----------------------------
        for(int i = 0; i < rows_perc.length; i++) {
            if(type == 0 && rows_perc[i] > 100) {
                throw new RuntimeException("Bad percent: " + rows_perc[i]);
            }
            else if(rows_perc[i] > 0) {
                if(type == 0) {
                    rowOffsets[i] = (height * rows_perc[i]) / 100;
                }
                else {
                    rowOffsets[i] = rows_perc[i];
                }
                totalHeight += rowOffsets[i];
            }
            // This is a fraction
            else {
                fixedRows++;
            }
        }

        // If we have any variable-size rows ...
        if(fixedRows > 0) {
            // Example: height 100 and rows {30, 0, 0} with type 0 give sizes 30, 35, 35 and
            // offsets 0, 30, 65.
            autoRowInc = (height - totalHeight) / fixedRows;
        }
        else {
            autoRowInc = 0;
        }

        // Now figure out exactly where all the rows go ...
        int yPos = 0;
        for(int i = 0; i < rows_perc.length; i++) {
            // Fixed size row: just use what's given
            if(rows_perc[i] > 0) {
                int tmpInt = rowOffsets[i];
                rowOffsets[i] = yPos;
                yPos += tmpInt;
            }
            // Automatically sized row: use any unclaimed space
            else {
                rowOffsets[i] = yPos;
                yPos += autoRowInc;
            }
        }

        // Compensate for any integer truncation errors ...
        rowOffsets[rowOffsets.length - 1] += (height - yPos);
        // -------------------------------------------------------------------------------

        // --------------------------------Oblicznie szerokosci kolumny --------------------
        for(int i = 0; i < cols_perc.length; i++) {
            // Make sure this is in range!
            if(type == 0 && cols_perc[i] > 100) {
                throw new RuntimeException("Bad percent: " + cols_perc[i]);
            }

            // Percentage size col
            else if(cols_perc[i] > 0) {
                // Get the size ...
                if(type == 0) {
                    columnOffsets[i] = (width * cols_perc[i]) / 100;
                }
                else {
                    columnOffsets[i] = cols_perc[i];
                }
                colSum += columnOffsets[i];
            }
            // This is a fraction
            else {
                fixedCols++;
            }
        }

        // If we have any variable-size columns ...
        if(fixedCols > 0) {
            autoColInc = (width - colSum) / fixedCols;
        }
        else {
            autoColInc = 0;
        }

        // Now figure out exactly where all the columns go ...
        int xPos = 0;
        for(int i = 0; i < cols_perc.length; i++) {
            // Fixed size column: just use what's given
            if(cols_perc[i] > 0) {
                int tmpInt = columnOffsets[i];
                columnOffsets[i] = xPos;
                xPos += tmpInt;
            }

            // Automatically sized column: use any unclaimed space
            else {
                columnOffsets[i] = xPos;
                xPos += autoColInc;
            }
        }

        // Compensate for any integer truncation errors ...
        columnOffsets[columnOffsets.length - 1] += (width - xPos);
        // -------------------------------------------------------------------------------

    }

    public static Menu create(int sz, int[] rows_perc, int[] cols_perc, int width, int height, byte type, byte rptMode) {
        created++;
        return new Menu(created, sz, rows_perc, cols_perc, width, height, type, rptMode, 0, false);
    }

    public static Menu create(int[] rows_perc, int[] cols_perc, int width, int height, byte type, byte rptMode, int visibleRows) {
        created++;
        return new Menu(created, 0, rows_perc, cols_perc, width, height, type, rptMode, visibleRows, true);
    }

    /**
     * Only the Vector is emptied. A static menu's array keeps its items, and new ones overwrite
     * from id 0. focusedId is not reset.
     */
    public final void clear() {
        dynamicControls.removeAllElements();
        addedCount = -1;
    }

    /**
     * Returns the new control's id, which is its index in controls or dynamicControls; ids restart
     * at 0 after clear(). A static menu throws once more controls are added than were declared.
     */
    private int addControl(int type, int width, int height, int focusOrder, int row, int col, int anchor, int align, SpriteSheet icon, StringBuffer txt, int margin, int offsetAmount) {
        addedCount++;
        if(!dynamic && addedCount >= controls.length) {
            throw new RuntimeException("More controls added the declared!!");
        }
        TextItem newCon = new TextItem();
        newCon.kind = type;
        newCon.focusOrder = focusOrder;
        // Vertical placement uses anchor bits 8, 16 and 32, and horizontal placement uses bits
        // 1, 2 and 4 of the same anchor; align is only stored in alignFlags. addItem's 18 is
        // 16 + 2, centred both ways.
        newCon.alignFlags = align;
        newCon.backdrop = icon;
        newCon.text = txt;
        newCon.visible = true;
        newCon.state = 0;
        newCon.margin = margin;
        newCon.width = width;
        newCon.height = height;
        newCon.anchorFlags = 0;

        // Scrolled lists may pass rows beyond the grid; these are clamped to the last row. Columns
        // are not clamped.
        if(visibleRows != 0) {
            if(row >= rowOffsets.length) {
                row = rowOffsets.length - 1;
            }
        }

        // Calculate the edges if using either top or bottom anchoring ...
        if((anchor & 8) != 0) {
            // anchorFlags takes the Graphics anchor constants: TOP 16, VCENTER 2, BOTTOM 32, LEFT
            // 4, HCENTER 1, RIGHT 8. The last row or column measures to height or totalWidth,
            // since no offset follows it.
            newCon.baseY = rowOffsets[row] + offsetAmount;
            newCon.anchorFlags |= 16;
        }
        else if((anchor & 16) != 0) {
            if(row < rowOffsets.length - 1) {
                newCon.baseY = (rowOffsets[row] + ((rowOffsets[row + 1] - rowOffsets[row]) / 2));
            }
            else {
                newCon.baseY = (rowOffsets[row] + ((this.height - rowOffsets[row]) / 2));
            }
            newCon.anchorFlags |= 2;
        }
        else if((anchor & 32) != 0) {
            if(row < rowOffsets.length - 1) {
                // Bottom-edge of the panel
                newCon.baseY = rowOffsets[row] + ((rowOffsets[row + 1] - rowOffsets[row])) - offsetAmount;
            }
            else {
                newCon.baseY = rowOffsets[row] + ((this.height - rowOffsets[row])) - offsetAmount;
            }

            newCon.anchorFlags |= 32;
        }

        // Calculate the edges if using either left or right anchoring ...
        if((anchor & 1) != 0) {
            newCon.baseX = columnOffsets[col] + offsetAmount;
            newCon.anchorFlags |= 4;
        }
        else if((anchor & 2) != 0) {
            if(col < columnOffsets.length - 1) {
                newCon.baseX = columnOffsets[col] + ((columnOffsets[col + 1] - columnOffsets[col]) >> 1);
            }
            else {
                newCon.baseX = columnOffsets[col] + ((totalWidth - columnOffsets[col]) >> 1);
            }
            newCon.anchorFlags |= 1;
        }
        else if((anchor & 4) != 0) {
            if(col < columnOffsets.length - 1) {
                // Right-edge of the panel
                newCon.baseX = columnOffsets[col] + ((columnOffsets[col + 1] - columnOffsets[col])) - offsetAmount;
            }
            else {
                newCon.baseX = totalWidth - offsetAmount;
            }
            newCon.anchorFlags |= 8;
        }

        // These kinds skip the early layout. setFonts below lays out every control once its fonts
        // are set, and addLabel lays out again after sizing.
        if(type != 6 && type != 1 && type != 7 && type != 8 && type != 9) {
            newCon.layout(baseX, baseY, fonts);
        }

        // The first control added with focusOrder 0 takes focus. state 1 marks focus, 0 is plain, and
        // handleInput's select bit sets 2.
        if(focusOrder == 0 && focusedId < 0) {
            focusedId = addedCount;
            newCon.state = 1;
        }
        if(dynamic) {
            dynamicControls.addElement(newCon);
        }
        else {
            controls[addedCount] = newCon;
        }

        setFonts(addedCount, "FONT_NORMAL", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED_2");

        return addedCount;
    }

    /**
     * In a dynamic menu any out-of-range index, not only focusedId, lowers focusedId by one and
     * retries with it until it fits. Example: 3 controls and index 7 with focusedId 5 leave
     * focusedId at 2 and return control 2. Returns null once focusedId is 0 or below, and always
     * returns null out of range in a static menu.
     */
    public final TextItem getControl(int idx) {
        if(idx >= 0 && idx < controlCount()) {
            if(dynamic) {
                return (TextItem)dynamicControls.elementAt(idx);
            }
            else {
                return controls[idx];
            }
        }
        else if(dynamic) {
            if(focusedId > 0) {
                focusedId--;
                System.out.println("ZADZIALALO AUTOMATYCZNE ZMNIEJSZANIE focusedID W DYNAMICZNYCH KONTROLKACH");
                return getControl(focusedId);
            }
            else {
                System.out.println("odwolanie do nie istniejacej kontrolki");
                return null;
            }
        }
        else {
            System.out.println("odwolanie do nie istniejacej kontrolki");
            return null;
        }
    }

    /**
     * For a static menu this is the declared size, so slots not yet added are null; paint throws
     * on them.
     */
    private int controlCount() {
        if(dynamic) {
            return dynamicControls.size();
        }
        else {
            return controls.length;
        }
    }

    public final void tick(int delta) {
        delayLeft -= delta;
        if(delayLeft < 0) {
            delayLeft = 0;
        }

        intervalLeft -= delta;
        if(intervalLeft < 0) {
            intervalLeft = 0;
        }

        // once the hold threshold has passed, move the cursor past the pending character
        if(editing && textDirty) {
            if((System.currentTimeMillis() - lastKeyTime > holdThreshold) && getControl(focusedId).cursor <= getControl(focusedId).secondText.length() - 1) {
                getControl(focusedId).cursor++;
                textDirty = false;
            }
            held = false;
        }

        // flag whether the edited field already holds input
        if(inputActive && focusedId >= 0 && getControl(focusedId) != null) {
            // editState 10 is the editing state and 20 the committed one. For user and password
            // fields, any typed text raises rightKeyPressed. Email fields keep a one-character
            // fixed prefix, so they need a cursor at 2 or more, or a length other than 1. Other
            // kinds return without touching the flag.
            if(getControl(focusedId).editState == 10) {
                if(getControl(focusedId).kind == 7 || getControl(focusedId).kind == 8) {
                    if(getControl(focusedId).cursor >= 1 || getControl(focusedId).secondText.length() != 0) {
                        MainMenuView.getInstance().rightKeyPressed = true;
                        return;
                    }
                }
                else if(getControl(focusedId).kind == 9) {// EMAIL field
                    if(getControl(focusedId).cursor >= 2 || getControl(focusedId).secondText.length() != 1) {
                        MainMenuView.getInstance().rightKeyPressed = true;
                        return;
                    }
                }
                else {
                    return;
                }
            }
            MainMenuView.getInstance().rightKeyPressed = false;
        }
    }

    /**
     * Toggles the focused text field between editing (editState 10) and committed (20). Leaving
     * edit mode copies secondText into savedText, which restoreIfEmpty restores from. A field
     * with isEmail set is committed only once validateEmail accepts it; otherwise editing goes on.
     */
    private void advanceEditState() {
        if(focusedId >= 0) {
            if(getControl(focusedId).kind == 7 || getControl(focusedId).kind == 8 || getControl(focusedId).kind == 9) {
                if(getControl(focusedId).editState == 10) {
                    if(!getControl(focusedId).isEmail || validateEmail(getControl(focusedId).secondText)) {
                        getControl(focusedId).editState = 20;
                    }
                    else {
                        editing = true;
                    }
                    getControl(focusedId).savedText.setLength(0);
                    getControl(focusedId).savedText.append((Object)getControl(focusedId).secondText);
                }
                else {
                    getControl(focusedId).editState = 10;
                    editing = true;
                }
            }

            // Runs after the toggle, so editState 10 here means the password field was just
            // entered; it always starts empty with the cursor at 0.
            if(getControl(focusedId).kind == 8) {
                if(getControl(focusedId).editState == 10) {
                    getControl(focusedId).secondText.delete(0, getControl(focusedId).secondText.length());
                    getControl(focusedId).cursor = 0;
                }
                else if(Layout.autoSubmit) {
                    Storage.save();
                }
            }
            else if(getControl(focusedId).kind == 7 || getControl(focusedId).kind == 9) {
                if(getControl(focusedId).editState == 20) {
                    Storage.save();
                }
            }
        }
    }

    /**
     * emailText must not be empty, since t[0] throws ArrayIndexOutOfBoundsException on an empty
     * buffer. Character pairs are checked only from indices 2–3 onward, and atCount != 1 also
     * rejects text with no atSign. Each failure shows its message and hides the controls after the
     * focused one.
     */
    private boolean validateEmail(StringBuffer emailText) {
        char t[] = emailText.toString().toCharArray();

        if(t[0] == atSign || t[0] == dotSign) {
            setError(false, true, new StringBuffer("Illegal email start . or @"));
            return false;
        }
        else if(t[t.length - 1] == atSign || t[t.length - 1] == dotSign) {
            setError(false, true, new StringBuffer("Illegal email end . or @"));
            return false;
        }
        else {
            atCount = 0;
            for(int i = 0; i < t.length; i++) {
                if(t[i] == atSign) {
                    atCount++;
                }
                if(i > 2) {
                    if(t[i - 1] == dotSign && t[i] == atSign) {
                        setError(false, true, new StringBuffer("Illegal sequence .@"));
                        return false;
                    }
                    else if(t[i - 1] == dotSign && t[i] == dotSign) {
                        setError(false, true, new StringBuffer("Illegal sequence .."));
                        return false;
                    }
                    else if(t[i - 1] == atSign && t[i] == dotSign) {
                        setError(false, true, new StringBuffer("Illegal sequence @."));
                        return false;
                    }
                }
            }

            if(atCount != 1) {
                setError(false, true, new StringBuffer("More then one @"));
                return false;
            }
        }

        return true;
    }

    /**
     * Ignored while a text field is being edited. FIRE_PRESSED marks the focused control with state
     * 2, at most once per repeatInterval. repeatMode 0 moves focus on DOWN_PRESSED (next) and
     * UP_PRESSED (previous); any other mode uses RIGHT_PRESSED (next) and LEFT_PRESSED (previous).
     * Either way focus moves at most once per holdDelay.
     */
    public final void handleInput(int keys) {
        int newFoc = -1;
        if(!editing) {
            if((keys & GameCanvas.FIRE_PRESSED) != 0) {
                if(intervalLeft <= 0) {
                    if(focusedId >= 0) {
                        getControl(focusedId).state = 2;
                    }
                    intervalLeft = repeatInterval;
                }
            }
            else {
                if(repeatMode == 0) {
                    if((keys & GameCanvas.DOWN_PRESSED) != 0) {
                        if(delayLeft <= 0) {
                            newFoc = findNeighbor(focusedId, true);
                            delayLeft = holdDelay;
                        }
                    }
                    else if((keys & GameCanvas.UP_PRESSED) != 0) {
                        if(delayLeft <= 0) {
                            newFoc = findNeighbor(focusedId, false);
                            delayLeft = holdDelay;
                        }
                    }
                }
                else {
                    if((keys & GameCanvas.LEFT_PRESSED) != 0) {
                        if(delayLeft <= 0) {
                            newFoc = findNeighbor(focusedId, false);
                            delayLeft = holdDelay;
                        }
                    }
                    else if((keys & GameCanvas.RIGHT_PRESSED) != 0) {
                        if(delayLeft <= 0) {
                            newFoc = findNeighbor(focusedId, true);
                            delayLeft = holdDelay;
                        }
                    }
                }

                if(newFoc >= 0) {
                    if(focusedId >= 0) {
                        getControl(focusedId).state = 0;
                    }
                    getControl(newFoc).state = 1;
                    focusedId = newFoc;
                }
            }
        }
    }

    /**
     * Multi-tap entry. Pressing the same key again within holdThreshold ms steps through its set
     * and overwrites the pending character. Pressing 2 three times quickly gives 'A', 'B', 'C'; a
     * fourth press gives '2' and a fifth wraps to 'A'. A different key within the threshold first
     * moves the cursor past the pending character. Input is refused once checkLimit reports the
     * maximum.
     */
    private void cycleChar(char[] buffer, int code) {

        if(checkLimit()) {
            return;
        }
        
        if(lastCharKey != code) {
            charIndex = 0;
        }
        else {
            charIndex++;
        }

        if(charIndex >= buffer.length) {
            charIndex = 0;
        }

        // After the threshold, the same key restarts at the first character instead of continuing
        // the cycle.
        if(System.currentTimeMillis() - lastKeyTime > holdThreshold) {
            if(lastCharKey == code) {
                charIndex = 0;
            }
        }
        else {
            if((lastCharKey != code || getControl(focusedId).digitsOnly) &&
                      getControl(focusedId).cursor <= getControl(focusedId).secondText.length() - 1) {
                getControl(focusedId).cursor++;
            }
        }

        // Fields with digitsOnly set always take the last entry of the set, which is the digit itself.
        if(getControl(focusedId).digitsOnly) {
            currentChar = buffer[buffer.length - 1];
        }
        else {
            currentChar = buffer[charIndex];
        }

        // A cursor past the end appends; otherwise the character at the cursor is replaced.
        // textDirty lets tick() step the cursor on once the threshold passes with no further key.
        if(System.currentTimeMillis() - lastKeyTime > holdThreshold) {
            // a new character period starts
            // check if we already have something in the secondtext buffer - if not- add new
            if(getControl(focusedId).cursor > getControl(focusedId).secondText.length() - 1) {
                getControl(focusedId).secondText.append(currentChar);

                checkMinLength();
                textDirty = true;
            }
            else {
                getControl(focusedId).secondText.setCharAt(getControl(focusedId).cursor, currentChar);
                checkMinLength();

                textDirty = true;
            }
        }
        else {
            if(lastCharKey == code && !getControl(focusedId).digitsOnly) {
                if(getControl(focusedId).cursor == 0 && getControl(focusedId).secondText.length() == 0) {
                    getControl(focusedId).secondText.append(currentChar);
                }
                else {
                    getControl(focusedId).secondText.setCharAt(getControl(focusedId).cursor, currentChar);
                }
            }
            else {
                if(getControl(focusedId).cursor > getControl(focusedId).secondText.length() - 1) {
                    if(checkLimit()) {
                        return;
                    }
                    getControl(focusedId).secondText.append(currentChar);
                    checkMinLength();
                }
                else {
                    // The cursor was already advanced past the pending character above, so this
                    // replaces the character at the cursor, as every other branch does.
                    getControl(focusedId).secondText.setCharAt(getControl(focusedId).cursor, currentChar);
                    checkMinLength();
                }
            }
        }

        // Set last, so every threshold test above measures from the previous key press.
        lastKeyTime = System.currentTimeMillis();

        lastCharKey = code;
    }

    /**
     * bounds is the lowest cursor position: 1 for email fields, so the fixed first character is
     * never reached. The cursor can move right to one past the end.
     */
    private void moveCursor(int code, int bounds) {
        // A moved cursor ends the multi-tap window, so the next key starts a new character there.
        lastKeyTime = 0;
        if(code == -3) {
            if(getControl(focusedId).cursor > bounds) {
                textDirty = false;
                getControl(focusedId).cursor--;
            }
        }
        else if(code == -4) {
            if(getControl(focusedId).cursor <= getControl(focusedId).secondText.length() - 1) {
                textDirty = false;
                getControl(focusedId).cursor++;
            }
        }
    }

    /**
     * Inserts a key's digit on a long press. charTyped limits this to one insert per press and
     * stops onKeyReleased from marking the text dirty.
     */
    private void insertChar(char character) {

        if(checkLimit()) {
            return;
        }

        if(getControl(focusedId).cursor > getControl(focusedId).secondText.length()) {
            getControl(focusedId).secondText.append(character);
            checkMinLength();
        }
        else {
            getControl(focusedId).secondText.setCharAt(getControl(focusedId).cursor, character);
            checkMinLength();
        }

        textDirty = true;
        charTyped = true;
    }

    /**
     * After a long press, release marks the text dirty only when onKeyHeld saw the hold and its
     * measured time was within holdThreshold. A quick release with no insert sets textDirty, so
     * tick() moves the cursor on later.
     */
    public final void onKeyReleased(int code) {
        if(editing) {

            if(checkLimit()) {
                return;
            }
            elapsed = (int)(System.currentTimeMillis() - lastKeyTime);

            // avoid update on delete and left right arrows events
            if(code == -7 || code == -8 || code == -3 || code == -4) {
                return;
            }

            if(elapsed > holdThreshold) {
                if(!held) {
                    return;
                }
                else if(holdElapsed > holdThreshold) {
                    return;
                }
                else {
                    textDirty = true;
                    return;
                }
            }
            else if(!charTyped) {
                textDirty = true;
            }
        }
    }

    /**
     * Acts only once the key has been down longer than holdThreshold. Delete and arrow keys then
     * repeat on every call; digits insert once, since insertChar sets charTyped.
     */
    public final void onKeyHeld(int code) {
        if(editing) {

            held = true;

            if(charTyped) {
                return;
            }

            textDirty = false;
            holdElapsed = (int)(System.currentTimeMillis() - lastKeyTime);
            if(holdElapsed <= holdThreshold) {
                return;
            }

            switch(code) {
                case -8:
                case -7:
                    textDirty = false;
                    // This only refreshes the caption and the following controls' visibility; its
                    // result does not stop the delete.
                    checkLimit();
                    if(getControl(focusedId).kind == 9) {
                        deleteChar(1);
                    }
                    else {
                        deleteChar(0);
                    }
                    return;

                case -4:
                case -3:
                    if(getControl(focusedId).kind == 9) {
                        moveCursor(code, 1);
                    }
                    else {
                        moveCursor(code, 0);
                    }
                    return;

                case Canvas.KEY_NUM0:
                    insertChar(zeroKeys[zeroKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM1:
                    insertChar(oneKeys[oneKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM2:
                    insertChar(twoKeys[twoKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM3:
                    insertChar(threeKeys[threeKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM4:
                    insertChar(fourKeys[fourKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM5:
                    insertChar(fiveKeys[fiveKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM6:
                    insertChar(sixKeys[sixKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM7:
                    insertChar(sevenKeys[sevenKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM8:
                    insertChar(eightKeys[eightKeys.length - 1]);
                    return;
                case Canvas.KEY_NUM9:
                    insertChar(nineKeys[nineKeys.length - 1]);
                    return;
            }
        }
    }

    /**
     * bounds is the fixed prefix length; neither the text length nor the cursor goes below it.
     * Example: "xab" with cursor 3 and bounds 1 loses 'b', leaving "xa" with cursor 2.
     */
    private void deleteChar(int bounds) {
        if(getControl(focusedId).secondText.length() > bounds) {
            // delete char at the cursor position, but when cursor is behind the last item,
            // remove the one before the last character
            if(getControl(focusedId).cursor == bounds) {
                getControl(focusedId).secondText.deleteCharAt(getControl(focusedId).cursor);
            }
            else {
                getControl(focusedId).secondText.deleteCharAt(getControl(focusedId).cursor - 1);
            }
        }

        if(getControl(focusedId).cursor > bounds) {
            getControl(focusedId).cursor--;
        }
    }

    /**
     * Fires when only the fixed prefix is left. The field reverts to a copy of savedText, the error
     * clears and edit mode ends.
     */
    private boolean restoreIfEmpty(int bounds) {
        if(getControl(focusedId).secondText.length() == bounds) {
            getControl(focusedId).secondText = new StringBuffer(
                    getControl(focusedId).savedText.toString());
            setError(true, true, null);
            editing = false;
            advanceEditState();
            return true;
        }
        return false;
    }

    /**
     * Compares the cursor, not the text length, with the maximum. Example with maxUserLength 10:
     * cursor 9 clears the error, while cursor 10 shows userTooLongMsg and returns true, so the
     * caller drops the key.
     */
    private boolean checkLimit() {
        if(getControl(focusedId).kind == 7) {
            if(getControl(focusedId).cursor >= Layout.maxUserLength) {
                setError(false, true, Layout.userTooLongMsg);
                return true;
            }
            else if(getControl(focusedId).cursor + 1 == Layout.maxUserLength) {
                setError(true, true, null);
                return false;
            }

        }
        else if(getControl(focusedId).kind == 8) {// PASS
            if(getControl(focusedId).cursor >= Layout.maxPassLength) {
                setError(false, true, Layout.passTooLongMsg);
                return true;
            }
            else if(getControl(focusedId).cursor + 1 == Layout.maxPassLength) {
                setError(true, true, null);
                return false;
            }

        }
        else if(getControl(focusedId).kind == 9) {// EMAIL
            if(getControl(focusedId).cursor >= Layout.maxEmailLength) {
                setError(false, true, Layout.emailTooLongMsg);
                return true;
            }
            else if(getControl(focusedId).cursor + 1 == Layout.maxEmailLength) {
                setError(true, true, null);
                return false;
            }

        }
        return false;
    }

    /**
     * Clears a shown caption as the cursor reaches one below the minimum, e.g. cursor 3 with
     * minUserLength 4. Email fields have no minimum here.
     */
    private void checkMinLength() {

        if(getControl(focusedId).caption == null) {
            return;
        }

        if(getControl(focusedId).kind == 7) {// USER
            if(getControl(focusedId).cursor < Layout.minUserLength) {
                if(getControl(focusedId).cursor + 1 == Layout.minUserLength) {
                    setError(true, true, null);
                }
            }
        }
        else if(getControl(focusedId).kind == 8) {// PASS
            if(getControl(focusedId).cursor < Layout.minPassLength) {
                if(getControl(focusedId).cursor + 1 == Layout.minPassLength) {
                    setError(true, true, null);
                }
            }
        }
    }

    /**
     * With followingOnly true, only controls after the focused one change: hidden on error, shown
     * on success. Otherwise all other controls change. A helperCaption of null removes the caption.
     */
    private void setError(boolean success, boolean followingOnly, StringBuffer helperCaption) {
        getControl(focusedId).setCaption(helperCaption);
        for(int i = 0; i < controlCount(); i++) {
            if(followingOnly) {
                if(i > focusedId) {
                    getControl(i).visible = success;
                }
            }
            else {
                if(i != focusedId) {
                    getControl(i).visible = success;
                }
            }
        }
    }

    public final void onKeyPressed(int code) {
        if(editing) {
            charTyped = false;
            held = false;

            // COMMIT TEXT AND EXIT EDITING MODE TRIGGERS
            switch(code) {
                case -8:
                    break;
                // restore the saved text when nothing beyond the fixed prefix was typed
                case -7:
                    if(getControl(focusedId).kind == 9) {
                        if(restoreIfEmpty(1)) {
                            return;
                        }
                    }
                    else {
                        if(restoreIfEmpty(0)) {
                            return;
                        }
                    }
                    break;
                case -1:
                case -2:
                case -5:
                case -6:
                    if(getControl(focusedId).kind == 7) {
                        if(getControl(focusedId).secondText.length() >= Layout.minUserLength &&
                           getControl(focusedId).secondText.length() <= Layout.maxUserLength) {

                            setError(true, true, null);
                            editing = false;
                            advanceEditState();
                            return;
                        }
                        else if(getControl(focusedId).secondText.length() < Layout.minUserLength) {
                            setError(false, true, Layout.userTooShortMsg);
                            return;
                        }
                        else if(getControl(focusedId).secondText.length() > Layout.maxUserLength) {
                            setError(false, true, Layout.userTooLongMsg);
                            return;
                        }
                    }
                    else if(getControl(focusedId).kind == 8) {
                        if(getControl(focusedId).secondText.length() >= Layout.minPassLength &&
                           getControl(focusedId).secondText.length() <= Layout.maxPassLength) {

                            setError(true, true, null);
                            editing = false;
                            advanceEditState();
                            return;
                        }
                        else if(getControl(focusedId).secondText.length() < Layout.minPassLength) {
                            setError(false, true, Layout.passTooShortMsg);
                            return;
                        }
                        else if(getControl(focusedId).secondText.length() > Layout.maxPassLength) {
                            setError(false, true, Layout.passTooLongMsg);
                            return;
                        }
                    }// email
                    else if(getControl(focusedId).kind == 9) {
                        setError(true, true, null);
                        editing = false;
                        advanceEditState();
                        return;
                    }
                    return;
            }

            // EDITING CONTROL TRIGGERS
            switch(code) {
                case -8:
                case -7:
                    textDirty = false;
                    if(getControl(focusedId).kind == 9) {
                        deleteChar(1);
                    }
                    else {
                        deleteChar(0);
                    }
                    return;

                case -4:
                case -3:
                    if(getControl(focusedId).kind == 9) {
                        moveCursor(code, 1);
                    }
                    else {
                        moveCursor(code, 0);
                    }
                    return;
                case Canvas.KEY_NUM0:
                    cycleChar(zeroKeys, code);
                    return;
                case Canvas.KEY_NUM1:
                    if(getControl(focusedId).isEmail) {
                        cycleChar(punctKeys, code);
                    }
                    else {
                        cycleChar(oneKeys, code);
                    }
                    return;
                case Canvas.KEY_NUM2:
                    cycleChar(twoKeys, code);
                    return;
                case Canvas.KEY_NUM3:
                    cycleChar(threeKeys, code);
                    return;
                case Canvas.KEY_NUM4:
                    cycleChar(fourKeys, code);
                    return;
                case Canvas.KEY_NUM5:
                    cycleChar(fiveKeys, code);
                    return;
                case Canvas.KEY_NUM6:
                    cycleChar(sixKeys, code);
                    return;
                case Canvas.KEY_NUM7:
                    cycleChar(sevenKeys, code);
                    return;
                case Canvas.KEY_NUM8:
                    cycleChar(eightKeys, code);
                    return;
                case Canvas.KEY_NUM9:
                    cycleChar(nineKeys, code);
                    return;
            }
        }
    }

    /**
     * Returns the first control whose focusOrder is one above (next) or one below startIdx's. At
     * either end it wraps to the lowest or highest focusOrder, except in a scrolled list
     * (visibleRows != 0), where focus stays put. Controls with focusOrder -1 or 100 and
     * above are never picked as the lowest. Returns -1 when nothing is focused. Example: with
     * paddings 0, 1, 2 and focus on 2, next gives 0.
     */
    private int findNeighbor(int startIdx, boolean next) {
        int prevIdx = -1;
        int minOrder = 100;
        int maxOrder = 0;
        int maxId = 0;
        int minId = 0;
        int startOrder = -1;

        if(startIdx >= 0 && startIdx < controlCount()) {
            startOrder = getControl(startIdx).focusOrder;
        }

        for(int i = 0; i < controlCount(); i++) {
            if(getControl(i).focusOrder > maxOrder) {
                maxOrder = getControl(i).focusOrder;
                maxId = i;
            }
            if(getControl(i).focusOrder != -1) {
                if(getControl(i).focusOrder < minOrder) {
                    minOrder = getControl(i).focusOrder;
                    minId = i;
                }
            }
            if(next && startOrder >= 0 && getControl(i).focusOrder == startOrder + 1) {
                return i;
            }
            else if(!next && startOrder != 0 && startOrder >= 0 && getControl(i).focusOrder == startOrder - 1) {
                return i;
            }
        }

        if(focusedId < 0 && startOrder < 0) {
            prevIdx = -1;
        }
        else if(focusedId >= 0 && startOrder >= 0) {
            if(!next) {
                if(startOrder == 0) {
                    if(visibleRows != 0) {
                        return focusedId;
                    }
                    else {
                        prevIdx = maxId;
                    }
                }
                else {
                    prevIdx = minId;
                }
            }
            else {
                if(startOrder == maxOrder) {
                    if(visibleRows != 0) {
                        return focusedId;
                    }
                    else {
                        prevIdx = minId;
                    }
                }
                else {
                    prevIdx = minId;
                }
            }
        }
        else {
            prevIdx = minId;
        }

        return prevIdx;
    }

    public final int addItem(int type, int focusOrder, int row, int col, SpriteSheet icon, StringBuffer txt) {
        return addControl(type, 0, 0, focusOrder, row, col, 18, 18, icon, txt, 0, 0);
    }

    /**
     * Text that fails to wrap is logged, and the box keeps a lineCount of 1. visibleLines counts
     * whole lines that fit the height, e.g. 60 / 12 = 5; a lineHeight of 0 throws. The box is laid
     * out again once sized.
     */
    public final int addLabel(int width, int height, int focusOrder, int row, int col, int anchor, int align, StringBuffer text, int offsetAmount) {
        int lines = 1;
        int newID = addControl(6, width, height, focusOrder, row, col, anchor, align, null, text, 0, offsetAmount);

        try {
            lines = fonts.countLines(width, height, text, (align & 2) != 0);
        }
        catch(Exception ex) {
            System.out.println("ScrollBox area is to small to render text!" + ex.toString());
        }

        if(lines < 1) {
            lines = 1;
        }

        getControl(newID).lineCount = lines;
        getControl(newID).visibleLines = height / fonts.lineHeight;
        getControl(newID).scrollOffset = 0;

        getControl(newID).layout(baseX, baseY, fonts);

        return newID;
    }

    public final void paint(Graphics g) {
        int oldY = -1;
        int offsetCounter = 0;

        for(int i = 0; i < controlCount(); i++) {
            // For a static menu this is a declared slot that addControl never filled.
            if(getControl(i) == null) {
                throw new RuntimeException("More controls declared than added! Added: " +
                        i +
                        ", declared: " +
                        controls.length);
            }
            oldY = -1;
            int size = controlCount();

            if(visibleRows == 0 || i >= size) {
                getControl(i).paint(g, fonts);
                continue;
            }

            // scrollTop is adjusted inside the loop, so one paint can move it several steps, until
            // focus is no longer in the last visible row. Example: visibleRows 4, 10 controls,
            // focusedId 5 and scrollTop 0 end with scrollTop 3, so focus sits in the third visible
            // row. It stops moving once the window reaches the end of the list.
            if(focusedId < scrollTop) {
                scrollTop = 0;
            }
            else if(focusedId - scrollTop >= visibleRows - 1 && scrollTop + visibleRows != size) {
                scrollTop++;
            }
            else if(focusedId == scrollTop && scrollTop > 0) {
                scrollTop--;
            }

            if(i >= scrollTop && i < scrollTop + visibleRows) {
                oldY = getControl(i).baseY;
                // Visible items take the y of controls 0, 1, 2, ... in turn, so the first
                // visibleRows controls define the on-screen slots. Each item gets its own y back
                // after painting. Example: with scrollTop 3, control 3 is drawn at control 0's y.
                getControl(i).baseY = getControl(offsetCounter).baseY;
                offsetCounter++;
            }
            else {
                continue;
            }

            getControl(i).paint(g, fonts);

            if(oldY != -1) {
                getControl(i).baseY = oldY;
            }
        }
    }

    /**
     * normalFont, highlightedFont and disabledFont receive the three fonts; only the normal
     * one is loaded. Throws for an id with no control.
     */
    private void setFonts(int id, String normalFont, String highlightedFont, String disabledFont) {
        if(id >= controlCount() || id < 0 || getControl(id) == null) {
            throw new RuntimeException("There is no control with ID " +
                    id);
        }

        getControl(id).normalFont = FontRenderer.getFont(normalFont);

        getControl(id).highlightedFont = FontRenderer.getFont(highlightedFont);

        getControl(id).disabledFont = FontRenderer.getFont(disabledFont);

        FontRenderer.getInstance().loadFont(getControl(id).normalFont);
        getControl(id).layout(baseX, baseY, fonts);
    }
}
