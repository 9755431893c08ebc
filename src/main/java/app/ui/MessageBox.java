/*
 * A centred box that wraps a message and optional detail text and shows labelled buttons below it.
 * paint measures the text once, sizes and draws the box, and on first use builds an ItemList of
 * buttons that then takes key and pointer input. setDetail clears both the measurement and the
 * list so the next paint rebuilds them.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;
import game.TouchListener;

public final class MessageBox {

    /**
     * detail is added below message as a second text block. firstButton and secondButton become
     * buttons; null ones are skipped.
     */
    public MessageBox(TouchListener actionHandler, int screenType, String message, String detail, String firstButton, String secondButton) {
        buttonLabels = new Vector();
        textHeight = -1;
        this.screenType = screenType;
        this.message = message;
        this.detail = detail;
        owner = actionHandler;
        addButton(firstButton);
        addButton(secondButton);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void addButton(String label) {
        if (label != null)
            buttonLabels.addElement(label);
    }

    public final void setDetail(String detail)
    {
        this.detail = detail;
        // Forces the next paint to re-wrap the new text and to lay the buttons out under it.
        textHeight = -1;
        buttonList = null;
    }

    public final void paint(Graphics g)
    {
        // The width is three quarters of the screen; textHeight -1 marks the text as not yet
        // measured.
        int boxWidth = (GameAssets.screenWidth * 3) / 4;
        if(textHeight == -1)
        {
            displayText = message;
            if(detail != null)
                displayText = displayText + "\n\n" + this.detail;
            int lineHeight = GameAssets.fontBold.getLineHeight();
            System.out.println(displayText);
            // One extra line is reserved: 3 wrapped lines of 12 px give 48.
            textHeight = (GameAssets.fontBold.countLines(displayText, boxWidth) + 1) * lineHeight;
        }

        // The box is at least a third of the screen tall, then 4 px more: a 320 px screen with 48
        // px of text gives 106 + 4 = 110.
        int boxHeight = GameAssets.screenHeight / 3;
        if (textHeight > boxHeight)
             boxHeight = textHeight;

        boxHeight += 4;
        // Subtraction binds before the shift, so the box is centred on both axes.
        int boxX = GameAssets.screenWidth - boxWidth >> 1;
        int boxY = GameAssets.screenHeight - boxHeight >> 1;

        g.setColor(0xfff5ad);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x112e03);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
        g.setColor(0);
        GameAssets.fontBold.drawWrapped(g, displayText, boxX + 3, boxY, boxWidth - 6, boxHeight, 7);
        // Buttons are built on the first paint after the text is set. Buttons added later never
        // appear, and input before that paint returns false.
        if(buttonList == null)
        {
            // The buttons start 10 px below the box, and screenType and owner pass to the list
            // that handles their input.
            buttonList = new ItemList(screenType, boxY + boxHeight + 10, owner);
            for(int i = 0; i < buttonLabels.size(); i++)
            {
                Object obj = buttonLabels.elementAt(i);
                Button btn = new Button(obj.toString());
                buttonList.add(btn);
                btn.setPressedImage(GameAssets.button02Image);
                btn.setImage(GameAssets.button01Image);
            }
        }
        buttonList.paint(g);
    }

    public final boolean handleKey(int keyCode, int gameAction)
    {
        if(buttonList != null)
            return buttonList.handleInput(keyCode, gameAction);
        else
            return false;
    }

    public final boolean handlePointer(int x, int y)
    {
        if(buttonList != null)
            return buttonList.handlePointer(x, y);
        else
            return false;
    }

    
    private int textHeight;
    private Vector buttonLabels;
    private TouchListener owner;
    private int screenType;
    private String message;
    private String detail;
    private String displayText;
    private ItemList buttonList;
    private boolean visible;
}
