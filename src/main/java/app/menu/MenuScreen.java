/*
 * Runs the main menu: the constructor builds the title, the race, settings and exit buttons, the
 * settings panel and the back and more tables, then shows the main menu and starts the music,
 * either now or after a delay. Listeners talk to the screen through public fields such as
 * backPressed, tapPending, loading, levelPicked and transitionState. updateStage reads these each
 * frame: it counts the loading delay, follows resizes, tracks tilt in settings and handles back
 * according to menuState. updateLogic draws the background, the stage and the loading overlay, and
 * isDone, getId and isPaused report loaded, transitionState and levelPicked.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input.Peripheral;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.branora.motorracing.MainActivity;
import app.graphics.BatchColors;
import com.branora.platform.AdCallbacks;
import app.ui.BaseScreen;
import app.ui.FontRenderer;
import app.ui.Localization;
import game.bike.RunAfterDelayRunnable;
import game.bike.HideAdsRunnable;
import game.bike.ShowConsentRunnable;

public final class MenuScreen extends BaseScreen
implements InputProcessor
{
    public final AdCallbacks host;
    public final GameSettings progress;
    public Stage menuStage;
    public Skin skin;
    public final Localization strings;
    /**
     * 1 is the main menu, 2 level select and 3 settings; this value picks what back does in
     * updateStage, whether the fill overlay is drawn and whether tilt is tracked.
     */
    public int menuState;
    public SpriteBatch backgroundBatch;
    /**
     * Last seen pixel size and its ratio to the 800 by 480 reference.
     */
    public float screenWidth, screenHeight, scaleX, scaleY;
    public Sound clickSound;
    /**
     * Stays 0 until a level is picked, then becomes 7; getId returns it, and it keeps resume from
     * restarting the music.
     */
    public int transitionState;
    public boolean levelPicked;
    /**
     * loading starts the one-second countdown in updateStage and makes the buttons ignore touches;
     * loaded turns true when the countdown ends and is what isDone reports.
     */
    public boolean loading;
    public float loadTimer;
    public boolean loaded;
    /**
     * Set when a level button is touched and cleared by a drag of more than 10 units, so only a
     * tap that stays in place selects a level.
     */
    public boolean tapPending;
    /**
     * Raised by listeners and back-key handlers; updateStage consumes it and clears it on the next
     * frame.
     */
    public boolean backPressed;
    /**
     * While true, updateStage and updateLogic return at once; startMusic clears it when the menu
     * music starts.
     */
    public boolean switching;
    public Music menuMusic;

    public final Texture background;
    public final Table rootTable;
    public Table moreTable;
    public Table backTable;
    public Table menuTable;
    public ScrollPane levelScroll;
    public Table settingsTable;
    /**
     * Shows the calibrated tilt in the settings view; it has no listener and only updateStage
     * moves it.
     */
    public Slider tiltCenterSlider;
    
    /**
     * Calibrate button: it switches controlMode to 1 and, if an accelerometer exists, stores the
     * current Y reading as accelAdjust, the zero point that updateStage subtracts. A reading of
     * 3.2 stores 3.2, so holding the device the same way later centres the tilt slider at 0; a NaN
     * reading stores 10.
     */
    private class AccelerometerButtonListener extends ChangeListener
    {
        public AccelerometerButtonListener()
        {
        }
        
        @Override
        public void changed(ChangeEvent event, Actor actor)
        {
            clickSound.play(progress.soundVolume);
            progress.controlMode = 1;
            if(Gdx.input.isPeripheralAvailable(Peripheral.Accelerometer))
            {
                float tmpRot = Gdx.input.getAccelerometerY();
                if(Float.isNaN(tmpRot))
                {
                    tmpRot = 10;
                }
                float tiltCalib = tmpRot;
                progress.accelAdjust = tiltCalib;
            }
        }
    }

    /**
     * Builds every table once, and showMenu and RaceButtonListener later swap them in and out of
     * menuStage. A non-null host must be a MainActivity, because it is cast before each try.
     */
    public MenuScreen(final AdCallbacks host, final boolean delayStart)
    {        
        super();
        
        menuState = 0;
        levelPicked = false;
        loading = false;
        loaded = false;
        tapPending = false;
        backPressed = false;
        switching = false;
        
        transitionState = 0;
        
        loadTimer = 0;
        
        this.host = host;
        // This is replaced almost at once, because showMenu, called later in this constructor,
        // makes menuStage the input processor.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // These ratios place the loading text; a 1600 by 960 screen gives 2 and 2.
        scaleX = screenWidth/800;
        scaleY = screenHeight/480;
        progress = GameSettings.getInstance();

        // The stage keeps a world of at least 800 by 480 and extends it in one direction to fit
        // other aspect ratios.
        menuStage = new Stage(new ExtendViewport(800,480));
        skin = BaseScreen.<Skin>load(Skin.class, "data/uiskin.json");
        
        // Linear filtering smooths the three fonts when the viewport scales them, while the fill
        // texture is set to Nearest.
        skin.getFont("default-font").getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        skin.getFont("normal-font").getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        skin.getFont("score-font").getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        skin.getAtlas().findRegion("default-menu-fill-bkg").getTexture()
                .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        
        strings = Localization.getInstance();
        
        menuState = 1;
        
        backgroundBatch = new SpriteBatch();
        clickSound = BaseScreen.<Sound>load(Sound.class, "data/audio/ui/click.mp3");
        menuMusic = BaseScreen.<Music>load(Music.class, "data/audio/ui/menumusic.mp3");
        
        background = BaseScreen.<Texture>load(Texture.class, "data/menuBackground");
        
        rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.add().height(10);
        rootTable.row();
        Image titleImage=null;
        // matches treats language as a regular expression tested against the whole text "vi_VN",
        // so "vi_VN" itself, or any pattern that matches it, picks the Vietnamese title;
        // everything else gets the English one.
        if("vi_VN".matches(strings.language))
        {
            titleImage = new Image(skin,"title_vn");
        }
        else
        {
            titleImage = new Image(skin,"title_en");
        }
        
        rootTable.add(titleImage);
        rootTable.align(Align.top);
        
        moreTable = new Table();
        moreTable.setFillParent(true);
        
        backTable = new Table();
        backTable.setFillParent(true);

        final Button navButton = new Button(skin.getDrawable("back_butt"),skin.getDrawable("back_butt_pressed"));
        
        BackButtonListener bbl = new BackButtonListener(this, navButton);
        navButton.addListener(bbl);
        
        final Button moreButton = new Button(skin.getDrawable("more_butt"),skin.getDrawable("more_butt_pressed"));

        moreButton.addListener(new MoreButtonListener(this, moreButton));
    
        backTable.add().size(20);
        backTable.add(navButton).size(100);
        backTable.row();
        backTable.add().size(20);
        
        moreTable.add(moreButton).size(100);
        moreTable.add().size(20);
        moreTable.row();
        moreTable.add().size(20);
        
        backTable.left().bottom();
        moreTable.right().bottom();
        
        backTable.clear();
        moreTable.clear();
        
        final TextButton raceButton = new TextButton(strings.translate("RACE"), skin);
        raceButton.addListener(new RaceButtonListener(this, raceButton));
        final TextButton settingsButton = new TextButton(strings.translate("SETTINGS"), skin);
        settingsButton.addListener(new PressListener(this, settingsButton));
        final TextButton exitButton = new TextButton(strings.translate("EXIT"), skin);
        exitButton.addListener(new PressButtonListener(this, exitButton));
        
        Table menuButtonsTable = new Table();
        menuButtonsTable.setFillParent(false);
        menuButtonsTable.add(raceButton).size(340, 60);
        menuButtonsTable.row();
        menuButtonsTable.add(settingsButton).size(340, 60);
        menuButtonsTable.row();
        menuButtonsTable.add(exitButton).size(340, 60);
        menuButtonsTable.row();
        menuButtonsTable.setBackground(skin.getDrawable("default-menu-bkg"));
        menuButtonsTable.top();
        
        menuTable = new Table();
        menuTable.setFillParent(true);
        menuTable.row();
        menuTable.add();
        menuTable.row();
        // Both tables fill the stage, so an empty cell as tall as the title table keeps the button
        // panel below the title.
        menuTable.add().height(rootTable.getPrefHeight());
        menuTable.row();
        menuTable.add(menuButtonsTable);
        menuTable.row();
        menuTable.add().height(100);

        {
            Table settingsTableHolder = new Table();
            settingsTableHolder.setFillParent(false);
            
            Slider params;

            // Volumes run from 0 to 1 in steps of 0.1; a stored value outside that range is not
            // applied, so the slider keeps its starting position.
            Slider soundVolumeParam = params=new Slider(0.f,1.f,0.1f,false,skin);
            if(progress.soundVolume >= 0 && progress.soundVolume <= 1)
                params.setValue(progress.soundVolume);
            params.addListener(new SoundVolumeListener(this, params));

            Slider musicVolumeParam = params=new Slider(0.f,1.f,0.1f,false,skin);
            if(progress.musicVolume >= 0 && progress.musicVolume <= 1)
                params.setValue(progress.musicVolume);
            params.addListener(new MusicVolumeListener(this, params));

            Slider accelerometerSensitivity = params=new Slider(1.f,19.f,0.5f,false,skin);
            // The slider is inverted: it shows 20 minus the stored sensitivity, reads 0 as 1, and
            // falls back to 10 when the result leaves 1..19. A stored 5 shows 15, a stored 0 shows
            // 19, and a stored 25 gives -5, so the slider shows 10.
            accelerometerSensitivity.setValue(20-(((progress.accelSensitivity!=0)?
                    progress.accelSensitivity:1))>=1 && 20-(((progress.accelSensitivity!=0)?
                    progress.accelSensitivity:1)) <= 19
                    ?20-(((progress.accelSensitivity!=0)?progress.
                    accelSensitivity:1)):10);
            params.addListener(new AccelSensitivityListener(this, params));

            // The range -10 to 10 matches the window that updateStage accepts for tilt readings.
            tiltCenterSlider = new Slider(-10, 10, 0.1f, false, skin);

            tiltCenterSlider.setColor(Color.ORANGE);

            soundVolumeParam.setColor(Color.GREEN);
            accelerometerSensitivity.setColor(Color.GREEN);
            musicVolumeParam.setColor(Color.GREEN);

            Button calibrateAccel = new TextButton(strings.translate("Calib"),skin);
            calibrateAccel.addListener(new AccelerometerButtonListener());

            settingsTableHolder.add(new Label(strings.translate("Sound Vol"), skin,"small")).
                    align(Align.left);
            settingsTableHolder.add(soundVolumeParam).size(320, 50);
            settingsTableHolder.row();
            settingsTableHolder.add(new Label(strings.translate("Music Vol"), skin,"small")).
                    align(Align.left);
            settingsTableHolder.add(musicVolumeParam).size(320, 50);
            settingsTableHolder.row();
            settingsTableHolder.add(new Label(strings.translate("Tilt Sensiv"), skin,"small")).
                    align(Align.left);
            settingsTableHolder.add(accelerometerSensitivity).size(320, 50);
            settingsTableHolder.row();
            settingsTableHolder.add(new Label(strings.translate("Tilt Center"), skin,"small")).
                    align(Align.left);
            settingsTableHolder.add(tiltCenterSlider).size(320, 50);
            settingsTableHolder.row();
            settingsTableHolder.add(new Label(strings.translate("Tilt Calib"), skin,"small")).
                    align(Align.left);
            settingsTableHolder.add(calibrateAccel).height(50);
            settingsTableHolder.setBackground(skin.getDrawable("default-menu-bkg"));

            settingsTable = new Table();
            settingsTable.setFillParent(true);
            settingsTable.add().height(rootTable.getPrefHeight());
            settingsTable.row();
            settingsTable.add(new Label(strings.translate("SETTINGS"),skin)).height(60);
            settingsTable.row();
            settingsTable.add(settingsTableHolder);
            settingsTable.row();
            settingsTable.add().size(150,100);
        }
        
        // Puts the main menu on the stage and gives the stage the input, replacing this class as
        // input processor.
        showMenu();
        
        // Ads are hidden on the Android UI thread; any exception from posting the runnable is
        // ignored.
        if(host != null)
        {
            final MainActivity activity = (MainActivity) host;
            try
            {
                activity.runOnUiThread(new HideAdsRunnable(activity));
            }
            catch(Exception ex)
            {
            }
        }
        
        // With delayStart, switching freezes updateStage and updateLogic until startMusic runs.
        // Without a host it runs at once, so the freeze ends before the constructor returns. With
        // a host, it is posted to the UI thread in a RunAfterDelayRunnable given 500+500, that is
        // 1000.
        if(delayStart)
        {
            switching = true;
            Runnable startMusic = new Runnable()
            {
                @Override
                public void run()
                {
                    switching = false;
                    menuMusic.play();
                    menuMusic.setLooping(true);
                    menuMusic.setVolume(progress.musicVolume);
                }
            };
            if(host == null)
            {
                startMusic.run();
            }
            else
            {
                final MainActivity activity = (MainActivity) host;
                try
                {
                    activity.runOnUiThread(new RunAfterDelayRunnable(activity,startMusic,true,false,500+500));
                }
                catch(Exception ex)
                {
                }
            }
        }
        else
        {
            menuMusic.play();
            menuMusic.setLooping(true);
            menuMusic.setVolume(progress.musicVolume);
        }
    }
    
    /**
     * Per-frame state update; it does nothing at all while switching is set.
     */
    @Override
    public void updateStage(float delta)
    {
        if(switching)
        {
            return;
        }
        if(loading)
        {
            // With delta in seconds, loaded turns true on the first frame where the total passes
            // 1, just over 60 frames at 60 fps; loadTimer keeps growing after that.
            loadTimer += delta;
            if(loadTimer > 1)
            {
                loaded = true;
            }
        }
        
        int pW = Gdx.graphics.getWidth(), pH = Gdx.graphics.getHeight();
        // The stored sizes are floats, so they are truncated before they are compared with the
        // current pixel size. On a change, the scales are recomputed and the viewport is updated
        // with its camera recentred.
        if((int) screenWidth != pW || (int)screenHeight != pH)
        {
            screenWidth = pW;
            screenHeight = pH;
            scaleX = screenWidth/800;
            scaleY = screenHeight/480;
            if(menuStage != null)
            {
                menuStage.getViewport().update(pW, pH, true);
            }
        }
        
        if(menuState == 3)
        {
            // Tilt is measured from the calibration point; readings outside -10..10 are skipped,
            // and the slider keeps its last value.
            float tmpRot = Gdx.input.getAccelerometerY() - progress.accelAdjust;
            if(tmpRot >= -10 && tmpRot <= 10)
            {
                tiltCenterSlider.setValue(tmpRot);
            }
        }
        
        if(backPressed)
        {
            // The flag is cleared before acting, so one press is handled exactly once.
            backPressed = false;
            // On the main menu, back exits the app; on level select it returns to the main menu.
            // On settings it first writes every setting to the settings Preferences and flushes
            // them, then returns to the main menu and asks the host to run ShowConsentRunnable.
            if(menuState == 1)
            {
                Gdx.app.exit();
            }
            else if(menuState == 2)
            {
                showMenu();
            }
            else if(menuState == 3)
            {
                Preferences prefs = progress.settingsPrefs;
                prefs.putFloat("musicvol", progress.musicVolume);
                prefs.putFloat("soundvol", progress.soundVolume);
                prefs.putInteger("controlmode", progress.controlMode);
                prefs.putFloat("accelermetoradj", progress.accelAdjust);
                prefs.putFloat("accelermetorsensiv", progress.accelSensitivity);
                // Preferences are persisted only when flushed, so the values put just above need
                // this call to reach storage.
                prefs.flush();
                showMenu();
                if(host != null)
                {
                    final MainActivity activity = (MainActivity) host;
                    try
                    {
                        activity.runOnUiThread(new ShowConsentRunnable(activity, false));
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the main menu on menuStage and gives the stage the input. It reapplies the music
     * volume, so a change made in settings takes effect on return. In scene2d, menuStage.clear()
     * also drops the root's listeners, so each call leaves one back-key listener rather than a
     * growing list.
     */
    private void showMenu()
    {
        menuMusic.setVolume(progress.musicVolume);
        menuState = 1;
        menuStage.clear();
        menuStage.addActor(rootTable);
        menuStage.addActor(menuTable);
        menuStage.addActor(backTable);
        menuStage.addActor(moreTable);
        // On the main menu, back or Escape only raises backPressed; updateStage performs the exit
        // on the next frame.
        menuStage.addListener(new InputListener()
        {
            @Override
            public boolean keyDown(InputEvent event, int keycode)
            {
                if(keycode == Keys.BACK || keycode == Keys.ESCAPE)
                {
                    backPressed = true;
                }
                return true;
            }
        });
        Gdx.input.setInputProcessor(menuStage);
    }

    /**
     * Draws one frame: a white clear, the background scaled to cover the screen, the fill region
     * over it outside the main menu, then the stage. While loading, a translucent fill and the
     * loading text go on top.
     */
    @Override
    public void updateLogic(float delta)
    {
        if(switching)
        {
            return;
        }
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // The background batch draws in raw pixels, independent of the stage's viewport.
        backgroundBatch.getProjectionMatrix().setToOrtho2D(0, 0, screenWidth, screenHeight);
        
        backgroundBatch.begin();
        float w = screenWidth, h = screenHeight, sx, sy;

        // Scale the background to cover the screen at a 3:2 aspect ratio
        sx = w / h > 1.5f ? 1 : 0;
        // A screen wider than 3:2 keeps its width and gets height w / 1.5; a narrower one keeps
        // its height and gets width h * 1.5. For 1920 by 1080 that is 1920 by 1280 drawn at y
        // -100, and for 800 by 600 it is 900 by 600 drawn at x -50, so the overflow is cut evenly
        // on both sides.
        w = sx != 0 ? w : h * 1.5f;
        h = sx != 0 ? w / 1.5f : h;

        sx = (screenWidth - w) / 2f;
        sy = (screenHeight - h) / 2f;
        backgroundBatch.draw(background, sx, sy, w, h);
        if(menuState != 1)
        {
            backgroundBatch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"),
                    0, 0, screenWidth, screenHeight);
        }
        backgroundBatch.end();
                
         menuStage.act(delta);
         menuStage.draw();        
        
        // The overlay is drawn after the stage so it sits above every button. Alpha is 0.9 only
        // for the fill and goes back to 1 before the text; the font shader is removed before end
        // so later batches draw normally.
        if(loading)
        {
            Color tmpColor = BatchColors.getTintColor(backgroundBatch);            
            backgroundBatch.setColor(tmpColor.r,tmpColor.g,tmpColor.b,0.9f);
            backgroundBatch.begin();
            backgroundBatch.draw(skin.getAtlas().findRegion("default-menu-fill-bkg"),
                    0, 0, screenWidth, screenHeight);
            backgroundBatch.setColor(tmpColor.r,tmpColor.g,tmpColor.b,1f);
            FontRenderer.getInstance().setShader(backgroundBatch);
            // The text sits 10 units from the left and 20 from the top of the 800 by 480
            // reference, scaled to the real screen.
            FontRenderer.getInstance().drawSimple(backgroundBatch, strings.translate("LOADING..."),
                    scaleX*10, screenHeight-scaleY*20, scaleY*1.5f, Color.WHITE);
            backgroundBatch.setShader(null);
            backgroundBatch.end();
        }
    }

    @Override
    public void show()
    {
    }

    @Override
    public void hide()
    {
    }

    @Override
    public void resume()
    {
        // Music restarts only while transitionState is still 0; once a level is picked it is 7 and
        // the menu stays silent.
        if(transitionState == 0 && menuMusic != null)
        {
            menuMusic.play();
        }
    }

    /**
     * Releases the stage and batch and drops references; afterwards the screen must not be
     * updated, drawn or resized, since those paths use menuStage and backgroundBatch.
     */
    @Override
    public void dispose()
    {
        if(menuMusic != null)
        {
            menuMusic.stop();
        }
        menuStage.dispose();
        backgroundBatch.dispose();
        clickSound = null;
        menuMusic = null;
        menuStage = null;
        backgroundBatch = null;
        skin = null;
    }

    /**
     * These callbacks apply only until showMenu replaces this class as input processor; touches
     * are consumed and nothing else happens.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Back on the main menu clears the loading flags so isDone stays false, then exits.
        if(keycode == Keys.BACK && menuState == 1)
        {
            loaded = false;
            loading = false;
            Gdx.app.exit();
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button)
    {
        return false;
    }

    /**
     * Returns loaded, which updateStage raises once loading has run for more than 1.
     */
    @Override
    public boolean isDone()
    {
        return loaded;
    }

    @Override
    public int getId()
    {
        return transitionState;
    }

    /**
     * Returns levelPicked, which LevelButtonListener sets together with transitionState 7.
     */
    @Override
    public boolean isPaused()
    {
        return levelPicked;
    }

    @Override
    public boolean isModal()
    {
        return false;
    }

    /**
     * Updates the viewport with the camera centred, as updateStage also does when it notices a
     * size change.
     */
    @Override
    public void resize(int width, int height)
    {
        menuStage.getViewport().update(width, height,true);
    }
    
    /**
     * Pauses the music; resume restarts it only while no level has been picked.
     */
    @Override
    public void pause()
    {
        if(menuMusic != null)
        {
            menuMusic.pause();
        }
    }
}
