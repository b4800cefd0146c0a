/*
 * Runs a touch-driven bubble shooter on a MIDP canvas. run() advances the current screen each
 * frame and repaints, paint() draws that screen, and pointerPressed() turns taps into screen
 * changes and shots. setScreen loads a numbered screen's images from a packed resource before
 * switching to it. A level fills a 12 by 8 offset grid; a shot moves in straight segments, bounces
 * off the side walls and snaps into a cell beside the bubble it touches. collectMatches and
 * collectFloating then search the grid for a same-colored group of three or more and for bubbles
 * left hanging, and run() removes both after a delay. Best level, best score and two switches
 * persist in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏展示
 */
public final class BubbleCanvas extends Canvas implements Runnable
{
    /**
     * Keeps run() looping while true. The constructor sets it, the confirm and result screens
     * paint only while it holds, and resuming from the pause menu sets it again.
     */
    public boolean running;
    /**
     * Assigned by each constructor call. The exit confirmation ends the application through it,
     * and the vibration toggle checks it for null before vibrating.
     */
    private static BubbleShooter midlet;

    /**
     * Built by the constructor from the bytes of levels.txt. loadLevel asks it for one level at a
     * time by zero-based index and reads the result as a table of rows by columns.
     */
    private AnimationFrames levelLoader;
    /**
     * Element 0 is the ball on the launcher and element 1 the next ball; each holds the image
     * index of its color in the color field.
     */
    private Vector sprites = new Vector();
    /**
     * One entry per color the launcher may deal, with no duplicates.
     * pickRandomColor needs it non-empty.
     */
    private Vector candidates = new Vector();
    /**
     * Copies of the landed ball and its same-colored group. Each copy keeps its grid row and
     * column in row and col.
     */
    private Vector landedBubbles = new Vector();
    /**
     * Copies of the cells reached from the top row during the floating search. findPopped looks
     * cells up here by id; an enabled, unmatched cell absent from it is hanging free and gets
     * removed.
     */
    private Vector poppedBubbles = new Vector();
    private Vector extras = new Vector();

    /**
     * Screen to go back to from the option, confirm and pause screens, or -1 for none. The confirm
     * screen checks it for 11 to tell leaving a game from quitting the application, and setScreen
     * reads it before freeing images.
     */
    private int previousScreen = -1;
    /**
     * Picks the branch taken by paint(), run() and pointerPressed(). setScreen sets it after
     * loading images; the pause menu's resume sets it straight to 4 so the play images are not
     * loaded again.
     */
    private int currentScreen = -1;//当前界面
    /**
     * Set to 12 every frame in run(); the flying shot's left and top are its center minus this
     * value.
     */
    private int shotRadius;
    /**
     * The ball in flight. Its right and bottom fields hold the ball's center: drawPlayField draws
     * it 12 pixels up and left of them, and the contact test measures from them to cell centers.
     */
    private SpriteBounds shot;

    /**
     * Per-screen image sets, each filled by setScreen from its own resource and nulled together by
     * releaseImages. paint indexes them without null checks, so a screen's set must be loaded
     * before that screen is painted.
     */
    private Image[] splashImages;
    private Image[] commonImages;//通用
    private Image[] playImages;//游戏进行中
    private Image[] scoreImages;//得分
    private Image[] optionImages;//设置
    private Image[] helpImages;//帮助
    private Image[] aboutImages;//关于
    private Image[] confirmImages;
    private Image[] resultImages;
    private Image[] levelImages;//level界面的图片
    private Image[] pauseImages;

    /**
     * Refreshed from the canvas every frame in run(); every layout position and hit rectangle is
     * derived from these two.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Frame counter that wraps to 0 after 10000. The splash screen gives way to the menu once it
     * passes 60, so the splash lasts more than 60 frames.
     */
    private int tick = 0;
    /**
     * 12 rows by 8 columns. Odd rows start at column 1, so their column 0 never holds a bubble. In
     * each cell, x is a unique id, y the color image index or -1, speed and count the top-left
     * pixel, score and level the center, row and col its place in the grid, limit 1 on odd rows,
     * matched 1 while in a popping group, and attached true while joined to the top.
     */
    private LevelSettings[][] grid = new LevelSettings[12][8];
    /**
     * Layout of the current level, indexed [row][col]. A value of -1 marks an empty cell; any
     * other value becomes the cell's image index into playImages.
     */
    private byte[][] levelData;
    /**
     * Milliseconds run() sleeps each frame. The constructor sets 20, a finished round drops it to
     * 1 so the result count-up runs fast, and the next round sets 20 again.
     */
    private int frameDelay = 0;
    private Random random;
    /**
     * Level picked by the menu's start button while bestLevel is still 0.
     */
    private int startLevel = 1;

    private int currentLevel = 0, bestLevel;//current level and the highest hit level
    private int score = 0, bestScore;//current score and the highest score
    /**
     * started turns to 1 after the first frame opens the splash screen. menuTimer only climbs to 3
     * on the menu, option, pause and confirm screens and is set back to 0 when a hidden game
     * returns to the pause menu.
     */
    private int started, menuTimer;
    /**
     * Set on entering pause. paint renders the darkened play-field snapshot once while it is true
     * and then clears it, so later pause frames reuse offImage.
     */
    private boolean redrawBackground;
    /**
     * Cleared when the pause button is tapped and set by the pause menu's resume. showNotify
     * reopens the pause menu for a game on the play screen only while it is true.
     */
    private boolean canResume = false;
    /**
     * offImage holds the dimmed snapshot of the play field shown behind the pause menu, and
     * offGraphics draws into it.
     */
    private Graphics offGraphics;
    private Image offImage;
    private int levelStartSeconds = 0;
    /**
     * Inner edge of each side wall and the bottom of the top bar, in pixels. drawPlayField sets
     * them from the wall and bar images on every frame it paints the field, and the shot bounces
     * or stops against them.
     */
    private int leftWall = 0, rightWall = 0;
    private int topWall = 0;
    /**
     * Wall the shot may bounce off next: 1 the left wall, 2 the right. Firing sets it from the aim
     * angle and each bounce switches it, so a ball still near one wall can't bounce there twice.
     */
    private int wallSide;
    /**
     * Sign on the horizontal part of the shot's motion: 1 when fired, flipped at each wall bounce.
     */
    private int aimDirection = 1;
    /**
     * Two switches, [0] sound and [1] vibration, where 0 means on and 1 off, as the option screen
     * draws them. saveRecord stores both.
     */
    private int[] settings;

    //sound
    private SoundPlayer soundPlayer;
    /**
     * True from a fire tap until the shot settles or stops. Aiming taps are ignored while it
     * holds, and drawPlayField draws the shot only then.
     */
    private boolean shooting = false;
    /**
     * Holds one image's bytes at a time during loadImages and is nulled once the file is read.
     */
    private byte[] resourceBuffer;
    /**
     * Clock value in milliseconds, cut to int, taken when a group of three or more was found.
     * Removal waits until now - matchTime reaches 500; only the difference is ever used.
     */
    private int matchTime;
    private int now;
    /**
     * Bonus points for bubbles knocked loose in the current round; set back to 0 once the next
     * round folds them into score.
     */
    private int bonusScore = 0;
    private int resultType = 0;//0:none 1:lose 2:win
    /**
     * Lost rounds since the run began or since the last third loss; a win does not reset it.
     * Reaching 3 ends the run.
     */
    private int lossCount = 0;
    /**
     * Number shown on the result screen. It starts at score and climbs by one per frame until it
     * reaches score + bonusScore.
     */
    private int displayedScore = 0;
    /**
     * Scratch space for drawNumber, least significant digit first. An int has at most 10 decimal
     * digits, so 20 slots are enough.
     */
    private int[] digits = new int[20];
    /**
     * Open only inside the constructor and saveRecord, each of which closes it and sets it back to
     * null.
     */
    private RecordStore recordStore;
    /**
     * Gates drawPlayField. Picking a level sets it; leaving a game from the exit confirmation or a
     * third loss clears it, so the field is not drawn outside a run.
     */
    private boolean playing = false;
    /**
     * Page of the level list: 1 shows levels 1 to 15, 2 shows 16 to 30, 3 shows 31 to 35.
     */
    private int levelGroup;
    /**
     * Set when a shot settles into row 10. A group found in the same frame clears it; otherwise
     * run() ends the round as lost.
     */
    private boolean roundLost = false;

    /**
     * shotStartX and shotStartY are where the shot's current straight segment began (the launcher
     * or the last bounce), shotTravel the pixels moved along it, and resultTimer the frames the
     * result screen has waited after its count-up finished.
     */
    private int shotStartX, shotStartY, shotTravel, resultTimer;
    /**
     * Center of the launcher: centered horizontally, half a ball above the bottom bar. It is the
     * aim origin and the pivot the cannon is drawn around.
     */
    private int launchX, launchY;

    /**
     * Degrees, with 0 pointing left, 90 straight up and 180 right, matching how run() moves the
     * shot. Leaving a game from the exit confirmation resets it to 90.
     */
    private int aimAngle = 90;//launch direction
    /**
     * popPending becomes 1 when a group is found; the next drawPlayField copies it into
     * fallPending, so removal waits until a frame has shown the popping images. Both return to 0
     * after removal, and aiming taps wait for fallPending to be 0.
     */
    private int popPending = 0, fallPending = 0;//1 means ready clear bubbles
    /**
     * Set when a shot settles against the top wall or against a bubble. Either one makes run()
     * check the landed list for a group in the same frame.
     */
    private boolean matchFound = false, bubblesChanged = false;

    /**
     * Set while the canvas is hidden. run() keeps sleeping each frame but skips game logic and
     * repaint requests.
     */
    public boolean paused = false;

    /**
     * Errors from the player are swallowed so callers need not handle them.
     */
    public final void stopSound()
    {
        try
        {
            soundPlayer.stop();
        }
        catch(Exception exception){}
    }

    /**
     * Plays a sound once, and only while the sound switch is 0 (on).
     */
    private void playSound(final int sound)
    {
        if(settings[0] == 0)
            this.soundPlayer.play(sound, SoundPlayer.LOOP_MODE_ONCE);
    }

    /**
     * Loads the target screen's image set, then makes it current.
     */
    private void setScreen(final int screen)
    {
        try
        {
            // Frees every screen image, play images included, when previousScreen is 4 and the
            // current screen is none of pause (11), play (4) or result (13). Going from play to
            // pause or to the result screen therefore keeps the play images.
            if(this.currentScreen != 11 && previousScreen != 11 && this.currentScreen != 4 && this.currentScreen != 13 && previousScreen == 4)
                releaseImages();
            // A new array is made on each call, so returning to a screen reads its images from the
            // resource again. The menu (3) has no case, since it draws only from commonImages.
            switch(screen)
            {
                case 1:
                    this.splashImages = new Image[1];
                    loadImages("splash", this.splashImages, 0, 0, 1);
                    break;
                case 4:
                    this.playImages = new Image[22];
                    loadImages("play", this.playImages, 0, 0, 22);
                    break;
                case 6:
                    this.scoreImages = new Image[5];
                    loadImages("score", this.scoreImages, 0, 0, 5);
                    break;
                case 9:
                    this.optionImages = new Image[5];
                    loadImages("option", this.optionImages, 0, 0, 5);
                    break;
                case 10:
                    this.helpImages = new Image[2];
                    loadImages("help", this.helpImages, 0, 0, 2);
                    break;
                case 8:
                    this.aboutImages = new Image[1];
                    loadImages("about", this.aboutImages, 0, 0, 1);
                    break;
                case 11:
                    this.pauseImages = new Image[3];
                    loadImages("pause", this.pauseImages, 0, 0, 3);
                    break;
                case 12:
                    this.confirmImages = new Image[4];
                    loadImages("confirm", this.confirmImages, 0, 0, 4);
                    break;
                case 13:
                    this.resultImages = new Image[5];
                    loadImages("result", this.resultImages, 0, 0, 5);
                    break;
                case 14:
                    this.levelImages = new Image[4];
                    loadImages("level", this.levelImages, 0, 0, 4);
                    break;
            }
            // Reached only when loading raised nothing; on an exception its message is printed and
            // the current screen stays as it was.
            this.currentScreen = screen;
        }
        catch(Exception exception)
        {
            System.out.print(exception.getMessage());
        }
    }

    //frees the screen images that are not needed any more, to get some memory back
    public final void releaseImages()
    {
        this.splashImages = null;
        this.optionImages = null;
        this.helpImages = null;
        this.confirmImages = null;
        this.pauseImages = null;
        this.playImages = null;
        this.resultImages = null;
        this.scoreImages = null;
        this.levelImages = null;
        this.aboutImages = null;
        // System.gc is only a request; the arrays are reclaimed once nothing else refers to them.
        System.gc();
    }

    //load images according to the path
    private void loadImages(final String path, final Image[] images, final int start1, final int start2, final int count)
    {
        // Reads /image/<path>.dat: a four-byte count of length entries, the entries themselves,
        // then each image's bytes in order. The first count images go into images starting at
        // start2; every caller passes 0 for both offsets and the array's own length as count.
        InputStream inputStream;
        final StringBuffer resourcePath = new StringBuffer("/image/");
        resourcePath.append(path);
        resourcePath.append(".dat");
        inputStream = this.getClass().getResourceAsStream(resourcePath.toString());
        // Every int in the header is big-endian, as readInt assembles it.
        int bufferLength = readInt(inputStream);
        int[] lengths = new int[count];
        for(int index = 0; index < count; ++index)
            lengths[index] = readInt(inputStream);
        //skip the length entries of the images that are not loaded
        int number = start1 + (bufferLength - count << 2);
        try
        {
            inputStream.skip(number);
        }
        catch(Exception exception){}
        int index;
        for(index = 0; index < count; ++index)
        {
            int length = 0;
            // A read may return fewer bytes than asked, so reading goes on until the image's
            // bytes are all in. When creating an image fails, its slot keeps its old value and the
            // next entry is still read.
            this.resourceBuffer = new byte[lengths[index]];
            try
            {
                new DataInputStream(inputStream).readFully(this.resourceBuffer);
                length = this.resourceBuffer.length;
            }
            catch(Exception exception){}
            try
            {
                images[index + start2] = Image.createImage(this.resourceBuffer, 0, length);
            }
            catch(Exception exception){}
        }
        try
        {
            inputStream.close();
        }
        catch(Exception exception){}
        // Lets the last image's bytes be collected.
        this.resourceBuffer = null;
    }

    /**
     * Reads four bytes as a big-endian int. Each byte is masked after shifting so the sign
     * extension of a negative byte can't reach higher bits: 0x00 0x00 0x01 0x2C gives 300, and
     * 0xFF in the last place adds 255, not -1. Bytes left unread by an error stay 0.
     */
    private static int readInt(final InputStream inputStream)
    {
        byte[] bytes = new byte[4];
        try
        {
            new DataInputStream(inputStream).readFully(bytes);
        }
        catch(Exception exception){}
        return bytes[0] << 24 & 0xFF000000 | bytes[1] << 16 & 0xFF0000 | bytes[2] << 8 & 0xFF00 | bytes[3] & 0xFF;
    }

