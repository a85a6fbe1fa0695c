/*
 * Moves a cloud image along an arc from a fixed start at (-100, 250). Each unpaused move adds 6 to
 * x and adds a vertical speed that grows by one per call, and draw paints the image at the current
 * position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cloud {
    public int posX;
    public int posY;
    public int cloudWidth;
    public int cloudHeight;
    private Image image;
    private int speedX;
    private int speedY;
    public int layer;
    public int depth;

    public Cloud(Image image, int layer, int depth) {
        this.image = image;
        speedX = 6;
        speedY = -22;
        posX = -100;
        posY = 250;
        this.depth = depth;
        this.layer = layer;
        cloudWidth = image.getWidth();
        cloudHeight = image.getHeight();
    }

    public final void draw(Graphics g) {
        GraphicsUtil.drawImage(g, image, posX, posY, 0);
    }

    public final void move(boolean freezeActive, boolean cutterActive, boolean superTube, boolean capsuleHit) {
        // Any of the four flags holds the cloud still. With speedY starting at -22, the first call
        // lifts it 21 pixels, and after 22 calls it stops rising and starts to fall.
        if (!freezeActive && !cutterActive && !capsuleHit && !superTube) {
            ++speedY;
            posX += speedX;
            posY += speedY;
        }
    }
}
