/*
 * Holds the single sound setting and draws its settings screen. optionValues[0] is shared static
 * state: 0 lets playEffect and playSound reach MusicPlayer, and any other value silences them.
 * paint shows the matching label, and adjustOption steps the value with wrap-around.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SettingsScreen
{
    /**
     * One value per option row, indexing that row's labels; 0 allows playback.
     */
    public static int[] optionValues;
    public static boolean muted;
    private static final int[] highlightColors;
    private static final String[][] optionLabels;
    private int selectedRow;
    
    static {
        SettingsScreen.optionValues = new int[] { 0 };
        SettingsScreen.muted = false;
        highlightColors = new int[] { 16777215, 16252698 };
        optionLabels = new String[][] { { "打开", "关闭" } };
    }
    
    public SettingsScreen() {
        this.selectedRow = 0;
    }
    
    public static void playEffect( final String soundFile ) {
        if ( SettingsScreen.optionValues[0] == 0 ) {
            MusicPlayer.playOnce( soundFile );
        }
    }
    
    public static void playSound( final String soundFile ) {
        // Looped playback also needs a non-null file, which playEffect does not check.
        if ( SettingsScreen.optionValues[0] == 0 && soundFile != null ) {
            MusicPlayer.playLooped( soundFile );
        }
    }
    
    public void stopSound() {
        MusicPlayer.stopMusic();
    }
    
    public void paint( final Graphics g ) {
        g.setFont( Font.getFont( 0, 0, 8 ) );
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        g.setColor( 0, 0, 0 );
        g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        g.setColor( 247, 255, 26 );
        GfxUtil.drawString( g, "设  置", 69, 40 );
        // The arrow pair beside the value marks the selected row.
        if ( this.selectedRow == 0 ) {
            GfxUtil.drawArrow( g, 91, 96, 0, 14773772 );
            GfxUtil.drawArrow( g, 133, 96, 1, 14773772 );
        }
        g.setColor( SettingsScreen.highlightColors[this.selectedRow] );
        GfxUtil.drawString( g, "声    音", 39, 94 );
        GfxUtil.drawBoxedString( g, SettingsScreen.optionLabels[0][SettingsScreen.optionValues[0]], 103, 94, SettingsScreen.highlightColors[this.selectedRow], 0 );
    }
    
    /**
     * Direction 0 steps back and 1 steps forward, wrapping at both ends; any other value does
     * nothing. With two labels either direction toggles: -1 wraps to 1 and 2 wraps to 0.
     */
    public void adjustOption( final int direction ) {
        switch ( direction ) {
            case 0: {
                --SettingsScreen.optionValues[this.selectedRow];
                if ( SettingsScreen.optionValues[this.selectedRow] < 0 ) {
                    SettingsScreen.optionValues[this.selectedRow] = SettingsScreen.optionLabels[this.selectedRow].length - 1;
                    break;
                }
                break;
            }
            case 1: {
                ++SettingsScreen.optionValues[this.selectedRow];
                if ( SettingsScreen.optionValues[this.selectedRow] > SettingsScreen.optionLabels[this.selectedRow].length - 1 ) {
                    SettingsScreen.optionValues[this.selectedRow] = 0;
                    break;
                }
                break;
            }
        }
    }
}
