/**
 * Holds the game's tunable constants as static fields that the static initializer sets once:
 * timing, play-area limits, screen size, score thresholds and the text lines for help, controls
 * and credits. Other classes read them directly. Enemy2 culls against screenWidth, topLimit and
 * bottomLimit, and the panels size their clip and frame from screenWidth and screenHeight.
 */
public class GameConfig
{
    public static int tickMillis;
    public static String codeA;
    public static String recordStoreName;
    public static int playWidthAlt;
    public static int stageIntroTicks;
    public static int stageStartTicks;
    public static int scoreStep;
    public static int gameOverMillis;
    public static int creditsEndMillis;
    public static int leftLimit;
    public static int rightLimit;
    public static int topLimit;
    public static int bottomLimit;
    public static int screenWidth;
    public static int screenHeight;
    public static final int[] scoreLevels;
    public static String[] helpLines;
    public static final String[] controlLines;
    public static final String[] creditLines;
    
    static {
        // Most fields are not final, so a change here or at run time reaches every reader.
        // Elements of the final arrays can still be changed.
        GameConfig.tickMillis = 20;
        GameConfig.codeA = "studioaceo";
        GameConfig.recordStoreName = "studioacer";
        GameConfig.playWidthAlt = 180;
        GameConfig.stageIntroTicks = 40;
        GameConfig.stageStartTicks = 16;
        GameConfig.scoreStep = 1000;
        GameConfig.gameOverMillis = 1500;
        GameConfig.creditsEndMillis = 1000;
        GameConfig.leftLimit = 0;
        // rightLimit equals screenWidth and bottomLimit equals screenHeight, so the play area
        // fills the screen.
        GameConfig.rightLimit = 176;
        GameConfig.topLimit = 0;
        GameConfig.bottomLimit = 208;
        GameConfig.screenWidth = 176;
        GameConfig.screenHeight = 208;
        // Eight thresholds in ascending order.
        scoreLevels = new int[] { 2500, 5000, 8000, 12000, 15000, 20000, 24000, 29500 };
        GameConfig.helpLines = new String[] { "", "", "-====帮助====-", "", "+++游戏说明+++", "战机在一次飞行", "中脱离了编队，", "中了敌机的埋伏,", "战机历尽艰辛，", "你要突破敌机的", "围攻，争取最终", "胜利。紧张激烈", "的战斗开始了……", "", "+++游戏规则+++", "战机在空中飞行", "依靠上下左右移", "动躲避敌人的攻", "击，并发射子弹", "或使用保险打击", "敌人。战机被敌", "人打中或碰到会", "失去生命数量", "", "+++操作方法+++", "数字键2", "摇杆上", "---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4", "摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---", "数字键5", "OK键", "-使用护身武器-", "", "+++内容提供+++", "示例游戏开发有", "限公司", "www.studio.example" };
        // Repeats the controls section of helpLines, so changes to that text have to be made in
        // both arrays.
        controlLines = new String[] { "", "+++操作方法+++", "数字键2", "摇杆上", "---向上移动---", "数字键8", "摇杆下", "---向下移动---", "数字键4", "摇杆左", "---向左移动---", "数字键6", "摇杆右", "---向右移动---", "数字键5", "OK键", "-使用护身武器-", "" };
        creditLines = new String[] { "战机成功回到大", "本营，我们飞行", "员期待着下次战", "斗的来临。", "未完待续……", "", "-=游戏制作=-", "", "=策划=", "Alex", "", "=程序=", "Sam", "Robin", "", "=美术=", "Casey", "", "=音乐=", "Jordan", "", "=关卡=", "Robin", "Alex", "Sam", "", "=移植=", "Sam", "", "2005 EXAMPLE" };
    }
}
