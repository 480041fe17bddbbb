/*
 * Plays a full-screen level banner that is wiped in from the left while star particles trail the
 * wipe edge, then closes itself. paint widens the clip each frame with accelerating speed and
 * emits at most one particle per frame at the edge. Once the wipe reaches full width, spawning
 * stops and update counts a short delay before removing the screen. On exit it either opens a
 * QuestScreen or unpauses Stage, which the constructor paused.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelUpScreen extends BaseScreen
{
    private boolean bonusMode;
    /**
     * Stays true until the wipe covers the screen; both particle spawning and update's exit
     * countdown depend on it.
     */
    private boolean spawning = true;
    private int revealSpeed;
    private int revealX;
    private byte exitTimer;
    Image[] numberImages;
    private boolean hasFollowUp;
    Image[] levelImages;
    Image[] starImages;
    Image[] wordImages;
    SpriteState[] particles;
    Image frameImage;
    int frameCounter;
    /**
     * starFrames lets a caller pass already-loaded star frames; null loads the nine-frame series.
     */
    public LevelUpScreen( Image[] starFrames, boolean isBonus, boolean hasDialog )
    {
        bonusMode = isBonus;
        hasFollowUp = hasDialog;
        numberImages = GraphicsUtil.loadImageSeries(5, 1, "/res/drawmaplv/number/", ".png");
        levelImages = GraphicsUtil.loadImageSeries(2, 0, "/res/drawmaplv/lv", ".png");
        if (frameImage == null)
        {
            frameImage = GraphicsUtil.loadImage("/res/drawmaplv/frame.png");
        }
        if (starFrames == null)
            starImages = GraphicsUtil.loadImageSeries(9, 0, "/res/alluse/star/", ".png");
        else
            starImages = starFrames;
        wordImages = GraphicsUtil.loadImageSeries(4, 0, "/res/drawmaplv/word", ".png");
        Stage.isPaused = true;
        particles = new SpriteState[10];
        spawnParticle(-20, ScreenSize.height / 2);
    }

    /**
     * Takes the first null or inactive particle, so at most one spawns per call and none while all
     * ten are active.
     */
    private void spawnParticle( int x, int y )
    {
        if (!spawning)
            return;
        for (int i = 0; i < particles.length; i++)
        {
            if (particles[i] == null
                || (particles[i] != null && !particles[i].isFlipped))
            {
                if (particles[i] == null)
                    particles[i] = new SpriteState();
                particles[i].isFlipped = true;
                particles[i].screenX = x
                    + GraphicsUtil.randomInRange(-15, 15);
                particles[i].screenY = ScreenSize.height / 2
                    + GraphicsUtil.randomInRange(-10, 20);
                particles[i].scale = GraphicsUtil
                    .randomInRange(5, 5);
                particles[i].speedY = GraphicsUtil.randomInRange(0, 2);
                particles[i].height = 0;
                return;
            }
        }
    }

    private void drawParticles( Graphics g, int x, int y )
    {
        spawnParticle(x, y);

        // Each active particle shows star image speedY * 3 + height; for example, row 2 frame 1 is
        // image 7. offsetY counts calls, so the frame advances every third call. A particle moves
        // left by scale and then scale drops by one, so one with scale 5 travels 5+4+3+2+1 = 15
        // pixels and deactivates after five calls.
        for (int p = 0; p < particles.length; p++)
        {
            if (particles[p] != null && particles[p].isFlipped)
            {
                g.drawImage(starImages[particles[p].speedY * 3
                                       + particles[p].height], particles[p].screenX,
                        particles[p].screenY, 3);

                if (particles[p].offsetY > 1)
                {
                    particles[p].height++;
                    if (particles[p].height > 2)
                    {
                        particles[p].height = 0;
                    }
                    particles[p].offsetY = 0;
                }
                else
                {
                    particles[p].offsetY++;
                }
                particles[p].screenX = particles[p].screenX
                                       - particles[p].scale;
                particles[p].scale--;
                if (particles[p].scale <= 0)
                {
                    particles[p].isFlipped = false;
                }
            }
        }
    }

    /**
     * In bonus mode, only word image 3 is shown between the two frame halves. Otherwise word image
     * 2 appears alone for session 0 without a follow-up. All other cases show words 0 and 1 around
     * number image sessionCount % 5, with level image sessionCount % 2 below; gap sets how far
     * apart the frame halves sit.
     */
    private void drawTitle( Graphics g )
    {
        int gap = wordImages[0].getWidth() + 10;
        if (bonusMode)
        {

            g.drawImage(wordImages[3], ScreenSize.width / 2, ScreenSize.height / 2 - wordImages[0].getHeight() / 2, 17);
            g.drawImage(frameImage, ScreenSize.width / 2 - gap/2-20, ScreenSize.height / 2
                                                                                  - frameImage.getHeight() / 2, 24);
            TileDrawer.draw(g, frameImage, ScreenSize.width / 2 + gap/2+22, ScreenSize.height / 2
                                                                                     - frameImage.getHeight() / 2, 20, 1);
            return;
        }
        if (GameState.sessionCount == 0&&!hasFollowUp)
        {
            g.drawImage(wordImages[2], ScreenSize.width / 2, ScreenSize.height / 2 - wordImages[2].getHeight() / 2, 17);
        }
        else
        {
            gap=wordImages[0].getWidth() * 3 + 10;
            g.drawImage(wordImages[0], ScreenSize.width / 2 - wordImages[0].getWidth() / 2, ScreenSize.height / 2 - wordImages[0].getHeight() / 2, 24);
            g.drawImage(wordImages[1], ScreenSize.width / 2 + wordImages[1].getWidth() / 2 + 2, ScreenSize.height / 2 - wordImages[1].getHeight() / 2, 20);
            g.drawImage(numberImages[GameState.sessionCount % 5], ScreenSize.width / 2, ScreenSize.height / 2 - numberImages[GameState.sessionCount % 5].getHeight() / 2, 17);
            g.drawImage(levelImages[GameState.sessionCount % 2], ScreenSize.width / 2, ScreenSize.height / 2 + levelImages[GameState.sessionCount % 2].getHeight() / 2 + 5, 17);
        }

        g.drawImage(frameImage, ScreenSize.width / 2 - gap/2, ScreenSize.height / 2
                                                                              - frameImage.getHeight() / 2, 24);
        TileDrawer.draw(g, frameImage, ScreenSize.width / 2 + gap/2, ScreenSize.height / 2
                                                                                 - frameImage.getHeight() / 2, 20, 1);
    }

    public void paint( Graphics g )
    {

        // The clip hides everything right of revealX. Because revealSpeed grows by 2 each frame,
        // revealX after n paints is n * (n - 1), so a 240-pixel screen reaches full width after
        // the 16th paint.
        g.setClip(0, 0, revealX, ScreenSize.height);
        drawTitle(g);
        drawParticles(g, revealX, ScreenSize.height / 2);
        revealX = revealX + revealSpeed;
        revealSpeed += 2;
        if (revealX >= ScreenSize.width)
        {
            revealX = ScreenSize.width;
            spawning = false;
        }

    }

    public void update()
    {
        if (spawning)
            return;
        // After the wipe, the 21st update closes the screen, and a bonus banner also advances
        // GameState.sessionCount. Stage stays paused when a QuestScreen follows.
        exitTimer++;
        if (exitTimer > 20)
        {
            if (bonusMode)
                GameState.sessionCount++;
            ScreenManager.setScreen(null);
            if (hasFollowUp)
            {
                ScreenManager.setScreen(new QuestScreen());
            }
            else
            {
                Stage.isPaused = false;
            }
        }
    }
}