    /**
     * Draws the current screen from scratch. Nothing is cleared first, so each case begins with a
     * full-screen background, the pause snapshot or the play field. Positions here must match the
     * hit rectangles in pointerPressed.
     */
    protected final void paint(final Graphics g)
    {
        switch(currentScreen)
        {
            case 1://splash
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);//bg
                g.drawImage(this.splashImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 3://menu
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);//bg
                int startX = (this.screenWidth - this.commonImages[5].getWidth()) / 2;
                // Four buttons are centered at 2/7, 3/7, 4/7 and 5/7 of the height. Division binds
                // before the shift, so with a height of 320, 320 / 7 = 45 and the centers are 90,
                // 135, 180 and 225.
                int startY1 = (this.screenHeight / 7 << 1) - this.commonImages[5].getHeight() / 2;
                int startY2 = (this.screenHeight / 7 * 3) - this.commonImages[6].getHeight() / 2;
                int startY3 = (this.screenHeight / 7 << 2) - this.commonImages[6].getHeight() / 2;
                int startY4 = (this.screenHeight / 7 * 5) - this.commonImages[6].getHeight() / 2;

                //start
                g.drawImage(commonImages[6], startX, startY1, Graphics.TOP | Graphics.LEFT);//button
                // Each label is centered on its button. The first row's top uses image 5's height
                // and the others image 6's; pointerPressed uses the same mix, so taps line up with
                // what is drawn.
                g.drawImage(commonImages[7], (this.screenWidth - this.commonImages[7].getWidth()) / 2, startY1 + (this.commonImages[5].getHeight() - this.commonImages[7].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);//text
                //option
                g.drawImage(commonImages[6], startX, startY2, Graphics.TOP | Graphics.LEFT);//button
                g.drawImage(commonImages[8], (this.screenWidth - this.commonImages[8].getWidth()) / 2, startY2 + (commonImages[6].getHeight() - this.commonImages[8].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);//text
                //score
                g.drawImage(commonImages[6], startX, startY3, Graphics.TOP | Graphics.LEFT);//button
                g.drawImage(commonImages[9], (this.screenWidth - this.commonImages[9].getWidth()) / 2, startY3 + (commonImages[6].getHeight() - this.commonImages[9].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);//text
                //about
                g.drawImage(commonImages[6], startX, startY4, Graphics.TOP | Graphics.LEFT);//button
                g.drawImage(commonImages[10], (this.screenWidth - this.commonImages[10].getWidth()) / 2, startY4 + (this.commonImages[6].getHeight() - this.commonImages[10].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);//text

                //exit
                int startY = this.screenHeight - this.commonImages[2].getHeight() - 5;
                g.drawImage(this.commonImages[2], 5, startY, Graphics.TOP | Graphics.LEFT);
                //help
                g.drawImage(this.commonImages[11], this.screenWidth - this.commonImages[11].getWidth() - 5, startY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                drawPlayField(g);
                break;
            case 6:
                int labelStartIndex;
                //background
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                // The score page centers panel image 4 and its title; the two list titles and
                // digit panels then stack downward from 50 pixels below the panel's top.
                labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                int top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                //panel
                g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                //"top score" picture
                g.drawImage(commonImages[9], (this.screenWidth - this.commonImages[9].getWidth()) / 2, top + (this.commonImages[5].getHeight() - this.commonImages[9].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                int scoreStart = (this.screenWidth - this.scoreImages[1].getWidth()) / 2;
                int y = top + 50;

                g.drawImage(this.scoreImages[1], scoreStart, y, Graphics.TOP | Graphics.LEFT);//level list title

                int scoreHeight = y + this.scoreImages[1].getHeight() + 5;
                g.drawImage(this.scoreImages[0],
                        (this.screenWidth - this.scoreImages[0].getWidth()) / 2,
                        scoreHeight,
                        Graphics.TOP | Graphics.LEFT);//level list panel

                // Digit strips hold ten glyphs of equal width side by side, glyph d at x = d *
                // width, so width is the strip width over 10. Alignment 1 centers the number on
                // the screen's middle.
                drawNumber(g, this.scoreImages[3],
                        this.bestLevel,
                        this.screenWidth / 2,
                        scoreHeight + (this.scoreImages[0].getHeight() - this.scoreImages[3].getHeight()) / 2,
                        this.scoreImages[3].getWidth() / 10,
                        this.scoreImages[3].getHeight(),
                        1);//level number

                scoreStart = (this.screenWidth - this.scoreImages[2].getWidth()) / 2;
                // The score block starts 25 pixels below the level panel.
                y = scoreHeight + this.scoreImages[0].getHeight() + 25;

                g.drawImage(this.scoreImages[2], scoreStart, y, Graphics.TOP | Graphics.LEFT);//score list title

                scoreHeight = y + this.scoreImages[2].getHeight() + 5;
                g.drawImage(this.scoreImages[0],
                        (this.screenWidth - this.scoreImages[0].getWidth()) / 2,
                        scoreHeight,
                        Graphics.TOP | Graphics.LEFT);//score list panel

                drawNumber(g, this.scoreImages[4],
                        this.bestScore,
                        this.screenWidth / 2,
                        scoreHeight + (this.scoreImages[0].getHeight() - this.scoreImages[4].getHeight()) / 2,
                        this.scoreImages[4].getWidth() / 10,
                        this.scoreImages[4].getHeight(),
                        1);//score number

                int buttonStart = this.screenHeight - this.commonImages[1].getHeight() - 5;

                g.drawImage(this.commonImages[1], 5, buttonStart, Graphics.TOP | Graphics.LEFT);//back button
                break;
            case 8:
                //background
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                //panel
                g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                //"about" title
                g.drawImage(commonImages[10], (this.screenWidth - this.commonImages[10].getWidth()) / 2, top + (this.commonImages[6].getHeight() - this.commonImages[10].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                //text content
                int startWidth = (this.screenWidth - this.aboutImages[0].getWidth()) / 2;
                // The about text is centered in the panel and pushed 10 pixels down.
                int startHeight = top + (this.commonImages[4].getHeight() - this.aboutImages[0].getHeight()) / 2 + 10;
                g.drawImage(this.aboutImages[0], startWidth, startHeight, Graphics.TOP | Graphics.LEFT);
                //back button
                buttonStart = this.screenHeight - this.commonImages[1].getHeight() - 5;
                g.drawImage(this.commonImages[1], 5, buttonStart, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                //background
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                //panel
                g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                //option title
                g.drawImage(commonImages[8], (this.screenWidth - this.commonImages[8].getWidth()) / 2, top + (this.commonImages[5].getHeight() - this.commonImages[8].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                int start = top + commonImages[5].getHeight() / 2;

                int posX1 = (this.screenWidth - this.commonImages[4].getWidth()) / 2 + 35;
                // Below half the title's height, the panel is split into thirds, and the music and
                // vibration rows sit at the first and second third. With a panel 240 high and a
                // title 40 high, (240 - 20) / 3 = 73, so the rows center about 73 and 146 pixels
                // below start.
                int posY1 = start + (this.commonImages[4].getHeight() - this.commonImages[5].getHeight() / 2) / 3 - this.optionImages[1].getHeight() / 2;
                int posY2 = start + ((this.commonImages[4].getHeight() - this.commonImages[5].getHeight() / 2) / 3 << 1) - this.optionImages[2].getHeight() / 2;
                // Switch images are right-aligned 35 pixels inside the panel and drawn 8 pixels
                // above their labels.
                int posX2 = (this.screenWidth - this.commonImages[4].getWidth()) / 2 + this.commonImages[4].getWidth() - this.optionImages[4].getWidth() - 35;
                g.drawImage(optionImages[1], posX1, posY1, Graphics.TOP | Graphics.LEFT);//music
                g.drawImage(optionImages[2], posX1, posY2, Graphics.TOP | Graphics.LEFT);//vibration

                // Image 4 shows a switch that is on (0) and image 3 one that is off (1).
                if(settings[0] == 0)//on
                {
                    g.drawImage(optionImages[4], posX2, posY1 - 8, Graphics.TOP | Graphics.LEFT);
                }
                else if(settings[0] == 1)//off
                {
                    g.drawImage(optionImages[3], posX2, posY1 - 8, Graphics.TOP | Graphics.LEFT);
                }

                if(settings[1] == 0)//on
                {
                    g.drawImage(optionImages[4], posX2, posY2 - 8, Graphics.TOP | Graphics.LEFT);
                }
                else if(settings[1] == 1)//off
                {
                    g.drawImage(optionImages[3], posX2, posY2 - 8, Graphics.TOP | Graphics.LEFT);
                }
                buttonStart = this.screenHeight - this.commonImages[1].getHeight() - 5;
                g.drawImage(this.commonImages[1], 5, buttonStart, Graphics.TOP | Graphics.LEFT);//back button
                break;
            case 10:
                //background
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                //panel
                g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                //"help" title
                g.drawImage(this.helpImages[0], (this.screenWidth - this.helpImages[0].getWidth()) / 2, top + (this.commonImages[6].getHeight() - this.helpImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                //text content
                int textStartIndex = (this.screenWidth - this.helpImages[1].getWidth()) / 2;
                // The help text is centered in the panel and pushed 10 pixels down.
                int buttonLength = top + (this.commonImages[4].getHeight() - this.helpImages[1].getHeight()) / 2 + 10;
                g.drawImage(this.helpImages[1], textStartIndex, buttonLength, Graphics.TOP | Graphics.LEFT);
                //back button
                buttonStart = this.screenHeight - this.commonImages[1].getHeight() - 5;
                g.drawImage(this.commonImages[1], 5, buttonStart, Graphics.TOP | Graphics.LEFT);
                break;
            case 11://pause
                // Built only on the first pause frame: drawPlayField renders into an off-screen
                // image, every pixel is dimmed, and the dimmed copy is drawn back over it.
                if(redrawBackground)
                {
                    //draw the play field once into an image and darken it
                    int[] crds = new int[320 * 240];
                    this.offImage = Image.createImage(240, 320);
                    this.offGraphics = this.offImage.getGraphics();
                    offGraphics.setClip(0, 0, 240, 320);
                    drawPlayField(this.offGraphics);

                    // A scan length of 240 lays the pixels into the array row after row.
                    offImage.getRGB(crds, 0, 240, 0, 0, 240, 320);
                    for(int i = 0; i < crds.length; i++)
                    {
                        int a = (crds[i] & 0xff000000);
                        int r = (crds[i] & 0xff0000);
                        int g1 = (crds[i] & 0xff00);
                        int b = (crds[i] & 0xff);
                        a >>>= 24;
                        r >>>= 16;
                        g1 >>>= 8;
                        // Each color channel keeps 5/15 of its value with integer division, and
                        // alpha is kept: a red of 200 becomes 66, and a red of 2 becomes 0.
                        r = r * 5 / 15;
                        g1 = g1 * 5 / 15;
                        b = b * 5 / 15;
                        a = a << 24;
                        // The channel fields don't overlap, so adding them rebuilds the pixel just
                        // as OR would.
                        crds[i] = a + (g1 << 8) + (r << 16) + b;
                    }
                    // processAlpha is true, so the alpha kept above decides how the dimmed copy
                    // covers the snapshot.
                    offGraphics.drawImage(Image.createRGBImage(crds, 240, 320, true), 0, 0, Graphics.TOP | Graphics.LEFT);
                    redrawBackground = false;
                }
                g.drawImage(offImage, 0, 0, Graphics.TOP | Graphics.LEFT);//bg
                labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pauseImages[0], (this.screenWidth - this.pauseImages[0].getWidth()) / 2, top + (this.commonImages[5].getHeight() - this.pauseImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                labelStartIndex = (this.screenWidth - this.commonImages[6].getWidth()) / 2;
                // Buttons sit 80, 130 and 180 pixels below the panel's top; the pause case of
                // pointerPressed uses the same offsets.
                top += 80;
                g.drawImage(commonImages[6], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pauseImages[1], (this.screenWidth - this.pauseImages[1].getWidth()) / 2, top + (this.commonImages[6].getHeight() - this.pauseImages[1].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                top += 50;
                g.drawImage(commonImages[6], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                g.drawImage(commonImages[8], (this.screenWidth - this.commonImages[8].getWidth()) / 2, top + (this.commonImages[6].getHeight() - this.commonImages[8].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                top += 50;
                g.drawImage(commonImages[6], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pauseImages[2], (this.screenWidth - this.pauseImages[2].getWidth()) / 2, top + (this.commonImages[6].getHeight() - this.pauseImages[2].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 12:
                // Drawn only while running; otherwise this call paints nothing.
                if(this.running)
                {
                    //background
                    g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                    labelStartIndex = (this.screenWidth - this.commonImages[4].getWidth()) / 2;
                    top = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                    //panel
                    g.drawImage(commonImages[4], labelStartIndex, top, Graphics.TOP | Graphics.LEFT);
                    //exit
                    g.drawImage(this.confirmImages[0], (this.screenWidth - this.confirmImages[0].getWidth()) / 2, top + (this.commonImages[5].getHeight() - this.confirmImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    //exit prompt
                    int promptStartIndex = (this.screenWidth - this.confirmImages[3].getWidth()) / 2;
                    buttonStart = top + 80;
                    g.drawImage(this.confirmImages[3], promptStartIndex, buttonStart, Graphics.TOP | Graphics.LEFT);
                    //yes button
                    promptStartIndex = (this.screenWidth - this.commonImages[6].getWidth()) / 2;
                    // The yes row starts at panel top + 80 + prompt height + 22, the same sum
                    // pointerPressed computes as startY + prompt height + 102. The no row is image
                    // 5's height plus 22 lower.
                    buttonStart += this.confirmImages[3].getHeight() + 22;
                    buttonLength = buttonStart + this.commonImages[5].getHeight() + 22;
                    int yesStartX = (this.screenWidth - this.confirmImages[1].getWidth()) / 2;
                    int yesStartY = buttonStart + (this.commonImages[5].getHeight() - this.confirmImages[1].getHeight()) / 2;
                    int noStartX = (this.screenWidth - this.confirmImages[2].getWidth()) / 2;
                    int noStartY = buttonLength + (this.commonImages[5].getHeight() - this.confirmImages[1].getHeight()) / 2;
                    g.drawImage(commonImages[6], promptStartIndex, buttonStart, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.confirmImages[1], yesStartX, yesStartY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(commonImages[6], promptStartIndex, buttonLength, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.confirmImages[2], noStartX, noStartY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 13:
                // The result panel is drawn over the current state of the play field.
                if(this.running)
                {
                    this.drawPlayField(g);
                    int promptStartIndex = (this.screenWidth - this.resultImages[2].getWidth()) / 2;
                    int scrStartIndex = (this.screenHeight - this.resultImages[2].getHeight()) / 2;
                    // The panel and its icon appear only for 1 (lost) and 2 (won).
                    if(this.resultType == 1)
                    {
                        // lossCount goes up on every lost round. At the third loss, image 4 is
                        // shown and run() then returns to the level list.
                        if(this.lossCount == 3)
                        {
                            int tmpNumber1 = (this.screenWidth - this.resultImages[4].getWidth()) / 2;
                            buttonStart = scrStartIndex - this.resultImages[4].getHeight() / 2;
                            g.drawImage(this.resultImages[2], promptStartIndex, scrStartIndex, Graphics.TOP | Graphics.LEFT);//bg
                            g.drawImage(this.resultImages[4], tmpNumber1, buttonStart, Graphics.TOP | Graphics.LEFT);//icon
                        }
                        else
                        {
                            int tmpNumber1 = (this.screenWidth - this.resultImages[0].getWidth()) / 2;
                            buttonStart = scrStartIndex - this.resultImages[0].getHeight() / 2;
                            g.drawImage(this.resultImages[2], promptStartIndex, scrStartIndex, Graphics.TOP | Graphics.LEFT);//bg
                            g.drawImage(this.resultImages[0], tmpNumber1, buttonStart, Graphics.TOP | Graphics.LEFT);//icon
                        }
                    }
                    else if(this.resultType == 2)
                    {
                        int tmpNumber1 = (this.screenWidth - this.resultImages[1].getWidth()) / 2;
                        buttonStart = scrStartIndex - this.resultImages[1].getHeight() / 2;
                        g.drawImage(this.resultImages[2], promptStartIndex, scrStartIndex, Graphics.TOP | Graphics.LEFT);//bg
                        g.drawImage(this.resultImages[1], tmpNumber1, buttonStart, Graphics.TOP | Graphics.LEFT);//icon
                    }
                    // The counting number is centered a quarter of the panel width right of the
                    // screen's middle, 46 pixels below the panel's top.
                    drawNumber(g, this.resultImages[3], this.displayedScore, this.screenWidth / 2 + this.resultImages[2].getWidth() / 4, scrStartIndex + 46, this.resultImages[3].getWidth() / 10, this.resultImages[3].getHeight(), 1);
                }
                break;
            case 14://level list
                // levelNumber starts at the last number of the previous page and is raised before
                // each icon, so on page 2 the first icon shows 16.
                int levelNumber = 0;
                int drawX, drawY;
                //background
                g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                if(this.levelGroup == 1)
                    levelNumber = 0;
                else if(this.levelGroup == 2)
                    levelNumber = 15;
                else if(this.levelGroup == 3)
                    levelNumber = 30;
                //the level icons
                for(int row = 1; row < 6; ++row)
                {
                    for(int col = 1; col < 4; ++col)
                    {
                        // Icons sit on a 3 by 5 lattice centered at quarters of the width and
                        // sixths of the height; pointerPressed uses the same lattice.
                        drawX = this.screenWidth / 4 * col - this.levelImages[0].getWidth() / 2;
                        drawY = this.screenHeight / 6 * row - this.levelImages[0].getHeight() / 2;
                        // Drawing stops past level 35, so group 3 shows only
                        // 31 to 35.
                        if(++levelNumber > 35)//not exceed the maximum level
                            break;
                        // Levels up to currentLevel get the open icon (0), later ones the closed
                        // icon (1).
                        if(levelNumber <= this.currentLevel)
                            g.drawImage(this.levelImages[0], drawX, drawY, Graphics.TOP | Graphics.LEFT);//passed level
                        else
                            g.drawImage(this.levelImages[1], drawX, drawY, Graphics.TOP | Graphics.LEFT);//not passed level
                        g.setColor(255, 255, 255);

                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        // Two-digit numbers are shifted 14 pixels left of the icon's center and
                        // one-digit numbers 7, so the text sits over the middle of the icon.
                        if(levelNumber >= 10)
                            g.drawString(String.valueOf(levelNumber), this.screenWidth / 4 * col - 14, this.screenHeight / 6 * row - 10, Graphics.TOP | Graphics.LEFT);
                        else
                            g.drawString(String.valueOf(levelNumber), this.screenWidth / 4 * col - 7, this.screenHeight / 6 * row - 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                //lateral buttons
                int buttonStartY = (this.screenHeight - this.levelImages[2].getHeight()) / 2;
                int rightButtonX = this.screenWidth - this.levelImages[2].getWidth() - 5;
                if(this.levelGroup != 1)
                    g.drawImage(this.levelImages[2], 5, buttonStartY, Graphics.TOP | Graphics.LEFT);
                if(this.levelGroup != 3)
                    g.drawImage(this.levelImages[3], rightButtonX, buttonStartY, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws number with digit glyphs cut from a strip of ten. The loop peels digits into digits[]
     * from the least significant up, leaving numberIndex at the digit count minus one; 0 yields a
     * single 0. Alignment 0 right-aligns ending at startX, 1 centers on startX, 2 starts at
     * startX, and any other value draws nothing.
     */
    private void drawNumber(final Graphics g, final Image source, int number, final int startX, final int startY, final int width, final int height, final int alignment)
    {
        int numberIndex = 0;
        int tempNumber = number;
        while(tempNumber / 10 != 0)
        {
            digits[numberIndex] = tempNumber % 10;
            tempNumber /= 10;
            ++numberIndex;
        }
        digits[numberIndex] = tempNumber;

        if(alignment == 0)
        {
            // Example: 305 at width 10 gives numberIndex 2, so the first glyph starts at startX -
            // 30 and the 5 ends at startX.
            tempNumber = startX - (numberIndex + 1) * width;
            for(int digitIndex = numberIndex; digitIndex >= 0; digitIndex--)
            {
                g.drawRegion(source, digits[digitIndex] * width, 0, width, height, 0, tempNumber + (numberIndex - digitIndex) * width, startY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if(alignment == 1)
        {
            // The same number centered: startX - 3 * 10 / 2 = startX - 15, so the three glyphs
            // span startX - 15 to startX + 15.
            tempNumber = startX - (numberIndex + 1) * width / 2;
            for(int digitIndex = numberIndex; digitIndex >= 0; digitIndex--)
            {
                g.drawRegion(source, digits[digitIndex] * width, 0, width, height, 0, tempNumber + (numberIndex - digitIndex) * width, startY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if(alignment == 2)
        {
            // Glyphs run left to right from the most significant digit.
            for(int digitIndex = numberIndex; digitIndex >= 0; digitIndex--)
            {
                g.drawRegion(source, digits[digitIndex] * width, 0, width, height, 0, startX + (numberIndex - digitIndex) * width, startY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawPlayField(final Graphics g)
    {
        int topBarHeight;
        int bottomBarHeight;

        // Draws nothing outside a run. When it draws, it also sets the wall bounds that run()
        // tests against and promotes popPending to fallPending.
        if(playing)
        {
            //1.background
            g.drawImage(commonImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

            // The wall image's width gives the inner edge of each wall, and the top bar's height
            // gives the ceiling.
            this.leftWall = this.playImages[13].getWidth();
            this.rightWall = this.screenWidth - this.playImages[13].getWidth();
            this.topWall = this.playImages[12].getHeight();
            //top bar
            g.drawImage(playImages[12], 0, 0, Graphics.TOP | Graphics.LEFT);
            //number - score
            topBarHeight = (this.playImages[12].getHeight() - this.playImages[10].getHeight()) / 2;
            // Score is right-aligned ending at x 110 and level ending at x 222, both centered
            // vertically in the top bar.
            drawNumber(g, this.playImages[10], this.score, 110, topBarHeight, this.playImages[10].getWidth() / 10, this.playImages[10].getHeight(), 0);
            //number - level
            drawNumber(g, this.playImages[10], this.currentLevel, 222, topBarHeight, this.playImages[10].getWidth() / 10, this.playImages[10].getHeight(), 0);
            //walls
            for(int wallY = this.playImages[12].getHeight(); wallY < this.screenHeight; wallY++)
            {
                g.drawImage(this.playImages[13], 0, wallY, Graphics.TOP | Graphics.LEFT);//左边墙壁
            }
            int rightWallX = this.screenWidth - this.playImages[13].getWidth();
            for(int wallY = this.playImages[12].getHeight(); wallY < this.screenHeight; wallY++)
            {
                g.drawImage(this.playImages[13], rightWallX, wallY, Graphics.TOP | Graphics.LEFT);//右边墙壁
            }
            //bottom bar
            bottomBarHeight = this.screenHeight - this.playImages[11].getHeight();
            g.drawImage(this.playImages[11], 0, bottomBarHeight, Graphics.TOP | Graphics.LEFT);

            //大炮: the cannon, rotated to the aim angle pixel by pixel
            Image source = this.playImages[8];
            // cos is negated for the mapping below. At 90 degrees sin is 1 and cos 0, so a pixel
            // at (col, row) lands at (radius + row - halfHeight, radius - (col - halfWidth)), a
            // quarter turn; at 0 degrees both offsets change sign, a half turn.
            float sin = (float)Math.sin(Math.toRadians(this.aimAngle));
            float cos = -1.0f * (float)Math.cos(Math.toRadians(this.aimAngle));
            int drawX = this.launchX - this.playImages[8].getWidth() / 2;
            int drawY = this.launchY - this.playImages[8].getHeight() / 2;
            int imageWidth = source.getWidth();
            int imageHeight = source.getHeight();
            int halfWidth = imageWidth / 2;
            int halfHeight = imageHeight / 2;
            // MIDP drawing offers only quarter-turn and mirror transforms, so arbitrary angles are
            // done on pixel arrays.
            int[] sourceCrds = new int[imageWidth * imageHeight];
            source.getRGB(sourceCrds, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            int restWidth = imageWidth - halfWidth;
            int restHeight = imageHeight - halfHeight;
            // radius is the distance from the image center to a corner, so any rotation fits in a
            // square of side 2 * radius. Example: a 30 by 40 image gives rest sizes 15 and 20,
            // radius 25 and a 50 by 50 buffer.
            final double radius = Math.sqrt(restWidth * restWidth + restHeight * restHeight);
            int size = (int)(radius * 2.0);
            int[] outputCrds = new int[size * size];
            for(int col = 0; col < imageWidth; col++)
            {
                for(int row = 0; row < imageHeight; row++)
                {
                    // Only pixels with non-zero alpha are moved. The buffer starts as all 0, which
                    // drawRGB with alpha processing leaves transparent.
                    if(sourceCrds[row * imageWidth + col] >> 24 != 0)
                    {
                        double xTransformed = radius + (col - halfWidth) * cos + (row - halfHeight) * sin;
                        double yTransformed = radius + (row - halfHeight) * cos - (col - halfWidth) * sin;
                        outputCrds[(int)yTransformed * size + (int)xTransformed] = sourceCrds[row * imageWidth + col];
                        // Each pixel is written twice, at x and x + 1, to cover gaps that
                        // truncating the rotated positions leaves in a forward mapping.
                        outputCrds[size * (int)yTransformed + (int)xTransformed + 1] = sourceCrds[row * imageWidth + col];
                    }
                }
            }
            // Offset from the image's top-left to the buffer's, so the buffer's center lands on
            // the image's center, which is centered on the launcher.
            final int[] rotationPoint = new int[]{(int)(halfWidth - radius), (int)(halfHeight - radius)};
            g.drawRGB(outputCrds, 0, size, rotationPoint[0] + drawX, rotationPoint[1] + drawY, size, size, true);

            //the bubbles
            for(int row = 0; row < 12; row++)
            {
                // Odd rows start at column 1, matching the grid layout; each cell is drawn at its
                // top-left with its current image index.
                for(int j = row % 2; j < 8; j++)
                {
                    if(this.grid[row][j].enabled)
                    {
                        g.drawImage(this.playImages[this.grid[row][j].y], this.grid[row][j].speed, this.grid[row][j].count, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // A group found this frame becomes due for removal only after this paint has shown its
            // popping images.
            if(this.popPending == 1)
                this.fallPending = 1;
            //pause button
            int pauseX = this.screenWidth - this.commonImages[3].getWidth() - 3;
            int pauseY = this.screenHeight - this.commonImages[3].getHeight() - 3;
            g.drawImage(this.commonImages[3], pauseX, pauseY, Graphics.TOP | Graphics.LEFT);
            //sprites
            Enumeration enumeration = this.sprites.elements();
            while(enumeration.hasMoreElements())
            {
                SpriteBounds spriteBounds = (SpriteBounds)enumeration.nextElement();
                g.drawImage(this.playImages[spriteBounds.color], spriteBounds.left, spriteBounds.top, Graphics.TOP | Graphics.LEFT);
            }
            //shot
            if(this.shooting)
            {
                // The shot's right and bottom hold its center, so it is drawn 12 pixels up and
                // left.
                g.drawImage(this.playImages[this.shot.color], this.shot.right - 12, this.shot.bottom - 12, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Writes sound, vibration, best level and best score as four big-endian ints (16 bytes) into
     * record 1, adding the record when the store is empty. The constructor reads them back in the
     * same order with DataInputStream.readInt, whose byte order matches writeInt.
     */
    final void saveRecord()
    {
        try
        {
            // true creates the store when it does not exist yet.
            this.recordStore = RecordStore.openRecordStore("Crush Shooter", true);
            byte[] bytes = new byte[100];
            int length = 0;
            length = writeInt(this.settings[0], bytes, length);
            length = writeInt(this.settings[1], bytes, length);
            length = writeInt(this.bestLevel, bytes, length);
            length = writeInt(this.bestScore, bytes, length);
            if(this.recordStore.getNumRecords() == 0)
                this.recordStore.addRecord(bytes, 0, length);
            else
            {
                // RMS record ids start at 1, so the first record ever added is record 1.
                this.recordStore.setRecord(1, bytes, 0, length);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // Closing runs even when writing failed, and the field is nulled so no closed store is
            // kept around.
            try
            {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Stores number big-endian at bytes[length] to bytes[length + 3] and returns the next free
     * index. Example: 300 at index 4 writes 0, 0, 1, 44 and returns 8.
     */
    private static int writeInt(final int number, final byte[] bytes, int length)
    {
        bytes[length++] = (byte)(number >> 24);
        bytes[length++] = (byte)(number >> 16 & 0xFF);
        bytes[length++] = (byte)(number >> 8 & 0xFF);
        bytes[length++] = (byte)number;
        return length;
    }

    /**
     * Game loop: sleeps frameDelay ms, reads the canvas size, opens the splash on the first pass,
     * then, unless paused, advances the current screen and asks for a repaint. The play case moves
     * the shot, places it, looks for groups and loose bubbles, removes them after a delay and ends
     * the round on an empty field or a loss. The result case counts the score up, then starts the
     * next round or returns to the level list.
     */
    public final void run()
    {
        int removed;
        int nextColumnX;

        //loop
        while(this.running)
        {
            try
            {
                // An interrupt only prints its message; the loop carries on.
                Thread.sleep(this.frameDelay);
            }
            catch(Exception exception)
            {
                System.out.println(exception.getMessage());
            }

            // Read every frame so layout follows any change of the canvas size.
            this.screenWidth = getWidth();
            this.screenHeight = getHeight();
            this.shotRadius = 12;

            //1.Interface initialization
            if(this.started == 0)
            {
                // The first pass shows the splash; started keeps this from repeating.
                this.setScreen(1);
                this.started = 1;
            }
            if(!this.paused)
            {
                //2.Action logic
                ++this.tick;
                // Wrapping keeps the counter bounded; only the splash screen reads it.
                if(this.tick > 10000)
                    this.tick = 0;
                switch(currentScreen)
                {
                    case 1://splash
                        // At the default 20 ms delay this holds the splash for at least 1.2
                        // seconds of sleep.
                        if(this.tick > 60)
                            setScreen(3);
                        break;
                    case 3://menu
                        if(this.menuTimer < 3)
                            ++this.menuTimer;
                        break;
                    case 4://playing
                        // Shot motion, placement, group search, removal and the round-end checks
                        // all happen in this one frame step, in that order.
                        if(this.shooting)//if launched
                        {
                            // The shot moves 7 pixels per frame along its segment, and its
                            // position is computed from the segment start, so rounding does not
                            // build up. Example: at 90 degrees sin is 1, so after 14 pixels of
                            // travel the center is 14 pixels above the start with x unchanged.
                            this.shotTravel += 7;
                            this.shot.right = (int)(this.shotStartX - this.shotTravel * Math.cos(Math.toRadians(this.aimAngle)) * this.aimDirection);
                            this.shot.bottom = (int)(this.shotStartY - this.shotTravel * Math.sin(Math.toRadians(this.aimAngle)));
                            // left and top trail the center by shotRadius.
                            this.shot.left = this.shot.right - this.shotRadius;
                            this.shot.top = this.shot.bottom - this.shotRadius;
                            //bounce off the side walls
                            if(this.shot.right < this.leftWall + this.shot.width + 3 && this.wallSide == 1)
                            {
                                if(this.aimDirection == 1)
                                    this.aimDirection = -1;
                                else if(this.aimDirection == -1)
                                    this.aimDirection = 1;
                                // A bounce starts a new segment at the current point; with
                                // aimDirection flipped, the same angle now carries the ball the
                                // other way.
                                this.shotStartX = this.shot.right;
                                this.shotStartY = this.shot.bottom;
                                this.shotTravel = 0;
                                this.wallSide = 2;
                            }
                            else if(this.shot.right >= this.rightWall - this.shot.width - 3 && this.wallSide == 2)
                            {
                                if(this.aimDirection == 1)
                                    this.aimDirection = -1;
                                else if(this.aimDirection == -1)
                                    this.aimDirection = 1;
                                this.shotStartX = this.shot.right;
                                this.shotStartY = this.shot.bottom;
                                this.shotTravel = 0;
                                this.wallSide = 1;
                            }

                            //whether reach the top walls
                            if(this.shot.bottom <= this.topWall + this.shot.width + 3)
                            {
                                // Top-row cells start at x = 22 + 24 * col and are 24 wide; the
                                // shot takes the one whose span holds its center x. Example: x 100
                                // picks column 3 (94 to 117). A center left of 22, or at 214 or
                                // beyond, matches no column, and the shot stops without placing a
                                // ball.
                                for(int col = 0; col < 8; col++)
                                {
                                    if(col >= 7)
                                        nextColumnX = this.grid[0][7].speed + 24;
                                    else
                                        nextColumnX = this.grid[0][col + 1].speed;
                                    if(this.grid[0][col].speed <= this.shot.right && nextColumnX > this.shot.right)
                                    {
                                        // The shot's color goes into the cell, and a copy of the
                                        // cell starts the landed list for the group search below.
                                        this.grid[0][col].y = this.shot.color;
                                        this.grid[0][col].enabled = true;

                                        LevelSettings settings = new LevelSettings();
                                        settings.x = this.grid[0][col].x;
                                        settings.y = this.grid[0][col].y;
                                        settings.score = this.grid[0][col].score;
                                        settings.level = this.grid[0][col].level;
                                        settings.speed = this.grid[0][col].speed;
                                        settings.count = this.grid[0][col].count;
                                        settings.limit = this.grid[0][col].limit;
                                        settings.row = this.grid[0][col].row;
                                        settings.col = this.grid[0][col].col;
                                        settings.enabled = true;
                                        this.landedBubbles.addElement(settings);
                                        bubblesChanged = true;
                                    }
                                }
                                // Stops the shot whether or not a column matched, which also keeps
                                // the bubble contact loop below from running.
                                this.shooting = false;
                            }
                            //whether touch other bubbles
                            int landedRow = 0;
                            // Contact test: the first enabled cell whose center lies within 22
                            // pixels of the shot's center takes the hit, scanning rows from the
                            // top and columns from the left. Both loops stop as soon as shooting
                            // turns false.
                            for(int row = 0; row < 12 && this.shooting; row++)
                            {
                                for(int j = row % 2; j < 8 && this.shooting; j++)
                                {
                                    if(this.grid[row][j].enabled)
                                    {
                                        int x = this.grid[row][j].score - this.shot.right;
                                        int y = this.grid[row][j].level - this.shot.bottom;
                                        // The distance is truncated to an int; 22 is a little
                                        // under two radii of 12, so contact registers once the
                                        // balls overlap by 2 pixels or more.
                                        int l = (int)Math.sqrt(x * x + y * y);
                                        if(l <= 22)
                                        {
                                            // Only contacts with bubbles in rows 0 to 9 place the
                                            // ball; a contact lower down drops the shot without
                                            // placing it.
                                            if(row < 10)
                                            {
                                                this.matchFound = true;
                                                this.playSound(4);
                                                int hitX = this.shot.right;
                                                int middleLeft = this.grid[row][j].score;

                                                // 22 / √2 ≈ 15.56, cast to 15. Around the hit
                                                // bubble's center x, the contact point falls in one
                                                // of four bands: at or left of center - 15, between
                                                // that and the center, from the center to center +
                                                // 15, and beyond. Example: center 106 gives bands up
                                                // to 91, 92 to 105, 106 to 121, and 122 on.
                                                int nearLeft = this.grid[row][j].score - (int)(22 / Math.sqrt(2));
                                                int nearRight = this.grid[row][j].score + (int)(22 / Math.sqrt(2));
                                                // Far left: the empty cell to the left in the same
                                                // row, otherwise a cell in the row below.
                                                if(hitX <= nearLeft)
                                                {
                                                    if(!this.grid[row][j - 1].enabled)
                                                    {
                                                        this.grid[row][j - 1].y = this.shot.color;
                                                        this.grid[row][j - 1].enabled = true;
                                                        LevelSettings settings = new LevelSettings();
                                                        settings.x = this.grid[row][j - 1].x;
                                                        settings.y = this.grid[row][j - 1].y;
                                                        settings.score = this.grid[row][j - 1].score;
                                                        settings.level = this.grid[row][j - 1].level;
                                                        settings.speed = this.grid[row][j - 1].speed;
                                                        settings.count = this.grid[row][j - 1].count;
                                                        settings.limit = this.grid[row][j - 1].limit;
                                                        settings.row = this.grid[row][j - 1].row;
                                                        settings.col = this.grid[row][j - 1].col;
                                                        settings.enabled = true;
                                                        this.landedBubbles.addElement(settings);
                                                        landedRow = row;
                                                    }
                                                    else
                                                    {
                                                        if(this.grid[row][j - 1].enabled)
                                                        {
                                                            // (row + 1) % 2 == 0 holds for odd rows. Odd rows
                                                            // sit half a cell left of even ones (x = 22 + 24 *
                                                            // col - 12), so from odd column j the lower-left
                                                            // neighbour is column j - 1 of the even row below,
                                                            // and from even column j it is column j of the odd
                                                            // row below. Example: odd-row column 3 sits at x 82,
                                                            // even-row column 2 below it at 70.
                                                            if((row + 1) % 2 == 0) //odd rows
                                                            {
                                                                this.grid[row + 1][j - 1].y = this.shot.color;
                                                                this.grid[row + 1][j - 1].enabled = true;
                                                                LevelSettings settings = new LevelSettings();
                                                                settings.x = this.grid[row + 1][j - 1].x;
                                                                settings.y = this.grid[row + 1][j - 1].y;
                                                                settings.score = this.grid[row + 1][j - 1].score;
                                                                settings.level = this.grid[row + 1][j - 1].level;
                                                                settings.speed = this.grid[row + 1][j - 1].speed;
                                                                settings.count = this.grid[row + 1][j - 1].count;
                                                                settings.limit = this.grid[row + 1][j - 1].limit;
                                                                settings.row = this.grid[row + 1][j - 1].row;
                                                                settings.col = this.grid[row + 1][j - 1].col;
                                                                settings.enabled = true;
                                                                this.landedBubbles.addElement(settings);
                                                                landedRow = row + 1;
                                                            }
                                                            else
                                                            {
                                                                // Odd rows have no column 0, so from column 0 of an
                                                                // even row the ball goes to column 1 of the row
                                                                // below, its lower-right neighbour.
                                                                if(j == 0)
                                                                    j = 1;
                                                                this.grid[row + 1][j].y = this.shot.color;
                                                                this.grid[row + 1][j].enabled = true;
                                                                LevelSettings settings = new LevelSettings();
                                                                settings.x = this.grid[row + 1][j].x;
                                                                settings.y = this.grid[row + 1][j].y;
                                                                settings.score = this.grid[row + 1][j].score;
                                                                settings.level = this.grid[row + 1][j].level;
                                                                settings.speed = this.grid[row + 1][j].speed;
                                                                settings.count = this.grid[row + 1][j].count;
                                                                settings.limit = this.grid[row + 1][j].limit;
                                                                settings.row = this.grid[row + 1][j].row;
                                                                settings.col = this.grid[row + 1][j].col;
                                                                settings.enabled = true;
                                                                this.landedBubbles.addElement(settings);
                                                                landedRow = row + 1;
                                                            }
                                                        }
                                                    }
                                                }
                                                else if(hitX > nearLeft && hitX < middleLeft)
                                                {
                                                    // Near left: the lower-left neighbour, taken only
                                                    // when it is empty.
                                                    if((row + 1) % 2 == 0)  // odd rows
                                                    {
                                                        if(!this.grid[row + 1][j - 1].enabled)
                                                        {
                                                            this.grid[row + 1][j - 1].y = this.shot.color;
                                                            this.grid[row + 1][j - 1].enabled = true;
                                                            LevelSettings settings = new LevelSettings();
                                                            settings.x = this.grid[row + 1][j - 1].x;
                                                            settings.y = this.grid[row + 1][j - 1].y;
                                                            settings.score = this.grid[row + 1][j - 1].score;
                                                            settings.level = this.grid[row + 1][j - 1].level;
                                                            settings.speed = this.grid[row + 1][j - 1].speed;
                                                            settings.count = this.grid[row + 1][j - 1].count;
                                                            settings.limit = this.grid[row + 1][j - 1].limit;
                                                            settings.row = this.grid[row + 1][j - 1].row;
                                                            settings.col = this.grid[row + 1][j - 1].col;
                                                            settings.enabled = true;
                                                            this.landedBubbles.addElement(settings);
                                                            landedRow = row + 1;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Same column 0 rule as above for even rows.
                                                        if(j == 0)
                                                            j = 1;
                                                        if(!this.grid[row + 1][j].enabled)
                                                        {
                                                            this.grid[row + 1][j].y = this.shot.color;
                                                            this.grid[row + 1][j].enabled = true;
                                                            LevelSettings settings = new LevelSettings();
                                                            settings.x = this.grid[row + 1][j].x;
                                                            settings.y = this.grid[row + 1][j].y;
                                                            settings.score = this.grid[row + 1][j].score;
                                                            settings.level = this.grid[row + 1][j].level;
                                                            settings.speed = this.grid[row + 1][j].speed;
                                                            settings.count = this.grid[row + 1][j].count;
                                                            settings.limit = this.grid[row + 1][j].limit;
                                                            settings.row = this.grid[row + 1][j].row;
                                                            settings.col = this.grid[row + 1][j].col;
                                                            settings.enabled = true;
                                                            this.landedBubbles.addElement(settings);
                                                        }
                                                        landedRow = row + 1;
                                                    }
                                                }
                                                else if(hitX >= middleLeft && hitX <= nearRight)
                                                {
                                                    // Near right: the lower-right neighbour, which is
                                                    // column j of the next row from an odd row and
                                                    // column j + 1 from an even row.
                                                    if((row + 1) % 2 == 0)  // odd rows
                                                    {
                                                        this.grid[row + 1][j].y = this.shot.color;
                                                        this.grid[row + 1][j].enabled = true;
                                                        LevelSettings settings = new LevelSettings();
                                                        settings.x = this.grid[row + 1][j].x;
                                                        settings.y = this.grid[row + 1][j].y;
                                                        settings.score = this.grid[row + 1][j].score;
                                                        settings.level = this.grid[row + 1][j].level;
                                                        settings.speed = this.grid[row + 1][j].speed;
                                                        settings.count = this.grid[row + 1][j].count;
                                                        settings.limit = this.grid[row + 1][j].limit;
                                                        settings.row = this.grid[row + 1][j].row;
                                                        settings.col = this.grid[row + 1][j].col;
                                                        settings.enabled = true;
                                                        this.landedBubbles.addElement(settings);
                                                        landedRow = row + 1;
                                                    }
                                                    else
                                                    {
                                                        // An even row's column 7 has no lower-right
                                                        // neighbour, so j is pulled to 6 and the ball goes
                                                        // to column 7 of the odd row below.
                                                        if(j == 7)
                                                            j = 6;
                                                        this.grid[row + 1][j + 1].y = this.shot.color;
                                                        this.grid[row + 1][j + 1].enabled = true;
                                                        LevelSettings settings = new LevelSettings();
                                                        settings.x = this.grid[row + 1][j + 1].x;
                                                        settings.y = this.grid[row + 1][j + 1].y;
                                                        settings.score = this.grid[row + 1][j + 1].score;
                                                        settings.level = this.grid[row + 1][j + 1].level;
                                                        settings.speed = this.grid[row + 1][j + 1].speed;
                                                        settings.count = this.grid[row + 1][j + 1].count;
                                                        settings.limit = this.grid[row + 1][j + 1].limit;
                                                        settings.row = this.grid[row + 1][j + 1].row;
                                                        settings.col = this.grid[row + 1][j + 1].col;
                                                        settings.enabled = true;
                                                        this.landedBubbles.addElement(settings);
                                                        landedRow = row + 1;
                                                    }
                                                }
                                                else if(hitX > nearRight)
                                                {
                                                    // Odd rows end at column 7, so there the ball
                                                    // goes to the row below.
                                                    if(j < 7 && !this.grid[row][j + 1].enabled)//右移1
                                                    {
                                                        this.grid[row][j + 1].y = this.shot.color;
                                                        this.grid[row][j + 1].enabled = true;
                                                        LevelSettings settings = new LevelSettings();
                                                        settings.x = this.grid[row][j + 1].x;
                                                        settings.y = this.grid[row][j + 1].y;
                                                        settings.score = this.grid[row][j + 1].score;
                                                        settings.level = this.grid[row][j + 1].level;
                                                        settings.speed = this.grid[row][j + 1].speed;
                                                        settings.count = this.grid[row][j + 1].count;
                                                        settings.limit = this.grid[row][j + 1].limit;
                                                        settings.row = this.grid[row][j + 1].row;
                                                        settings.col = this.grid[row][j + 1].col;
                                                        settings.enabled = true;
                                                        this.landedBubbles.addElement(settings);
                                                        landedRow = row;
                                                    }
                                                    else
                                                    {
                                                        // Far right with the side cell taken or absent: the
                                                        // lower-right neighbour, by the same odd and even
                                                        // column rule.
                                                        if((row + 1) % 2 == 0)
                                                        {
                                                            this.grid[row + 1][j].y = this.shot.color;
                                                            this.grid[row + 1][j].enabled = true;
                                                            LevelSettings settings = new LevelSettings();
                                                            settings.x = this.grid[row + 1][j].x;
                                                            settings.y = this.grid[row + 1][j].y;
                                                            settings.score = this.grid[row + 1][j].score;
                                                            settings.level = this.grid[row + 1][j].level;
                                                            settings.speed = this.grid[row + 1][j].speed;
                                                            settings.count = this.grid[row + 1][j].count;
                                                            settings.limit = this.grid[row + 1][j].limit;
                                                            settings.row = this.grid[row + 1][j].row;
                                                            settings.col = this.grid[row + 1][j].col;
                                                            settings.enabled = true;
                                                            this.landedBubbles.addElement(settings);
                                                            landedRow = row + 1;
                                                        }
                                                        else
                                                        {
                                                            if(j == 7)
                                                                j = 6;
                                                            this.grid[row + 1][j + 1].y = this.shot.color;
                                                            this.grid[row + 1][j + 1].enabled = true;
                                                            LevelSettings settings = new LevelSettings();
                                                            settings.x = this.grid[row + 1][j + 1].x;
                                                            settings.y = this.grid[row + 1][j + 1].y;
                                                            settings.score = this.grid[row + 1][j + 1].score;
                                                            settings.level = this.grid[row + 1][j + 1].level;
                                                            settings.speed = this.grid[row + 1][j + 1].speed;
                                                            settings.count = this.grid[row + 1][j + 1].count;
                                                            settings.limit = this.grid[row + 1][j + 1].limit;
                                                            settings.row = this.grid[row + 1][j + 1].row;
                                                            settings.col = this.grid[row + 1][j + 1].col;
                                                            settings.enabled = true;
                                                            this.landedBubbles.addElement(settings);
                                                            landedRow = row + 1;
                                                        }
                                                    }
                                                }

                                                // A ball settling in row 10 marks the round as lost
                                                // unless the group check below clears it.
                                                if(landedRow == 10)
                                                {
                                                    this.roundLost = true;
                                                }
                                            }
                                            // The shot object is released; the next fire takes the
                                            // launcher ball as its new shot. The break leaves the
                                            // column loop, and the row loop ends because shooting
                                            // is now false.
                                            this.shot = null;
                                            this.shooting = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Runs in the frame a shot settled; both flags are cleared first so the
                        // search happens only once per landing.
                        if(this.matchFound || this.bubblesChanged)
                        {
                            this.matchFound = false;
                            this.bubblesChanged = false;
                            if(this.landedBubbles.size() != 0)
                            {
                                // collectMatches appends same-colored neighbours to landedBubbles
                                // during this walk. Vector's enumeration reads the current size as
                                // it goes, so appended cells are walked in turn and the search
                                // spreads through the whole connected group.
                                Enumeration enumeration = this.landedBubbles.elements();
                                while(enumeration.hasMoreElements())
                                {
                                    LevelSettings settings = (LevelSettings)enumeration.nextElement();
                                    collectMatches(settings.row, settings.col);
                                }
                            }
                            // Three or more, counting the landed ball, pop. Example: a ball
                            // touching two joined bubbles of its color makes 3, worth 3 * 5 = 15
                            // points.
                            if(this.landedBubbles.size() >= 3)
                            {
                                int score = this.landedBubbles.size();
                                Enumeration enumeration = this.landedBubbles.elements();
                                while(enumeration.hasMoreElements())
                                {
                                    LevelSettings settings = (LevelSettings)enumeration.nextElement();
                                    // +14 moves the cell to the image 14 slots later in
                                    // playImages. matched 1 marks the cell as popping, so the
                                    // floating search and the next-ball color pool skip it.
                                    this.grid[settings.row][settings.col].y = settings.y + 14;
                                    this.grid[settings.row][settings.col].matched = 1;
                                }

                                this.score += score * 5;
                                // Starts the 500 ms wait before removal.
                                this.matchTime = (int)System.currentTimeMillis();
                                this.now = this.matchTime;
                                this.popPending = 1;
                                // A group found by the same shot that reached row 10 saves the
                                // round.
                                this.roundLost = false;
                                playSound(5);
                            }
                            else
                            {
                                // With fewer than three the ball simply stays where it landed; the
                                // list is emptied so the next shot's search starts fresh.
                                this.landedBubbles.removeAllElements();
                            }

                            // After a group, every bubble is sorted into still joined to the top
                            // row or hanging free.
                            if(this.popPending == 1)
                            {
                                //collect every bubble still connected to the top row
                                this.poppedBubbles.removeAllElements();
                                // Every enabled top-row cell that is not part of the match seeds
                                // the search. attached = true marks the cell as joined to the top.
                                for(int col = 0; col < 8; col++)
                                {
                                    if(this.grid[0][col].enabled && this.grid[0][col].matched == 0)
                                    {
                                        this.grid[0][col].attached = true;
                                        LevelSettings settings = new LevelSettings();
                                        settings.x = this.grid[0][col].x;
                                        settings.y = this.grid[0][col].y;
                                        settings.score = this.grid[0][col].score;
                                        settings.level = this.grid[0][col].level;
                                        settings.attached = this.grid[0][col].attached;
                                        settings.speed = this.grid[0][col].speed;
                                        settings.count = this.grid[0][col].count;
                                        settings.limit = this.grid[0][col].limit;
                                        settings.enabled = this.grid[0][col].enabled;
                                        settings.row = this.grid[0][col].row;
                                        settings.col = this.grid[0][col].col;
                                        settings.matched = this.grid[0][col].matched;
                                        this.poppedBubbles.addElement(settings);
                                    }
                                }
                                // collectFloating appends to poppedBubbles during this walk, and
                                // the enumeration picks the new entries up, so every cell linked
                                // to the top row through bubbles of any color is reached.
                                if(this.poppedBubbles.size() != 0)
                                {
                                    Enumeration enumeration = this.poppedBubbles.elements();
                                    while(enumeration.hasMoreElements())
                                    {
                                        LevelSettings settings = (LevelSettings)enumeration.nextElement();
                                        collectFloating(settings.row, settings.col);
                                    }
                                }
                                //mark the floating bubbles
                                for(int row = 0; row < 12; row++)
                                {
                                    for(int col = row % 2; col < 8; col++)
                                    {
                                        if(this.grid[row][col].enabled)
                                        {
                                            // A cell that was not reached and is not part of the
                                            // match is hanging free. attached = false marks it for
                                            // removal and +14 switches its image. Each one adds 5
                                            // to bonusScore, which the result screen shows and
                                            // which is added to score only when the next level
                                            // starts.
                                            if(findPopped(this.grid[row][col].x) == -1 && this.grid[row][col].matched == 0)
                                            {
                                                this.grid[row][col].attached = false;
                                                this.grid[row][col].y += 14;//mark
                                                this.bonusScore += 5;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Removal happens only after drawPlayField has set fallPending and at
                        // least 500 ms have passed since the group was found.
                        removed = 0;
                        if(this.fallPending == 1)
                        {
                            this.now = (int)System.currentTimeMillis();
                            if(this.now - this.matchTime >= 500)
                            {
                                Enumeration enumeration = this.landedBubbles.elements();
                                while(enumeration.hasMoreElements())
                                {
                                    LevelSettings settings = (LevelSettings)enumeration.nextElement();
                                    // Group cells are emptied, with y back to -1 and matched back
                                    // to 0, so the cell can take a ball again.
                                    this.grid[settings.row][settings.col].y = -1;
                                    this.grid[settings.row][settings.col].enabled = false;
                                    this.grid[settings.row][settings.col].matched = 0;
                                }
                                removed = 1;
                            }
                            if(removed != 0)
                            {
                                // In the same step, every enabled cell the marking left unattached
                                // falls away.
                                for(int row = 0; row < 12; row++)
                                {
                                    for(int j = row % 2; j < 8; j++)
                                    {
                                        // Besides the matched cells, every enabled cell that the
                                        // floating search left with attached false is dropped. Cells
                                        // reached from the top row keep attached true and stay.
                                        if(this.grid[row][j].enabled && !this.grid[row][j].attached)
                                        {
                                            this.grid[row][j].y = -1;
                                            this.grid[row][j].enabled = false;
                                            this.grid[row][j].matched = 0;
                                        }
                                    }
                                }
                            }
                            if(removed != 0)
                            {
                                // The landed list and both flags reset together, which lets aiming
                                // taps through again.
                                this.landedBubbles.removeAllElements();
                                this.fallPending = 0;
                                this.popPending = 0;
                            }
                        }

                        //next round
                        int countLeft = 1;
                        // Win check: countLeft drops to 0 at the first enabled cell. Popping cells
                        // stay enabled until removal, so a round whose last group is still popping
                        // ends only after removal.
                        for(int row = 0; row < 12; row++)
                        {
                            for(int j = row % 2; j < 8; j++)
                            {
                                if(this.grid[row][j].enabled)
                                    countLeft = 0;
                            }
                        }
                        if(countLeft != 0)
                        {
                            // A win may raise both bests. bestLevel gets the level just cleared,
                            // before the result screen advances currentLevel.
                            if(this.currentLevel > this.bestLevel)
                                this.bestLevel = this.currentLevel;
                            if(this.score > this.bestScore)
                                this.bestScore = this.score;
                            this.levelStartSeconds = (int)(System.currentTimeMillis() / 1000);
                            this.resultType = 2;
                            this.previousScreen = 4;
                            this.displayedScore = this.score;
                            // A 1 ms frame delay makes the count-up fast; setScreen(13) loads the
                            // result images, and since the current screen is play, the play images
                            // stay.
                            this.frameDelay = 1;
                            setScreen(13);
                            playSound(1);
                        }

                        // A lost round counts toward lossCount, and bestLevel is not raised.
                        if(this.roundLost)
                        {
                            // Flags are cleared so no leftover group check runs when the round
                            // restarts.
                            this.bubblesChanged = false;
                            this.matchFound = false;
                            this.roundLost = false;
                            if(this.score > this.bestScore)
                                this.bestScore = this.score;
                            this.levelStartSeconds = (int)(System.currentTimeMillis() / 1000);
                            this.resultType = 1;
                            this.previousScreen = 4;
                            this.displayedScore = this.score;
                            // Unlike a win, a loss leaves bestLevel as it is; the third loss is
                            // handled when the result screen ends.
                            this.lossCount++;
                            this.frameDelay = 1;
                            setScreen(13);
                            playSound(2);
                        }
                        break;
                    case 9:   //option
                        if(this.menuTimer < 3)
                            ++this.menuTimer;
                        break;
                    case 11:    //pause
                        if(this.menuTimer < 3)
                            ++this.menuTimer;
                        break;
                    case 12:    //exit
                        if(this.menuTimer < 3)
                            ++this.menuTimer;
                        break;
                    case 13:
                        // displayedScore starts at score, so only the bonus is counted up.
                        // Example: score 200 and bonus 30 reach 230 after 30 frames; resultTimer
                        // then has to climb past 120, so the screen ends 150 frames after the
                        // round.
                        ++this.displayedScore;
                        if(this.displayedScore >= this.score + this.bonusScore)
                        {
                            this.displayedScore = this.score + this.bonusScore;
                            ++this.resultTimer;
                        }
                        if(this.resultTimer > 120)
                        {
                            this.resultTimer = 0;
                            // Launcher balls, colors and match lists are cleared, so the next
                            // level's colors and balls are built from scratch.
                            this.sprites.removeAllElements();
                            this.candidates.removeAllElements();
                            this.landedBubbles.removeAllElements();
                            this.poppedBubbles.removeAllElements();
                            this.extras.removeAllElements();
                            // The third loss ends the run. The level list opens at the group of
                            // the current level, and score and lossCount start over.
                            if(this.resultType == 1 && this.lossCount == 3)
                            {
                                if(currentLevel < 16)
                                    this.levelGroup = 1;
                                else if(currentLevel >= 16 && currentLevel < 31)
                                    this.levelGroup = 2;
                                else if(currentLevel >= 31 && currentLevel < 36)
                                    this.levelGroup = 3;
                                this.score = 0;
                                this.lossCount = 0;
                                this.previousScreen = 3;
                                this.playing = false;
                                setScreen(14);
                                playSound(0);
                                break;
                            }
                            else
                            {
                                // A win moves to the next level; after a loss the same level is
                                // played again. loadLevel takes a zero-based index, so level 5
                                // loads entry 4.
                                if(this.resultType == 2)
                                    ++this.currentLevel;
                                loadLevel(currentLevel - 1);
                                // loadLevel refills candidates first, which prepareShot needs to
                                // pick colors; sprites is empty here, so this builds both the
                                // launcher ball and the next ball.
                                prepareShot(true);
                                this.resultType = 0;
                                this.launchX = this.screenWidth / 2;
                                // Launcher center: half a ball above the bottom bar.
                                this.launchY = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight() / 2;
                                this.frameDelay = 20;
                                // The bonus shown on the result screen joins score only now, then
                                // resets for the next round.
                                this.score += this.bonusScore;
                                this.bonusScore = 0;
                                setScreen(4);
                                playSound(0);
                                break;
                            }
                        }
                        break;
                }
                repaint();
            }
        }
    }

    public BubbleCanvas(final BubbleShooter midlet)
    {
        // Turns sound and vibration on by default, reads the saved switches and bests, loads the
        // level data and the common images, and creates one reusable cell object for each grid
        // slot.
        super();
        this.random = new Random();
        // These defaults stay when nothing is stored yet.
        this.settings = new int[]{0, 0};
        this.soundPlayer = new SoundPlayer(50);
        this.setFullScreenMode(true);//full screen

        BubbleCanvas.midlet = midlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.running = true;
        this.frameDelay = 20;
        try
        {
            // Opening with false fails when no store exists, leaving recordStore null for the
            // finally block.
            this.recordStore = RecordStore.openRecordStore("Crush Shooter", false);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            // Read in the order saveRecord writes. If reading stops partway, the fields read so
            // far keep their values and any switch not read stays 0 (on).
            this.settings = new int[2];
            this.settings[0] = dataStream.readInt();
            this.settings[1] = dataStream.readInt();
            this.bestLevel = dataStream.readInt();
            this.bestScore = dataStream.readInt();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            //closing fails when no store could be opened: create it with the current values
            try
            {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
                System.gc();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                this.saveRecord();
            }
        }
        try
        {
            // A relative name is resolved against the class's package by getResourceAsStream.
            InputStream levelStream = this.getClass().getResourceAsStream("levels.txt");
            // Read to the end: available() and a single read may both come up short.
            ByteArrayOutputStream levelBuffer = new ByteArrayOutputStream();
            for(int next = levelStream.read(); next != -1; next = levelStream.read())
                levelBuffer.write(next);
            byte[] levelBytes = levelBuffer.toByteArray();
            levelStream.close();
            this.levelLoader = new AnimationFrames(levelBytes, 0);
        }
        catch(IOException exception)
        {
            System.out.println(exception.getMessage());
        }

        // Each cell object lives as long as the canvas; loadLevel rewrites its fields for every
        // level.
        for(int row = 0; row < 12; ++row)
        {
            for(int col = 0; col < 8; ++col)
            {
                this.grid[row][col] = new LevelSettings();
            }
        }

        try
        {
            //general resources
            this.commonImages = new Image[12];
            loadImages("common", this.commonImages, 0, 0, 12);
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    protected final void pointerPressed(final int x, final int y)
    {
        // Each case rebuilds the rectangles paint drew for the current screen and checks the tap
        // against them in order; only the first match acts.
        int startX, endX, startY, endY;
        int backEndX, backStartY, backEndY;
        switch(currentScreen)
        {
            case 3:     //menu
                startX = (this.screenWidth - this.commonImages[5].getWidth()) / 2;
                endX = startX + this.commonImages[5].getWidth();
                startY = (this.screenHeight / 7 << 1) - this.commonImages[5].getHeight() / 2;
                endY = startY + this.commonImages[5].getHeight();
                int startY2 = (this.screenHeight / 7 * 3) - this.commonImages[6].getHeight() / 2;
                int endY2 = startY2 + this.commonImages[6].getHeight();
                int startY3 = (this.screenHeight / 7 << 2) - this.commonImages[6].getHeight() / 2;
                int endY3 = startY3 + this.commonImages[6].getHeight();
                int startY4 = (this.screenHeight / 7 * 5) - this.commonImages[6].getHeight() / 2;
                int endY4 = startY4 + this.commonImages[6].getHeight();

                backEndX = 5 + this.commonImages[1].getWidth();
                backStartY = this.screenHeight - this.commonImages[1].getHeight() - 5;
                backEndY = backStartY + this.commonImages[1].getHeight();

                int helpStartX = this.screenWidth - this.commonImages[11].getWidth() - 5;
                int helpEndX = helpStartX + this.commonImages[11].getWidth();
                if(x >= startX && x <= endX && y >= startY && y <= endY)//start
                {
                    // Start continues from one past the best level, or from startLevel when
                    // nothing has been cleared. Example: bestLevel 15 gives level 16, which is on
                    // page 2.
                    if(this.bestLevel == 0)
                        this.currentLevel = this.startLevel;
                    else
                        this.currentLevel = this.bestLevel + 1;

                    if(this.currentLevel < 16)
                        this.levelGroup = 1;
                    else if(this.currentLevel >= 16 && this.currentLevel < 31)
                        this.levelGroup = 2;
                    else if(this.currentLevel >= 31 && this.currentLevel < 36)
                        this.levelGroup = 3;
                    // A new run: score and all lists are reset before the level list opens.
                    this.score = 0;
                    this.sprites.removeAllElements();
                    this.candidates.removeAllElements();
                    this.landedBubbles.removeAllElements();
                    this.poppedBubbles.removeAllElements();
                    this.extras.removeAllElements();
                    // previousScreen records the menu so the next screen's back button knows where
                    // to return.
                    this.previousScreen = currentScreen;
                    setScreen(14);//level group
                    playSound(0);
                }
                else if(x >= startX && x <= endX && y >= startY2 && y <= endY2)//option
                {
                    this.previousScreen = currentScreen;
                    setScreen(9);
                    playSound(0);
                }
                else if(x >= startX && x <= endX && y >= startY3 && y <= endY3)//score
                {
                    this.previousScreen = currentScreen;
                    setScreen(6);
                    playSound(0);
                }
                else if(x >= startX && x <= endX && y >= startY4 && y <= endY4)//about
                {
                    this.previousScreen = currentScreen;
                    setScreen(8);
                    playSound(0);
                }
                else if(x >= 5 && x <= backEndX && y >= backStartY && y <= backEndY) //exit
                {
                    // The confirm screen treats any previousScreen other than 11 as a request to
                    // quit the application.
                    this.previousScreen = 3;
                    setScreen(12);
                    playSound(0);
                }
                else if(x >= helpStartX && x <= helpEndX && y >= backStartY && y <= backEndY)//help
                {
                    this.previousScreen = 3;
                    setScreen(10);
                    playSound(0);
                }
                break;
            case 4:
                // Hit area of the pause button, 5 pixels in from the bottom-right corner.
                startX = this.screenWidth - this.commonImages[3].getWidth() - 5;
                endX = startX + this.commonImages[3].getWidth();
                startY = this.screenHeight - this.commonImages[3].getHeight() - 5;
                endY = startY + this.commonImages[3].getHeight();
                // Aiming area: between the walls, from the top bar down to twelve ball heights.
                int fieldStartX = this.playImages[13].getWidth();
                int topBarHeight = this.playImages[12].getHeight();
                int fieldEndX = this.screenWidth - this.playImages[13].getWidth();
                int fieldEndY = this.playImages[12].getHeight() + this.playImages[0].getHeight() * 12;
                if(x >= startX && x <= endX && y >= startY && y <= endY)//pause button
                {
                    this.previousScreen = currentScreen;
                    this.canResume = false;
                    // Asks paint for a fresh dimmed snapshot on the pause screen.
                    this.redrawBackground = true;
                    setScreen(11);
                    playSound(0);
                }
                else if(x >= fieldStartX && x <= fieldEndX && y > topBarHeight && y < fieldEndY && !this.shooting && this.fallPending == 0)
                {
                    // Each new shot starts with direction 1; wall bounces flip it later.
                    this.aimDirection = 1;
                    double angle;
                    double adjacent = launchX - x;
                    double opposing = launchY - y;
                    // Approximates the tap's angle from the launcher without atan. With a =
                    // launchX - x and r = |launchY - y|, a tap on the left gives π/4·(1 − (a −
                    // r)/(a + r)). Examples: straight up (a = 0) gives π/2, 90 degrees; 100 left
                    // and 100 up gives π/4, 45 degrees; 100 right and 100 up gives 3π/4, 135
                    // degrees.
                    double rise = Math.abs(opposing);
                    //approximation of the angle of the touch seen from the launcher
                    if(adjacent >= 0.0)
                    {
                        angle = Math.PI / 4 - (adjacent - rise) / (adjacent + rise) * (Math.PI / 4);
                    }
                    else
                    {
                        angle = 3 * Math.PI / 4 - (adjacent + rise) / (rise - adjacent) * (Math.PI / 4);
                    }
                    // A tap below the launcher makes opposing negative, and the angle's sign
                    // flips.
                    this.aimAngle = (int)Math.toDegrees(opposing < 0.0 ? -angle : angle);
                    // Aims at or left of straight up may bounce off the left wall first, all
                    // others off the right.
                    if(this.aimAngle <= 90)
                        this.wallSide = 1;
                    else if(this.aimAngle > 90)
                        this.wallSide = 2;

                    // The fresh object is replaced inside prepareShot by the launcher ball, which
                    // becomes the shot; its center is where the first segment starts.
                    shot = new SpriteBounds();//bullet
                    prepareShot(false);
                    this.shotStartX = this.shot.right;
                    this.shotStartY = this.shot.bottom;
                    this.shotTravel = 0;
                    // Set last, so the game thread moves no shot before it is ready.
                    this.shooting = true;
                    this.playSound(3);
                }
                break;
            case 9://option
                // Switch hit areas use the on image's size, at the same row positions paint uses.
                startY = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                startX = (this.screenWidth - this.commonImages[4].getWidth()) / 2 + this.commonImages[4].getWidth() - this.optionImages[4].getWidth() - 35;
                endX = startX + this.optionImages[4].getWidth();
                int musicTop = startY + (this.commonImages[4].getHeight() - this.commonImages[5].getHeight() / 2) / 3 - this.optionImages[0].getHeight() / 2;
                int musicBottom = musicTop + this.optionImages[4].getHeight();
                int vibrationTop = startY + ((this.commonImages[4].getHeight() - this.commonImages[5].getHeight() / 2) / 3 << 1) - this.optionImages[0].getHeight() / 2;
                int vibrationBottom = vibrationTop + this.optionImages[4].getHeight();
                backEndX = 5 + this.commonImages[1].getWidth();
                backStartY = this.screenHeight - this.commonImages[1].getHeight() - 5;
                backEndY = backStartY + this.commonImages[1].getHeight();
                if(x >= startX && x <= endX && y >= musicTop && y <= musicBottom)//music
                {
                    // Each tap flips the switch. playSound runs after the flip, so turning sound
                    // on plays the click and turning it off is silent.
                    if(this.settings[0] != 0)
                    {
                        this.settings[0] = 0;
                        playSound(0);
                    }
                    else if(this.settings[0] != 1)
                    {
                        this.settings[0] = 1;
                        playSound(0);
                    }
                }
                else if(x >= startX && x <= endX && y >= vibrationTop && y <= vibrationBottom)//vibration
                {
                    // Turning vibration on gives a 150 ms vibration through BubbleShooter.display.
                    if(this.settings[1] != 0)
                    {
                        this.settings[1] = 0;
                        playSound(0);
                        if(this.settings[1] == 0 && midlet != null)
                            BubbleShooter.display.vibrate(150);
                    }
                    else if(this.settings[1] != 1)
                    {
                        this.settings[1] = 1;
                        playSound(0);
                    }
                }
                else if(x >= 5 && x <= backEndX && y >= backStartY && y <= backEndY)//返回按钮
                {
                    // Back returns to wherever the options were opened from: the menu or the pause
                    // screen.
                    setScreen(this.previousScreen);//return to the previous screen
                    this.previousScreen = -1;
                    playSound(0);
                }
                break;
            case 10://help
                backEndX = 5 + this.commonImages[1].getWidth();
                backStartY = this.screenHeight - this.commonImages[1].getHeight() - 5;
                backEndY = backStartY + this.commonImages[1].getHeight();
                if(x >= 5 && x <= backEndX && y >= backStartY && y <= backEndY)
                {
                    // Help always returns to the menu.
                    setScreen(3);
                    this.previousScreen = -1;
                    playSound(0);
                }
                break;
            case 6://score
            case 8:   //about
                backEndX = 5 + this.commonImages[1].getWidth();
                backStartY = this.screenHeight - this.commonImages[1].getHeight() - 5;
                backEndY = backStartY + this.commonImages[1].getHeight();
                if(x >= 5 && x <= backEndX && y >= backStartY && y <= backEndY)
                {
                    setScreen(3);
                    this.previousScreen = -1;
                    playSound(0);
                }
                break;
            case 11:    //pause
                startY = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                startX = (this.screenWidth - this.commonImages[6].getWidth()) / 2;
                endX = startX + this.commonImages[6].getWidth();
                int resumeTop = startY + 80;
                int resumeBottom = resumeTop + this.commonImages[6].getHeight();
                int optionTop = resumeTop + 50;
                int optionBottom = optionTop + this.commonImages[6].getHeight();
                int exitTop = optionTop + 50;
                int exitBottom = exitTop + this.commonImages[6].getHeight();
                if(x >= startX && x <= endX && y >= resumeTop && y <= resumeBottom)//resume
                {
                    // Resume sets the screen field directly instead of calling setScreen, so no
                    // images are loaded or freed.
                    this.currentScreen = 4;
                    this.previousScreen = -1;
                    this.running = true;
                    this.canResume = true;
                    this.playSound(0);
                }
                else if(x >= startX && x <= endX && y >= optionTop && y <= optionBottom)//settings
                {
                    this.previousScreen = 11;
                    setScreen(9);
                    playSound(0);
                }
                else if(x >= startX && x <= endX && y >= exitTop && y <= exitBottom)//exit
                {
                    this.previousScreen = 11;
                    setScreen(12);
                    playSound(0);
                }
                break;
            case 12:
                startY = (this.screenHeight - this.commonImages[4].getHeight()) / 2;
                startX = (this.screenWidth - this.commonImages[6].getWidth()) / 2;
                endX = startX + this.commonImages[6].getWidth();
                // yesTop matches paint's yes row: panel top + 80 + prompt height + 22.
                int yesTop = startY + this.confirmImages[3].getHeight() + 102;
                int yesBottom = yesTop + this.commonImages[6].getHeight();
                int noTop = yesTop + this.commonImages[5].getHeight() + 22;
                int noBottom = noTop + this.commonImages[6].getHeight();
                if(x >= startX && x <= endX && y >= yesTop && y <= yesBottom)//exit
                {
                    // Opened from the pause menu, yes ends the game and shows the menu; opened
                    // from the menu, it destroys the application.
                    if(this.previousScreen == 11)
                    {
                        this.previousScreen = -1;
                        this.playing = false;
                        setScreen(3);
                        shot = null;
                        shooting = false;
                        this.aimAngle = 90;
                        this.playSound(0);
                    }
                    else
                        midlet.destroyApp(false);
                }
                else if(x >= startX && x <= endX && y >= noTop && y <= noBottom)//return back
                {
                    // No goes back to the screen the confirm screen came from.
                    setScreen(this.previousScreen);
                    this.previousScreen = -1;
                    playSound(0);
                }
                break;
            case 14://level group
                int selectedLevel = 0;
                for(int row = 1; row < 6; ++row)
                {
                    for(int col = 1; col < 4; ++col)
                    {
                        // Same 3 by 5 lattice as paint; a tap strictly inside an icon selects it.
                        int cellX = this.screenWidth / 4 * col - this.levelImages[0].getWidth() / 2;
                        int cellY = this.screenHeight / 6 * row - this.levelImages[0].getHeight() / 2;
                        int cellEndX = cellX + this.levelImages[0].getWidth();
                        int cellEndY = cellY + this.levelImages[0].getHeight();
                        if((x > cellX && x < cellEndX) && (y > cellY && y < cellEndY))
                        {
                            // Example: page 2, row 2, column 3 gives 15 + 3 + 3 = 21.
                            if(this.levelGroup == 1)
                                selectedLevel = 3 * (row - 1) + col;
                            else if(this.levelGroup == 2)
                                selectedLevel = 15 + 3 * (row - 1) + col;
                            else if(this.levelGroup == 3)
                                selectedLevel = 30 + 3 * (row - 1) + col;
                            // Only levels up to currentLevel are open; 0 means no icon was hit.
                            if(selectedLevel <= this.currentLevel && selectedLevel != 0)
                            {
                                this.currentLevel = selectedLevel;
                                // Order matters: loadLevel fills candidates, setScreen(4) loads
                                // playImages, and only then can prepareShot pick colors and size
                                // the balls.
                                this.loadLevel(this.currentLevel - 1);
                                setScreen(4);//start the game
                                shot = new SpriteBounds();
                                this.prepareShot(true);
                                this.launchX = this.screenWidth / 2;
                                this.launchY = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight() / 2;
                                this.playing = true;
                                this.playSound(0);
                            }
                        }
                    }
                }
                //lateral buttons
                int leftEndX = 5 + this.levelImages[2].getWidth();
                startY = (this.screenHeight - this.levelImages[2].getHeight()) / 2;
                endY = startY + this.levelImages[2].getHeight();

                startX = this.screenWidth - this.levelImages[3].getWidth() - 5;
                endX = startX + this.levelImages[3].getWidth();
                // The left arrow moves back a page; returning keeps the same tap from also
                // reaching the right-arrow check.
                if(x > 5 && x < leftEndX && y > startY && y < endY && this.levelGroup != 1)
                {
                    this.levelGroup--;
                    playSound(0);
                    return;
                }
                if(x > startX && x < endX && y > startY && y < endY && this.levelGroup != 3)
                {
                    this.levelGroup++;
                    playSound(0);
                }
                break;
        }
    }

    protected final void pointerReleased(final int x, final int y)
    {
    }

    //adds the neighbours of the given cell that have the same color
    private void collectMatches(final int row, final int col)
    {
        // Neighbours depend on the row's shift. Odd rows (limit 1) sit half a cell left, so their
        // upper and lower neighbours are columns col - 1 and col; even rows use col and col + 1.
        // Odd rows start at column 1, so col - 1 is never negative there.
        if(this.grid[row][col].limit == 1)//odd row
        {
            // A neighbour joins when it is enabled, has the same color, and is not yet listed;
            // findMatch returns -2 for that case, because the group's color is already in the list
            // through the landed ball.
            if(this.grid[row][col - 1].enabled && this.grid[row][col].y == this.grid[row][col - 1].y && findMatch(this.grid[row][col - 1].y, this.grid[row][col - 1].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row][col - 1].x;
                settings.y = this.grid[row][col - 1].y;
                settings.score = this.grid[row][col - 1].score;
                settings.level = this.grid[row][col - 1].level;
                settings.speed = this.grid[row][col - 1].speed;
                settings.count = this.grid[row][col - 1].count;
                settings.limit = this.grid[row][col - 1].limit;
                settings.row = this.grid[row][col - 1].row;
                settings.col = this.grid[row][col - 1].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
            // Upper neighbours exist only below the top row.
            if(row > 0)
            {
                if(this.grid[row - 1][col - 1].enabled && this.grid[row][col].y == this.grid[row - 1][col - 1].y && findMatch(this.grid[row - 1][col - 1].y, this.grid[row - 1][col - 1].x) == -2)
                {
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row - 1][col - 1].x;
                    settings.y = this.grid[row - 1][col - 1].y;
                    settings.score = this.grid[row - 1][col - 1].score;
                    settings.level = this.grid[row - 1][col - 1].level;
                    settings.speed = this.grid[row - 1][col - 1].speed;
                    settings.count = this.grid[row - 1][col - 1].count;
                    settings.limit = this.grid[row - 1][col - 1].limit;
                    settings.row = this.grid[row - 1][col - 1].row;
                    settings.col = this.grid[row - 1][col - 1].col;
                    settings.enabled = true;
                    this.landedBubbles.addElement(settings);
                }
                if(this.grid[row - 1][col].enabled && this.grid[row][col].y == this.grid[row - 1][col].y && findMatch(this.grid[row - 1][col].y, this.grid[row - 1][col].x) == -2)
                {
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row - 1][col].x;
                    settings.y = this.grid[row - 1][col].y;
                    settings.score = this.grid[row - 1][col].score;
                    settings.level = this.grid[row - 1][col].level;
                    settings.speed = this.grid[row - 1][col].speed;
                    settings.count = this.grid[row - 1][col].count;
                    settings.limit = this.grid[row - 1][col].limit;
                    settings.row = this.grid[row - 1][col].row;
                    settings.col = this.grid[row - 1][col].col;
                    settings.enabled = true;
                    this.landedBubbles.addElement(settings);
                }
            }
            // The right neighbour exists only left of column 7.
            if(col < 7 && this.grid[row][col + 1].enabled && this.grid[row][col].y == this.grid[row][col + 1].y && findMatch(this.grid[row][col + 1].y, this.grid[row][col + 1].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row][col + 1].x;
                settings.y = this.grid[row][col + 1].y;
                settings.score = this.grid[row][col + 1].score;
                settings.level = this.grid[row][col + 1].level;
                settings.speed = this.grid[row][col + 1].speed;
                settings.count = this.grid[row][col + 1].count;
                settings.limit = this.grid[row][col + 1].limit;
                settings.row = this.grid[row][col + 1].row;
                settings.col = this.grid[row][col + 1].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
            // Lower neighbours of an odd row: columns col and col - 1 of the next row.
            if(this.grid[row + 1][col].enabled && this.grid[row][col].y == this.grid[row + 1][col].y && findMatch(this.grid[row + 1][col].y, this.grid[row + 1][col].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row + 1][col].x;
                settings.y = this.grid[row + 1][col].y;
                settings.score = this.grid[row + 1][col].score;
                settings.level = this.grid[row + 1][col].level;
                settings.speed = this.grid[row + 1][col].speed;
                settings.count = this.grid[row + 1][col].count;
                settings.limit = this.grid[row + 1][col].limit;
                settings.row = this.grid[row + 1][col].row;
                settings.col = this.grid[row + 1][col].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
            if(this.grid[row + 1][col - 1].enabled && this.grid[row][col].y == this.grid[row + 1][col - 1].y && findMatch(this.grid[row + 1][col - 1].y, this.grid[row + 1][col - 1].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row + 1][col - 1].x;
                settings.y = this.grid[row + 1][col - 1].y;
                settings.score = this.grid[row + 1][col - 1].score;
                settings.level = this.grid[row + 1][col - 1].level;
                settings.speed = this.grid[row + 1][col - 1].speed;
                settings.count = this.grid[row + 1][col - 1].count;
                settings.limit = this.grid[row + 1][col - 1].limit;
                settings.row = this.grid[row + 1][col - 1].row;
                settings.col = this.grid[row + 1][col - 1].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
        }
        else if(this.grid[row][col].limit == 0)//even row
        {
            // Even rows have a column 0, so the left neighbour needs col > 0.
            if(col > 0 && this.grid[row][col - 1].enabled && this.grid[row][col].y == this.grid[row][col - 1].y && findMatch(this.grid[row][col - 1].y, this.grid[row][col - 1].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row][col - 1].x;
                settings.y = this.grid[row][col - 1].y;
                settings.score = this.grid[row][col - 1].score;
                settings.level = this.grid[row][col - 1].level;
                settings.speed = this.grid[row][col - 1].speed;
                settings.count = this.grid[row][col - 1].count;
                settings.limit = this.grid[row][col - 1].limit;
                settings.row = this.grid[row][col - 1].row;
                settings.col = this.grid[row][col - 1].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
            if(row > 0 && this.grid[row - 1][col].enabled && this.grid[row][col].y == this.grid[row - 1][col].y && findMatch(this.grid[row - 1][col].y, this.grid[row - 1][col].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row - 1][col].x;
                settings.y = this.grid[row - 1][col].y;
                settings.score = this.grid[row - 1][col].score;
                settings.level = this.grid[row - 1][col].level;
                settings.speed = this.grid[row - 1][col].speed;
                settings.count = this.grid[row - 1][col].count;
                settings.limit = this.grid[row - 1][col].limit;
                settings.row = this.grid[row - 1][col].row;
                settings.col = this.grid[row - 1][col].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
            // The right-side neighbours (upper-right, right and lower-right) exist only left of
            // column 7.
            if(col < 7)
            {
                if(row > 0 && this.grid[row - 1][col + 1].enabled && this.grid[row][col].y == this.grid[row - 1][col + 1].y && findMatch(this.grid[row - 1][col + 1].y, this.grid[row - 1][col + 1].x) == -2)
                {
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row - 1][col + 1].x;
                    settings.y = this.grid[row - 1][col + 1].y;
                    settings.score = this.grid[row - 1][col + 1].score;
                    settings.level = this.grid[row - 1][col + 1].level;
                    settings.speed = this.grid[row - 1][col + 1].speed;
                    settings.count = this.grid[row - 1][col + 1].count;
                    settings.limit = this.grid[row - 1][col + 1].limit;
                    settings.row = this.grid[row - 1][col + 1].row;
                    settings.col = this.grid[row - 1][col + 1].col;
                    settings.enabled = true;
                    this.landedBubbles.addElement(settings);
                }
                if(this.grid[row][col + 1].enabled && this.grid[row][col].y == this.grid[row][col + 1].y && findMatch(this.grid[row][col + 1].y, this.grid[row][col + 1].x) == -2)
                {
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row][col + 1].x;
                    settings.y = this.grid[row][col + 1].y;
                    settings.score = this.grid[row][col + 1].score;
                    settings.level = this.grid[row][col + 1].level;
                    settings.speed = this.grid[row][col + 1].speed;
                    settings.count = this.grid[row][col + 1].count;
                    settings.limit = this.grid[row][col + 1].limit;
                    settings.row = this.grid[row][col + 1].row;
                    settings.col = this.grid[row][col + 1].col;
                    settings.enabled = true;
                    this.landedBubbles.addElement(settings);
                }
                if(this.grid[row + 1][col + 1].enabled && this.grid[row][col].y == this.grid[row + 1][col + 1].y && findMatch(this.grid[row + 1][col + 1].y, this.grid[row + 1][col + 1].x) == -2)
                {
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row + 1][col + 1].x;
                    settings.y = this.grid[row + 1][col + 1].y;
                    settings.score = this.grid[row + 1][col + 1].score;
                    settings.level = this.grid[row + 1][col + 1].level;
                    settings.speed = this.grid[row + 1][col + 1].speed;
                    settings.count = this.grid[row + 1][col + 1].count;
                    settings.limit = this.grid[row + 1][col + 1].limit;
                    settings.row = this.grid[row + 1][col + 1].row;
                    settings.col = this.grid[row + 1][col + 1].col;
                    settings.enabled = true;
                    this.landedBubbles.addElement(settings);
                }
            }
            // Lower-left neighbour of an even row: column col of the next row.
            if(this.grid[row + 1][col].enabled && this.grid[row][col].y == this.grid[row + 1][col].y && findMatch(this.grid[row + 1][col].y, this.grid[row + 1][col].x) == -2)
            {
                LevelSettings settings = new LevelSettings();
                settings.x = this.grid[row + 1][col].x;
                settings.y = this.grid[row + 1][col].y;
                settings.score = this.grid[row + 1][col].score;
                settings.level = this.grid[row + 1][col].level;
                settings.speed = this.grid[row + 1][col].speed;
                settings.count = this.grid[row + 1][col].count;
                settings.limit = this.grid[row + 1][col].limit;
                settings.row = this.grid[row + 1][col].row;
                settings.col = this.grid[row + 1][col].col;
                settings.enabled = true;
                this.landedBubbles.addElement(settings);
            }
        }
    }

    //returns the color when the cell is already listed, -2 when only other cells of that color are, else -1
    private int findMatch(final int index, final int x)
    {
        // Example: with color 3, id 40 listed, asking about color 3, id 41 gives -2; id 40 gives
        // 3; and color 5 gives -1.
        int matchSpot = -1;
        if(this.landedBubbles.size() != 0)
        {
            Enumeration enumeration = this.landedBubbles.elements();
            while(enumeration.hasMoreElements())
            {
                LevelSettings matches = (LevelSettings)enumeration.nextElement();
                if(matches.y == index)
                {
                    if(matches.x == x)
                        return matches.y;
                    matchSpot = -2;
                }
            }
            return matchSpot;
        }
        return matchSpot;
    }

    //returns the id if the cell is already in the list of connected bubbles, else -1
    private int findPopped(final int x)
    {
        // Ids set by loadLevel run from 1 to 96, so -1 can't be mistaken for a found id.
        int foundId = -1;
        if(this.poppedBubbles.size() != 0)
        {
            Enumeration enumeration = this.poppedBubbles.elements();
            while(enumeration.hasMoreElements())
            {
                LevelSettings popped = (LevelSettings)enumeration.nextElement();
                if(popped.x == x)
                {
                    foundId = popped.x;
                    break;
                }
            }
        }
        return foundId;
    }

    //adds the neighbours of the given cell that are connected to it
    private void collectFloating(final int row, final int col)
    {
        // Same neighbour pattern as collectMatches, but any color. Popping cells (matched 1) and
        // cells already listed are skipped. Each reached cell gets attached = true in the grid,
        // which the removal step reads as still attached.
        if(this.grid[row][col].limit == 1)
        {
            // Because popping cells are not crossed, a bubble joined to the top only through the
            // popping group is never reached and falls.
            if(this.grid[row][col - 1].enabled && this.grid[row][col - 1].matched != 1)
            {
                if(findPopped(this.grid[row][col - 1].x) == -1)
                {
                    this.grid[row][col - 1].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row][col - 1].x;
                    settings.y = this.grid[row][col - 1].y;
                    settings.score = this.grid[row][col - 1].score;
                    settings.level = this.grid[row][col - 1].level;
                    settings.speed = this.grid[row][col - 1].speed;
                    settings.count = this.grid[row][col - 1].count;
                    settings.limit = this.grid[row][col - 1].limit;
                    settings.row = this.grid[row][col - 1].row;
                    settings.col = this.grid[row][col - 1].col;
                    settings.attached = this.grid[row][col - 1].attached;
                    settings.enabled = true;
                    this.poppedBubbles.addElement(settings);
                }
            }
            if(row > 0)
            {
                if(this.grid[row - 1][col - 1].enabled && this.grid[row - 1][col - 1].matched != 1)
                {
                    if(findPopped(this.grid[row - 1][col - 1].x) == -1)
                    {
                        this.grid[row - 1][col - 1].attached = true;
                        LevelSettings settings = new LevelSettings();
                        settings.x = this.grid[row - 1][col - 1].x;
                        settings.y = this.grid[row - 1][col - 1].y;
                        settings.score = this.grid[row - 1][col - 1].score;
                        settings.level = this.grid[row - 1][col - 1].level;
                        settings.speed = this.grid[row - 1][col - 1].speed;
                        settings.count = this.grid[row - 1][col - 1].count;
                        settings.limit = this.grid[row - 1][col - 1].limit;
                        settings.row = this.grid[row - 1][col - 1].row;
                        settings.col = this.grid[row - 1][col - 1].col;
                        settings.enabled = true;
                        settings.attached = this.grid[row - 1][col - 1].attached;
                        this.poppedBubbles.addElement(settings);
                    }
                }
                if(this.grid[row - 1][col].enabled && this.grid[row - 1][col].matched != 1)
                {
                    if(findPopped(this.grid[row - 1][col].x) == -1)
                    {
                        this.grid[row - 1][col].attached = true;
                        LevelSettings settings = new LevelSettings();
                        settings.x = this.grid[row - 1][col].x;
                        settings.y = this.grid[row - 1][col].y;
                        settings.score = this.grid[row - 1][col].score;
                        settings.level = this.grid[row - 1][col].level;
                        settings.speed = this.grid[row - 1][col].speed;
                        settings.count = this.grid[row - 1][col].count;
                        settings.limit = this.grid[row - 1][col].limit;
                        settings.row = this.grid[row - 1][col].row;
                        settings.col = this.grid[row - 1][col].col;
                        settings.enabled = true;
                        settings.attached = this.grid[row - 1][col].attached;
                        this.poppedBubbles.addElement(settings);
                    }
                }
            }
            if(col < 7 && this.grid[row][col + 1].enabled && this.grid[row][col + 1].matched != 1)
            {
                if(findPopped(this.grid[row][col + 1].x) == -1)
                {
                    this.grid[row][col + 1].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row][col + 1].x;
                    settings.y = this.grid[row][col + 1].y;
                    settings.score = this.grid[row][col + 1].score;
                    settings.level = this.grid[row][col + 1].level;
                    settings.speed = this.grid[row][col + 1].speed;
                    settings.count = this.grid[row][col + 1].count;
                    settings.limit = this.grid[row][col + 1].limit;
                    settings.row = this.grid[row][col + 1].row;
                    settings.col = this.grid[row][col + 1].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row][col + 1].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
            if(this.grid[row + 1][col].enabled && this.grid[row + 1][col].matched != 1)
            {
                if(findPopped(this.grid[row + 1][col].x) == -1)
                {
                    this.grid[row + 1][col].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row + 1][col].x;
                    settings.y = this.grid[row + 1][col].y;
                    settings.score = this.grid[row + 1][col].score;
                    settings.level = this.grid[row + 1][col].level;
                    settings.speed = this.grid[row + 1][col].speed;
                    settings.count = this.grid[row + 1][col].count;
                    settings.limit = this.grid[row + 1][col].limit;
                    settings.row = this.grid[row + 1][col].row;
                    settings.col = this.grid[row + 1][col].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row + 1][col].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
            if(this.grid[row + 1][col - 1].enabled && this.grid[row + 1][col - 1].matched != 1)
            {
                if(findPopped(this.grid[row + 1][col - 1].x) == -1)
                {
                    this.grid[row + 1][col - 1].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row + 1][col - 1].x;
                    settings.y = this.grid[row + 1][col - 1].y;
                    settings.score = this.grid[row + 1][col - 1].score;
                    settings.level = this.grid[row + 1][col - 1].level;
                    settings.speed = this.grid[row + 1][col - 1].speed;
                    settings.count = this.grid[row + 1][col - 1].count;
                    settings.limit = this.grid[row + 1][col - 1].limit;
                    settings.row = this.grid[row + 1][col - 1].row;
                    settings.col = this.grid[row + 1][col - 1].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row + 1][col - 1].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
        }
        else if(this.grid[row][col].limit == 0)
        {
            if(col > 0 && this.grid[row][col - 1].enabled && this.grid[row][col - 1].matched != 1)
            {
                if(findPopped(this.grid[row][col - 1].x) == -1)
                {
                    this.grid[row][col - 1].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row][col - 1].x;
                    settings.y = this.grid[row][col - 1].y;
                    settings.score = this.grid[row][col - 1].score;
                    settings.level = this.grid[row][col - 1].level;
                    settings.speed = this.grid[row][col - 1].speed;
                    settings.count = this.grid[row][col - 1].count;
                    settings.limit = this.grid[row][col - 1].limit;
                    settings.row = this.grid[row][col - 1].row;
                    settings.col = this.grid[row][col - 1].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row][col - 1].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
            if(row > 0 && this.grid[row - 1][col].enabled && this.grid[row - 1][col].matched != 1)
            {
                if(findPopped(this.grid[row - 1][col].x) == -1)
                {
                    this.grid[row - 1][col].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row - 1][col].x;
                    settings.y = this.grid[row - 1][col].y;
                    settings.score = this.grid[row - 1][col].score;
                    settings.level = this.grid[row - 1][col].level;
                    settings.speed = this.grid[row - 1][col].speed;
                    settings.count = this.grid[row - 1][col].count;
                    settings.limit = this.grid[row - 1][col].limit;
                    settings.row = this.grid[row - 1][col].row;
                    settings.col = this.grid[row - 1][col].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row - 1][col].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
            if(col < 7)
            {
                if(row > 0 && this.grid[row - 1][col + 1].enabled && this.grid[row - 1][col + 1].matched != 1)
                {
                    if(findPopped(this.grid[row - 1][col + 1].x) == -1)
                    {
                        this.grid[row - 1][col + 1].attached = true;
                        LevelSettings settings = new LevelSettings();
                        settings.x = this.grid[row - 1][col + 1].x;
                        settings.y = this.grid[row - 1][col + 1].y;
                        settings.score = this.grid[row - 1][col + 1].score;
                        settings.level = this.grid[row - 1][col + 1].level;
                        settings.speed = this.grid[row - 1][col + 1].speed;
                        settings.count = this.grid[row - 1][col + 1].count;
                        settings.limit = this.grid[row - 1][col + 1].limit;
                        settings.row = this.grid[row - 1][col + 1].row;
                        settings.col = this.grid[row - 1][col + 1].col;
                        settings.enabled = true;
                        settings.attached = this.grid[row - 1][col + 1].attached;
                        this.poppedBubbles.addElement(settings);
                    }
                }
                if(this.grid[row][col + 1].enabled && this.grid[row][col + 1].matched != 1)
                {
                    if(findPopped(this.grid[row][col + 1].x) == -1)
                    {
                        this.grid[row][col + 1].attached = true;
                        LevelSettings settings = new LevelSettings();
                        settings.x = this.grid[row][col + 1].x;
                        settings.y = this.grid[row][col + 1].y;
                        settings.score = this.grid[row][col + 1].score;
                        settings.level = this.grid[row][col + 1].level;
                        settings.speed = this.grid[row][col + 1].speed;
                        settings.count = this.grid[row][col + 1].count;
                        settings.limit = this.grid[row][col + 1].limit;
                        settings.row = this.grid[row][col + 1].row;
                        settings.col = this.grid[row][col + 1].col;
                        settings.enabled = true;
                        settings.attached = this.grid[row][col + 1].attached;
                        this.poppedBubbles.addElement(settings);
                    }
                }
                if(this.grid[row + 1][col + 1].enabled && this.grid[row + 1][col + 1].matched != 1)
                {
                    if(findPopped(this.grid[row + 1][col + 1].x) == -1)
                    {
                        this.grid[row + 1][col + 1].attached = true;
                        LevelSettings settings = new LevelSettings();
                        settings.x = this.grid[row + 1][col + 1].x;
                        settings.y = this.grid[row + 1][col + 1].y;
                        settings.score = this.grid[row + 1][col + 1].score;
                        settings.level = this.grid[row + 1][col + 1].level;
                        settings.speed = this.grid[row + 1][col + 1].speed;
                        settings.count = this.grid[row + 1][col + 1].count;
                        settings.limit = this.grid[row + 1][col + 1].limit;
                        settings.row = this.grid[row + 1][col + 1].row;
                        settings.col = this.grid[row + 1][col + 1].col;
                        settings.enabled = true;
                        settings.attached = true;
                        this.poppedBubbles.addElement(settings);
                    }
                }
            }
            if(this.grid[row + 1][col].enabled && this.grid[row + 1][col].matched != 1)
            {
                if(findPopped(this.grid[row + 1][col].x) == -1)
                {
                    this.grid[row + 1][col].attached = true;
                    LevelSettings settings = new LevelSettings();
                    settings.x = this.grid[row + 1][col].x;
                    settings.y = this.grid[row + 1][col].y;
                    settings.score = this.grid[row + 1][col].score;
                    settings.level = this.grid[row + 1][col].level;
                    settings.speed = this.grid[row + 1][col].speed;
                    settings.count = this.grid[row + 1][col].count;
                    settings.limit = this.grid[row + 1][col].limit;
                    settings.row = this.grid[row + 1][col].row;
                    settings.col = this.grid[row + 1][col].col;
                    settings.enabled = true;
                    settings.attached = this.grid[row + 1][col].attached;
                    this.poppedBubbles.addElement(settings);
                }
            }
        }
    }

    private void loadLevel(final int levelNumber)
    {
        // Resets all 96 cells, then gives the real cells of each row their pixel positions, then
        // places the level's bubbles. Ids run from 1 to 96 in row-major order, so the cell at row
        // 1, column 0 has id 9.
        int cellId = 0;
        for(int row = 0; row < 12; row++)
        {
            for(int col = 0; col < 8; col++)
            {
                ++cellId;
                this.grid[row][col].x = cellId;
                this.grid[row][col].limit = 0;
                this.grid[row][col].speed = 0;
                this.grid[row][col].count = 0;
                this.grid[row][col].score = 0;
                this.grid[row][col].level = 0;
                this.grid[row][col].enabled = false;
                this.grid[row][col].row = row;
                this.grid[row][col].col = col;
                this.grid[row][col].attached = false;
                this.grid[row][col].matched = 0;
                this.grid[row][col].y = -1;
            }
        }
        // Positions go only to real cells; odd rows skip column 0.
        for(int row = 0; row < 12; row++)
        {
            for(int col = row % 2; col < 8; col++)
            {
                // Example: row 1, column 1 gets top-left (34, 48) and center (46, 60); row 0,
                // column 0 gets (22, 26) and center (34, 38).
                this.grid[row][col].speed = 22 + col * 24 - row % 2 * 12;//bubble coordinate, 12 being the radius
                this.grid[row][col].count = 26 + row * 22;
                this.grid[row][col].score = this.grid[row][col].speed + 12;
                this.grid[row][col].level = this.grid[row][col].count + 12;
            }
        }
        //load the level layout
        this.levelData = this.levelLoader.getFrame(levelNumber);
        // The layout must hold at least 12 rows of 8 values; -1 leaves the cell empty.
        for(int row = 0; row < 12; ++row)
        {
            for(int col = row % 2; col < 8; ++col)
            {
                this.grid[row][col].y = this.levelData[row][col];
                if(row % 2 != 0)
                    this.grid[row][col].limit = 1;
                // Every starting bubble is enabled and counted as joined to the top.
                if(this.levelData[row][col] != -1)
                {
                    this.grid[row][col].enabled = true;
                    this.grid[row][col].attached = true;
                }
                // Colors present are added to candidates, which callers clear beforehand so colors
                // of an earlier level don't stay in the pool.
                if(this.grid[row][col].y != -1)
                    this.addColorOption(this.grid[row][col].y);//colors
            }
        }
    }

    //launcher
    private void prepareShot(final boolean valid)
    {
        // spawn starting ball for the main launcher
        if(valid)
        {
            // The launcher ball is centered and sits on the bottom bar; right and bottom hold its
            // center, and a width of 12 is what the wall tests add.
            final int validColor = pickRandomColor();
            SpriteBounds ball = new SpriteBounds();

            ball.color = validColor;
            ball.left = this.screenWidth / 2 - this.playImages[0].getWidth() / 2;
            ball.top = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight();
            ball.right = this.screenWidth / 2;
            ball.bottom = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight() / 2;
            ball.width = 12;
            sprites.addElement(ball);
        }
        else if(this.sprites.size() != 1)
        {
            // Firing path: the pool is pruned and refilled before the launcher ball leaves, so the
            // next ball's color comes from colors still on the field.
            boolean colorFound = false;

            //drop the colors that are no longer on the field
            if(this.candidates.size() != 0)
            {
                // A copy is walked, since removing from the Vector under its own enumeration
                // would skip the color after each removed one.
                Enumeration enumeration = ((Vector)candidates.clone()).elements();
                while(enumeration.hasMoreElements())
                {
                    SpriteBounds candidate = (SpriteBounds)enumeration.nextElement();
                    final int candidateColor = candidate.color;
                    for(int row = 0; row < 12; row++)
                    {
                        for(int j = row % 2; j < 8; j++)
                        {
                            if(this.grid[row][j].enabled && this.grid[row][j].y == candidateColor)
                            {
                                colorFound = true;
                                break;
                            }
                        }
                        if(colorFound)
                            break;
                    }
                    if(!colorFound)
                        this.candidates.removeElement(candidate);
                    colorFound = false;
                }
            }

            // Adds back the color of any standing bubble that is joined to the top and not
            // popping; cells marked to fall have attached false and are left out.
            for(int row = 0; row < 12; row++)
            {
                for(int j = row % 2; j < 8; j++)
                {
                    if(this.grid[row][j].enabled && this.grid[row][j].attached && this.grid[row][j].matched == 0)
                    {
                        addColorOption(this.grid[row][j].y);
                    }
                }
            }

            // The launcher ball object itself becomes the shot, and the next ball moves up onto
            // the launcher.
            shot = (SpriteBounds)sprites.elementAt(0);
            SpriteBounds ball = (SpriteBounds)sprites.elementAt(1);
            ball.top = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight();
            ball.bottom = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight() / 2;
            // After the removal the old next ball is element 0, the launcher ball.
            sprites.removeElementAt(0);
        }

        //spawn the ball for the player to view coming up for the next shot
        final int color = pickRandomColor();

        // The new next ball sits 2 pixels below the top of the bottom bar, under the launcher
        // ball.
        SpriteBounds ball = new SpriteBounds();
        ball.color = color;
        ball.left = this.screenWidth / 2 - this.playImages[0].getWidth() / 2;
        ball.top = this.screenHeight - this.playImages[11].getHeight() + 2;
        ball.right = this.screenWidth / 2;
        ball.bottom = this.screenHeight - this.playImages[11].getHeight() - this.playImages[0].getHeight() / 2;
        ball.width = 12;
        sprites.addElement(ball);
    }

    private int pickRandomColor()
    {
        // Every distinct color has the same chance, however many bubbles of it remain, since
        // candidates holds one entry per color.
        final int candidateCount = candidates.size();
        //return a random integer between 0 (inclusive) and candidateCount (exclusive)
        final int index = random.nextInt(candidateCount);
        SpriteBounds candidate = (SpriteBounds)candidates.elementAt(index);
        return candidate.color;
    }

    private void addColorOption(final int color)
    {
        // Example: adding color 3 to a pool holding 1 and 3 changes nothing, while adding 5
        // appends a new entry.
        boolean exists = false;
        final int optionCount = candidates.size();
        // Keeps candidates free of duplicate colors; only color carries meaning.
        if(optionCount != 0)
        {
            for(int index = 0; index < optionCount; index++)
            {
                SpriteBounds candidate = (SpriteBounds)candidates.elementAt(index);
                if(candidate.color == color)
                {
                    exists = true;
                    break;
                }
            }
        }
        if(!exists)
        {
            SpriteBounds candidate = new SpriteBounds();
            candidate.color = color;
            candidates.addElement(candidate);
        }
    }

    protected final void pointerDragged(final int x, final int y)
    {
    }

    protected final void showNotify()
    {
        // Called when the canvas is shown again; clearing paused lets run() continue.
        if(this.paused)
        {
            this.paused = false;
            // A game on the play screen that had been resumed from pause goes to the pause menu,
            // with a new dimmed snapshot and menuTimer restarted.
            if(this.currentScreen == 4 && this.canResume)
            {
                setScreen(11);
                this.redrawBackground = true;
                this.menuTimer = 0;
            }
        }
    }

    protected final void hideNotify()
    {
        // Stops game logic and repaint requests in run() while the canvas is hidden; the loop
        // itself keeps sleeping and waking.
        if(!this.paused)
        {
            this.paused = true;
        }
    }
}
