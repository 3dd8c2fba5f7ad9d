package evnomex;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Each instance starts a thread in its constructor that never ends. The loop works on label: the
 * JLabel that JBlinkLabel(JLabel) wraps, else this label itself.
 */
public class JBlinkLabel extends JLabel implements Runnable {

    Thread t;

    boolean visible = true;

    private JLabel label;

    private Color backColor = null;

    private volatile String text = "";

    private volatile Color blinkColor = null;

    public JBlinkLabel() {
        label = this;
        t = new Thread(this);
        t.start();
    }

    public JBlinkLabel(String text) {
        super(text);
        label = this;
        this.text = text; // super(text) stored it before this field's initializer cleared it
        t = new Thread(this);
        t.start();
    }

    public JBlinkLabel(JLabel l) {
        label = l;
        t = new Thread(this);
        t.start();
    }

    public void run() {
        Color defaultColor = label.getBackground(); // Sets the default color
        Color c = defaultColor;

        // Every 500 ms the wrapped label switches between its starting background and the blink
        // color, and receives the current text.
        while (true) {
            label.setOpaque(true); // This makes the background to be displayed
            label.setBackground(c);
            label.setText(text);
            if (visible) {
                visible = false;
                c = getBlinkColor(); // Changes the color to the blink color
            } else {
                visible = true;
                c = defaultColor; // Changes the color back to default color
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Only stores the text. It appears on the wrapped label at the next tick.
     */
    public void setText(String text) {

        this.text = text;
    }

    public Color getBlinkColor() {
        return blinkColor;
    }

    public void setBlinkColor(Color blinkColor) {
        this.blinkColor = blinkColor;
    }
}
