/*
 * Paints a full-screen framed list of the Carousel's items with a triangle marking the selected
 * one. It measures first, then draws nested filled frames, the marker and one string per row.
 */
import javax.microedition.lcdui.Graphics;

public class PanelWidget extends Carousel
{
    public PanelWidget( final int x, final int y, final String[] items, final byte[] values ) {
        super( x, y, items, values );
        // paint uses these two colors as the outer and inner panel fills.
        this.selectedColor = 16762245;
        this.normalColor = 16777215;
    }
    
    public void paint( final Graphics g ) {
        this.measure( g );
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        g.setColor( this.selectedColor );
        g.fillRect( 1, 1, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2 );
        g.setColor( this.normalColor );
        g.fillRect( 4, 4, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7 );
        g.setColor( 526344 );
        g.drawRect( 0, 0, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1 );
        g.drawRect( 3, 3, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7 );
        final int arrowX = this.x - 5 - this.spacing;
        // Each row i sits at y + i * (itemHeight + spacing), and half the spare height centres the
        // 9-pixel marker in its row.
        final int arrowY = this.y + ( this.itemHeight + this.spacing ) * this.selected + ( this.itemHeight - 9 ) / 2;
        // small triangle pointing at the selected item
        for ( int step = 0; step < 5; ++step ) {
            // Column step spans arrowY + step to arrowY + 8 - step: 9 pixels at step 0 down to 1
            // at step 4, forming a right-pointing triangle.
            g.drawLine( arrowX + step, arrowY + step, arrowX + step, arrowY + 8 - step );
        }
        for ( int j = 0; j < this.items.length; ++j ) {
            g.drawString( this.items[j], this.x, this.y + ( this.itemHeight + this.spacing ) * j, 0 );
        }
    }
}
