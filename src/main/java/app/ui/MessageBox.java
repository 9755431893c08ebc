package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;
import game.TouchListener;

/**
 * Centered box with wrapped text and a button list under it. Button presses go to the
 * TouchListener.
 */
public final class MessageBox {

    /**
     * oLine1 is added below message as a second text block. oLine2 and oLine3 become buttons; null
     * ones are skipped.
     */
    public MessageBox(TouchListener actionHandler, int x, String message, String oLine1, String oLine2, String oLine3) {
        lines = new Vector();
        // -1 marks the wrapped text as stale so the next paint recomputes it.
        textHeight = -1;
        this.x = x;
        this.message = message;
        msg = oLine1;
        owner = actionHandler;
        addLine(oLine2);
        addLine(oLine3);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void addLine(String line) {
        if (line != null)
            lines.addElement(line);
    }

    public final void setMessage(String msg)
    {
        this.msg = msg;
        // Forces the next paint to re-wrap the new text and to lay the buttons out under it.
        textHeight = -1;
        menu = null;
    }

    public final void paint(Graphics g)
    {
        int wd = (GameAssets.screenWidth * 3) / 4;
        if(textHeight == -1)
        {
            displayText = message;
            if(msg != null)
                displayText = displayText + "\n\n" + this.msg;
            int lineHeight = GameAssets.fontBold.getLineHeight();
            System.out.println(displayText);
            // Adds one spare line. Three wrapped lines at 14 px give 56 px.
            textHeight = (GameAssets.fontBold.countLines(displayText, wd) + 1) * lineHeight;
        }

        // The box is at least a third of the screen tall, grows to fit the text, then gains 4 px.
        int hg = GameAssets.screenHeight / 3;
        if (textHeight > hg)
             hg = textHeight;

        hg += 4;
        // Subtraction binds before the shift, so this is half the free width.
        int sx = GameAssets.screenWidth - wd >> 1;
        int sy = GameAssets.screenHeight - hg >> 1;

        g.setColor(0xfff5ad);
        g.fillRect(sx, sy, wd, hg);
        g.setColor(0x112e03);
        g.drawRect(sx, sy, wd, hg);
        g.drawRect(sx + 1, sy + 1, wd - 2, hg - 2);
        g.setColor(0);
        GameAssets.fontBold.drawWrapped(g, displayText, sx + 3, sy, wd - 6, hg, 7);
        // Buttons are built on the first paint after the text is set. Lines added later never
        // appear, and input before that paint returns false.
        if(menu == null)
        {
            menu = new ItemList(x, sy + hg + 10, owner);
            for(int i = 0; i < lines.size(); i++)
            {
                Object obj = lines.elementAt(i);
                Button btn = new Button(obj.toString());
                menu.add(btn);
                btn.setPressedImage(GameAssets.button02Image);
                btn.setImage(GameAssets.button01Image);
            }
        }
        menu.paint(g);
    }

    public final boolean handleKey(int keyCode, int gameAction)
    {
        if(menu != null)
            return menu.handleInput(keyCode, gameAction);
        else
            return false;
    }

    public final boolean handlePointer(int x, int y)
    {
        if(menu != null)
            return menu.handlePointer(x, y);
        else
            return false;
    }

    
    private int textHeight;
    private Vector lines;
    private TouchListener owner;
    private int x;
    private String message;
    private String msg;
    private String displayText;
    private ItemList menu;
    private boolean visible;
}
