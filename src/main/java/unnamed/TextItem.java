/*
 * Holds one on-screen element whose kind number decides how it is placed and drawn. layout turns
 * the parent position, baseX/baseY, the anchor and align bits, margin and font measurements into
 * originX/originY (backdrop position) and drawX/drawY (text position). paint reads those values,
 * so layout has to run first whenever the position or text changes. For kinds 7, 8 and 9, paint
 * also calls layoutText to place secondText and draws the caption box under it. Each text branch
 * of paint sets the shared FontRenderer's font by state and sets normalFont back afterwards, so
 * the next item starts from the normal font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem {
    /**
     * Anchor bits say which point of the box baseX/baseY names. The horizontal tests run center,
     * then left, then right, and the vertical ones run center, then top, then bottom, so when
     * several bits are set the first match wins.
     */
    private static final int ANCHOR_HORIZONTAL_CENTER = 1;
    private static final int ANCHOR_VERTICAL_CENTER = 2;
    private static final int ANCHOR_LEFT = 4;
    private static final int ANCHOR_RIGHT = 8;
    private static final int ANCHOR_TOP = 16;
    private static final int ANCHOR_BOTTOM = 32;

    /**
     * Align bits place the text inside width/height and use different bit values from the anchor
     * bits, so 1 means a centered anchor but left alignment.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_HORIZONTAL_CENTER = 2;
    private static final int ALIGN_RIGHT = 4;
    private static final int ALIGN_TOP = 8;
    private static final int ALIGN_VERTICAL_CENTER = 16;
    private static final int ALIGN_BOTTOM = 32;

    /**
     * Selects the backdrop frame and the font: 0 uses normalFont, 1 and 2 use highlightedFont,
     * except kind 8, which uses disabledFont for 2.
     */
    public int state;
    public int focusOrder;
    public int width, height;
    /**
     * Used as a divisor to estimate one line's character count for width, and as the line count
     * passed to measureHeight.
     */
    public int lineCount;
    /**
     * The window of text lines that paint shows for kinds 1 and 6; paint may rewrite scrollOffset
     * when it is out of range.
     */
    public int scrollOffset, visibleLines;
    public int baseX, baseY;
    public boolean visible;
    /**
     * Kinds 2, 3 and 4 are text over a backdrop with a highlight bar, 5 is backdrop only, 1 and 6
     * are scrolled text windows, and 7, 8 and 9 draw text with secondText and a cursor.
     */
    public int kind, alignFlags, margin, anchorFlags;
    public StringBuffer text, secondText, savedText;
    public int cursor;
    public boolean cursorVisible, isEmail, digitsOnly;
    public boolean enabled;
    /**
     * Only the value 10 turns the cursor on in paint for kinds 7, 8 and 9.
     */
    public int editState;
    public StringBuffer caption;
    public int textX, textY;
    public int captionY, captionLines, captionHeight;
    public SpriteSheet backdrop, normalFont, highlightedFont, disabledFont;
    public int backdropTransform;
    /**
     * originX/originY keep the unadjusted parent-plus-base point used for the backdrop, while
     * drawX/drawY get the anchor and align shifts for the text.
     */
    public int originX, originY, drawX, drawY;

    /**
     * Recomputed from ALIGN_HORIZONTAL_CENTER on each paint of kinds 1 and 6 and passed to
     * drawTextWindow.
     */
    private boolean centred;

    /**
     * All other fields keep Java defaults, so a new item is invisible with kind 0, which matches
     * no branch in layout or paint.
     */
    public TextItem() {
        // lineCount divides text.length() during layout, so it starts at 1; a zero here would throw
        // ArithmeticException on the first centered or right-aligned layout.
        lineCount = 1;
        scrollOffset = 0;
        visibleLines = 0;
        // The disabled font is used only while this is false, so new items are enabled.
        enabled = true;
        backdropTransform = 0;
    }

    /**
     * Repeats layout's text rules, but writes textX/textY and measures the given buffer instead of
     * text. Example: left anchor, centered align, width 100, measured width 60 gives textX += (100
     * - 60) >> 1 = 20.
     */
    private void layoutText(int parentX, int parentY, FontRenderer fonts, StringBuffer textBuffer) {
        textX = parentX + baseX;
        textY = parentY + baseY;

        // only the stylized text kinds (7, 8, 9) position the second text
        if (visible && (kind == 7 || kind == 8 || kind == 9) && textBuffer != null) {
            int textWidth;
            // The width is measured for length / lineCount characters with integer division: 25
            // characters on 2 lines measures 12 characters.
            if (((anchorFlags & ANCHOR_HORIZONTAL_CENTER) != 0)) {
                if ((alignFlags & ALIGN_LEFT) != 0) {
                    textX -= (width >> 1);
                    textX += margin;
                } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX -= (textWidth >> 1);
                } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                    textX += (width >> 1);
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX -= textWidth;
                    textX -= margin;
                }
            } else if ((anchorFlags & ANCHOR_LEFT) != 0) {
                if ((alignFlags & ALIGN_LEFT) != 0) {
                    textX += margin;
                } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX += (width - textWidth) >> 1;
                } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                    textX += width;
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX -= textWidth;
                    textX -= margin;
                }
            } else if ((anchorFlags & ANCHOR_RIGHT) != 0) {
                if ((alignFlags & ALIGN_LEFT) != 0) {
                    textX -= width;
                    textX += margin;
                } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                    textX -= (width >> 1);
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX -= (textWidth >> 1);
                } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                    textWidth = fonts.measureWidth(textBuffer.length() / lineCount);
                    textX -= textWidth;
                }
            }

            // The vertical pass does not depend on the horizontal one; with no vertical anchor bit
            // set, textY stays at parent plus base.
            if ((anchorFlags & ANCHOR_VERTICAL_CENTER) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    textY -= (height >> 1);
                    textY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    textY -= (fonts.measureHeight(lineCount) >> 1);
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    textY += (height >> 1);
                    textY -= (fonts.measureHeight(lineCount) >> 1);
                }
            } else if ((anchorFlags & ANCHOR_TOP) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    textY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    textY += (height - fonts.measureHeight(lineCount)) >> 1;
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    textY += height;
                    textY -= fonts.measureHeight(lineCount);
                    textY -= margin;
                }
            } else if ((anchorFlags & ANCHOR_BOTTOM) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    textY -= height;
                    textY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    textY -= (height + fonts.measureHeight(lineCount)) >> 1;
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    textY -= fonts.measureHeight(lineCount);
                    textY -= margin;
                }
            }
        }
    }

    /**
     * Both pairs restart from parent plus base on each call, so repeated calls do not add up. For
     * a text kind with null text, drawX/drawY stay unshifted.
     */
    public final void layout(int parentX, int parentY, FontRenderer fonts) {
        originX = parentX + baseX;
        originY = parentY + baseY;
        drawX = parentX + baseX;
        drawY = parentY + baseY;

        if (visible && (kind == 4 || kind == 2 || kind == 3 || kind == 7 || kind == 8 || kind == 9)) {
            if (text != null) {
                int textWidth;
                // Example: centered anchor, right align, width 80, margin 4, measured width 30
                // gives drawX = x + 40 - 30 - 4 = x + 6.
                if (((anchorFlags & ANCHOR_HORIZONTAL_CENTER) != 0)) {
                    if ((alignFlags & ALIGN_LEFT) != 0) {
                        drawX -= (width >> 1);
                        drawX += margin;
                    } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX -= (textWidth >> 1);
                    } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                        drawX += (width >> 1);
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX -= textWidth;
                        drawX -= margin;
                    }
                } else if ((anchorFlags & ANCHOR_LEFT) != 0) {
                    if ((alignFlags & ALIGN_LEFT) != 0) {
                        drawX += margin;
                    } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX += (width - textWidth) >> 1;
                    } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                        drawX += width;
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX -= textWidth;
                        drawX -= margin;
                    }
                } else if ((anchorFlags & ANCHOR_RIGHT) != 0) {
                    if ((alignFlags & ALIGN_LEFT) != 0) {
                        drawX -= width;
                        drawX += margin;
                    } else if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                        drawX -= (width >> 1);
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX -= (textWidth >> 1);
                    } else if ((alignFlags & ALIGN_RIGHT) != 0) {
                        textWidth = fonts.measureWidth(text.length() / lineCount);
                        drawX -= textWidth;
                    }
                }

                // Example: top anchor, vertically centered align, height 50, measureHeight 30
                // gives drawY += (50 - 30) >> 1 = 10.
                if ((anchorFlags & ANCHOR_VERTICAL_CENTER) != 0) {
                    if ((alignFlags & ALIGN_TOP) != 0) {
                        drawY -= (height >> 1);
                        drawY += margin;
                    } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                        drawY -= (fonts.measureHeight(lineCount) >> 1);
                    } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                        drawY += (height >> 1);
                        drawY -= (fonts.measureHeight(lineCount) >> 1);
                    }
                } else if ((anchorFlags & ANCHOR_TOP) != 0) {
                    if ((alignFlags & ALIGN_TOP) != 0) {
                        drawY += margin;
                    } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                        drawY += (height - fonts.measureHeight(lineCount)) >> 1;
                    } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                        drawY += height;
                        drawY -= fonts.measureHeight(lineCount);
                        drawY -= margin;
                    }
                } else if ((anchorFlags & ANCHOR_BOTTOM) != 0) {
                    if ((alignFlags & ALIGN_TOP) != 0) {
                        drawY -= height;
                        drawY += margin;
                    } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                        drawY -= (height + fonts.measureHeight(lineCount)) >> 1;
                    } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                        drawY -= fonts.measureHeight(lineCount);
                        drawY -= margin;
                    }
                }
            }
        } else if (kind == 1 || kind == 6) {
            // For the text windows, alignFlags do not affect the horizontal shift: drawX moves to
            // the box's left edge plus margin. Centering inside the box comes from the centred
            // argument that paint passes to drawTextWindow.
            if (((anchorFlags & ANCHOR_HORIZONTAL_CENTER) != 0)) {
                drawX -= (width >> 1);
                drawX += margin;
            } else if ((anchorFlags & ANCHOR_LEFT) != 0) {
                drawX += margin;
            } else if ((anchorFlags & ANCHOR_RIGHT) != 0) {
                drawX -= width;
                drawX += margin;
            }

            if ((anchorFlags & ANCHOR_VERTICAL_CENTER) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    drawY -= (height >> 1);
                    drawY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    drawY -= (fonts.measureHeight(lineCount) >> 1);
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    drawY += (height >> 1);
                    drawY -= (fonts.measureHeight(lineCount) >> 1);
                }
            } else if ((anchorFlags & ANCHOR_TOP) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    drawY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    drawY += (height - fonts.measureHeight(lineCount)) >> 1;
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    drawY += height;
                    drawY -= fonts.measureHeight(lineCount);
                    drawY -= margin;
                }
            } else if ((anchorFlags & ANCHOR_BOTTOM) != 0) {
                if ((alignFlags & ALIGN_TOP) != 0) {
                    drawY -= height;
                    drawY += margin;
                } else if ((alignFlags & ALIGN_VERTICAL_CENTER) != 0) {
                    drawY -= (height + fonts.measureHeight(lineCount)) >> 1;
                } else if ((alignFlags & ALIGN_BOTTOM) != 0) {
                    drawY -= fonts.measureHeight(lineCount);
                    drawY -= margin;
                }
            }
        }
    }

    /**
     * Branches on kind and visible. Only the scroll arrow check runs without testing visible, so a
     * hidden kind 6 item can still draw its arrow.
     */
    public final void paint(Graphics gfx, FontRenderer fonts) {

        // more text below the visible window: show the scroll arrow
        if ((kind == 6) &&
            visibleLines < lineCount &&
            scrollOffset + visibleLines < lineCount) {
            // The clip is half the image wide, starting at left, and the image is drawn half its
            // width further left. Only the image's right half shows, centered on x 120. The clip
            // is then reset to the full 240 by 320 area.
            int left = 120 - (MainScreen.arrowDownImage.getWidth() / 4);
            gfx.setClip(left, 288 - MainScreen.arrowDownImage.getHeight(), MainScreen.arrowDownImage.getWidth() / 2,
                        MainScreen.arrowDownImage.getHeight());
            gfx.drawImage(MainScreen.arrowDownImage, left - (MainScreen.arrowDownImage.getWidth() / 2), 288 - MainScreen.arrowDownImage.getHeight(), 0);
            gfx.setClip(0, 0, 240, 320);
        }

        if (visible && (kind == 4 || kind == 2 || kind == 3)) {
            if (backdrop != null) {
                backdrop.drawFrameTransformed(gfx, originX, originY, state, backdropTransform, anchorFlags);
            }
            if (text != null) {
                switch (state) {
                    case 0:
                        fonts.setFont(normalFont);
                        break;
                    case 1:
                        gfx.drawImage(MainScreen.selectedButtonImage, 120,
                                      (drawY - ((MainScreen.selectedButtonImage.getHeight() - fonts.measureHeight(1) + 3) / 2)),
                                      Graphics.TOP | Graphics.HCENTER);
                        fonts.setFont(highlightedFont);
                        break;
                    case 2:
                        gfx.drawImage(MainScreen.selectedButtonImage, 120,
                                      (drawY - ((MainScreen.selectedButtonImage.getHeight() - fonts.measureHeight(1) + 3) / 2)),
                                      Graphics.TOP | Graphics.HCENTER);
                        fonts.setFont(highlightedFont);
                        break;
                }

                // Checked after the state switch, so the disabled font overrides both the normal
                // and the highlighted choice.
                if (!enabled) {
                    fonts.setFont(disabledFont);
                }

                fonts.drawString(gfx, drawX, drawY, text);
                fonts.setFont(normalFont);
            }
        } else if (visible && kind == 5) {
            // Kind 5 draws only the backdrop frame for the current state; any text is ignored.
            if (backdrop != null) {
                backdrop.drawFrameTransformed(gfx, originX, originY, state, backdropTransform, anchorFlags);
            }
        } else if (visible && (kind == 6 || kind == 1)) {
            if (backdrop != null) {
                backdrop.drawFrameTransformed(gfx, originX, originY, state, backdropTransform, anchorFlags);
            }
            if (text != null) {
                switch (state) {
                    case 0:
                        fonts.setFont(normalFont);
                        break;
                    case 1:
                        fonts.setFont(highlightedFont);
                        break;
                    case 2:
                        fonts.setFont(highlightedFont);
                        break;
                }

                if ((alignFlags & ALIGN_HORIZONTAL_CENTER) != 0) {
                    centred = true;
                } else {
                    centred = false;
                }

                // The window must satisfy 0 <= scrollOffset and scrollOffset + visibleLines <=
                // lineCount; out-of-range values are clamped and written back, so later scrolling
                // starts from the clamped value.
                if (scrollOffset + visibleLines <= lineCount && scrollOffset >= 0) {
                    fonts.drawTextWindow(gfx, drawX, drawY, width, height, scrollOffset, text, centred);
                } else if (scrollOffset + visibleLines > lineCount) {
                    // Pulls the window back to end at lineCount: lineCount 10, visibleLines 4 and
                    // scrollOffset 8 become 6.
                    scrollOffset = lineCount - visibleLines;
                    fonts.drawTextWindow(gfx, drawX, drawY, width, height, scrollOffset, text, centred);
                } else if (scrollOffset < 0) {
                    fonts.drawTextWindow(gfx, drawX, drawY, width, height, 0, text, centred);
                    scrollOffset = 0;
                }
                fonts.setFont(normalFont);
            }

            // Drawn after the text window, so the caption box covers any text that overlaps it.
            paintCaption(gfx, fonts);
        } else if (visible && (kind == 7 || kind == 9)) {

            if (text != null) {
                // Places secondText into textX/textY. The bar and drawStyledText both use textY
                // plus the font baseline as the line's vertical reference.
                layoutText(lineCount, lineCount, fonts, secondText);
                switch (state) {
                    case 0:
                        fonts.setFont(normalFont);
                        break;
                    case 1:
                        gfx.drawImage(MainScreen.selectedButtonImage, 120,
                                      (textY + fonts.layout.baseline) - ((MainScreen.selectedButtonImage.getHeight() - fonts.measureHeight(1) + 3) / 2),
                                      Graphics.TOP | Graphics.HCENTER);
                        fonts.setFont(highlightedFont);
                        break;
                    case 2:
                        gfx.drawImage(MainScreen.selectedButtonImage, 120,
                                      (textY + fonts.layout.baseline) - ((MainScreen.selectedButtonImage.getHeight() - fonts.measureHeight(1) + 3) / 2),
                                      Graphics.TOP | Graphics.HCENTER);
                        fonts.setFont(highlightedFont);
                        break;
                }

                // cursorVisible is derived from editState on each paint, so setting it directly
                // has no lasting effect here.
                if (editState == 10) {
                    cursorVisible = true;
                } else {
                    cursorVisible = false;
                }
                // A failure while drawing the styled text is only printed, so the normal font is
                // still set back and the caption painted afterwards.
                try {
                    fonts.drawStyledText(gfx, drawX, drawY, textX, (textY + fonts.layout.baseline),
                                         text, secondText, cursorVisible, cursor, false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                fonts.setFont(normalFont);
            }

            paintCaption(gfx, fonts);
        } else if (visible && kind == 8) {
            if (text != null) {
                switch (state) {
                    case 0:
                        fonts.setFont(normalFont);
                        break;
                    case 1:
                        fonts.setFont(highlightedFont);
                        break;
                    case 2:
                        fonts.setFont(disabledFont);
                        break;
                }

                // Unlike kinds 7 and 9, kind 8 picks the font before layout, uses disabledFont for
                // state 2, draws no highlight bar, and passes true as the last drawStyledText
                // argument.
                layoutText(lineCount, lineCount, fonts, secondText);
                if (editState == 10) {
                    cursorVisible = true;
                } else {
                    cursorVisible = false;
                }

                try {
                    fonts.drawStyledText(gfx, drawX, drawY, textX, (textY + fonts.layout.baseline),
                                         text, secondText, cursorVisible, cursor, true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                fonts.setFont(normalFont);
            }

            paintCaption(gfx, fonts);
        }
    }

    /**
     * Draws a filled, outlined rounded box at half of Layout.areaX, Layout.areaWidth wide. Its top
     * is two baselines plus 5 below textY, which only layoutText writes. Example: 3 caption lines
     * of height 12 make the box 36 plus captionPadding tall, with the text block starting 18 above
     * its vertical middle.
     */
    private void paintCaption(Graphics gfx, FontRenderer fonts) {
        if (caption != null) {
            try {
                // If computing the position fails, the error is printed and the previous captionY
                // is reused.
                captionY = textY + (fonts.layout.baseline * 2) + 5;
            } catch (Exception e) {
                e.printStackTrace();
            }
            gfx.setColor(153, 204, 255);
            // captionLines comes from setCaption, so assigning caption directly leaves this height
            // based on the old line count.
            captionHeight = captionLines * fonts.lineHeight + Layout.captionPadding;
            gfx.fillRoundRect(Layout.areaX / 2, captionY, Layout.areaWidth, captionHeight, 15, 15);
            gfx.setColor(0, 0, 0);
            gfx.drawRoundRect(Layout.areaX / 2, captionY, Layout.areaWidth, captionHeight, 15, 15);
            fonts.drawTextWindow(gfx, Layout.areaX / 2, captionY + (captionHeight / 2) -
                                                        ((captionLines * fonts.lineHeight) / 2), Layout.areaWidth,
                                 captionHeight, 0, caption, true);
        }
    }

    /**
     * Counts the caption's lines at Layout.areaWidth, with a 320 limit, through the shared
     * FontRenderer instance. A null caption sets the count to 1, but paintCaption then draws
     * nothing.
     */
    public final void setCaption(StringBuffer newCaption) {
        caption = newCaption;
        if (caption != null) {
            captionLines = FontRenderer.getInstance().countLines(Layout.areaWidth, 320, caption, true);
        } else {
            captionLines = 1;
        }
    }
}
