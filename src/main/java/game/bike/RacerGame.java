/*
 * Top-level libGDX game that alternates between a loading mode and a screen mode. In loading mode
 * render draws a centred caption and pumps the shared asset manager until all queued assets are
 * in, then opens a menu screen; in screen mode it renders the current screen until it reports
 * done. A finished screen with id 7 is replaced at once by a GameScreen sharing the batch and
 * stage, while any other id re-queues the UI assets and goes back to loading mode.
 */
package game.bike;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import adapters.Vector2Adapter;
import app.menu.GameSettings;
import app.menu.MenuScreen;
import app.ui.BaseScreen;
import app.ui.FontRenderer;
import app.ui.GameAssets;
import app.ui.Localization;
import app.util.TimeFormat;
import com.branora.platform.AdCallbacks;
import entity.AssetDecoder;
import entity.TmxMapLoader;
import types.TypeAdapters;

public final class RacerGame extends Game {
    public static String assetPrefix = "graphic/hi/";
    public static Timer timer;
    public static boolean isLowResolution;
    public SpriteBatch batch;
    public Stage stage;
    public BaseScreen currentScreen;
    public final AdCallbacks platform;
    public int nextScreenId;
    public boolean keepBatch;
    public boolean isLoading;
    public boolean isPreloading;
    public String loadingText;
    public final void create() {
        timer = new Timer();
        float screenW = Gdx.graphics.getWidth();
        float screenH = Gdx.graphics.getHeight();
        // For example a 480x320 display is low resolution while 800x480 is not; either dimension
        // under its limit is enough.
        isLowResolution = screenW < 500 || screenH < 350;
        assetPrefix = "graphic/hi/";
        Gdx.input.setCatchBackKey(true);
        // Old singletons are cleared first so a repeated create does not reuse fonts, strings or
        // assets from a previous run.
        FontRenderer.dispose();
        Localization.instance=null;
        GameAssets a = GameAssets.instance;
        if (a != null) {
            a.dispose();
            GameAssets.instance = null;
        }
        isLoading = true;
        isPreloading = true;
        Localization lang = Localization.getInstance();
        // On iOS the EXIT string is blanked, and only when the string table was loaded.
        if(Gdx.app.getType() == Application.ApplicationType.iOS && lang.strings != null) lang.strings.put("EXIT", "");
        FontRenderer.getInstance();
        loadingText = lang.translate("LOADING...");
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        // The loader's static cache and settings are reset before a new TmxMapLoader is registered
        // for TiledMap assets.
        TmxMapLoader.tileObjectCache.clear();
        TmxMapLoader.referenceWidth = 1280;
        TmxMapLoader.parallaxFactor = 0.2f;
        GameAssets.getInstance().setLoader(TiledMap.class, new TmxMapLoader());
        this.batch = new SpriteBatch();
        this.stage = new Stage();
        this.stage.setViewport(new ExtendViewport(800, 480));
        TypeAdapters.adapters.put(Vector2.class, new Vector2Adapter());
        // Only queues the UI assets; render loads them a frame at a time.
        loadAssets();
    }
    public final void dispose() {
        super.dispose();
        if (this.currentScreen != null) {
            this.currentScreen.dispose();
            this.currentScreen = null;
        }
        // Batch and stage are created in create, so dispose relies on create having run.
        this.batch.dispose();
        this.stage.dispose();
        GameAssets a = GameAssets.instance;
        if (a != null) {
            a.dispose();
            GameAssets.instance = null;
        }
        FontRenderer.dispose();
        Localization.instance=null;
    }

    public final void render() {
        if (this.isLoading) {
            Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            this.batch.getProjectionMatrix().setToOrtho2D(0.0f, 0.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            FontRenderer.getInstance().setShader(this.batch);
            this.batch.begin();
            // Draw the loading text centred on screen
            FontRenderer fontRenderer = FontRenderer.getInstance();
            // Integer division happens before conversion to float, so a width of 1281 gives a
            // centre of 640, not 640.5.
            float centerX = Gdx.graphics.getWidth() / 2;
            float centerY = Gdx.graphics.getHeight() / 2;
            // Font scale follows the screen width, e.g. 1000 pixels gives scale 2 and a shader
            // smoothing of 0.25 / 2 = 0.125.
            float scale = Gdx.graphics.getWidth() / 500.0f;
            GlyphLayout layout = fontRenderer.layout;
            fontRenderer.font.setColor(Color.DARK_GRAY);
            fontRenderer.font.getData().setScale(scale);
            layout.setText(fontRenderer.font, this.loadingText);
            float textHeight = layout.height;
            float offset = 0.0f * scale;
            float textX = centerX - layout.width / 2.0f;
            fontRenderer.shader.setSmoothing(0.25f / scale);
            // Offset is zero, so y is centerY plus half the text height, which centres the text
            // because the font draws downward from y.
            fontRenderer.font.draw(this.batch, this.loadingText, textX, (textHeight - offset) / 2.0f + centerY + offset);
            FontRenderer.getInstance();
            this.batch.setShader(null);
            this.batch.end();
            // Each frame lets the asset manager work for up to 100 milliseconds and returns until
            // progress reaches 1.
            if (GameAssets.getInstance().getProgress() < 1.0F) {
                GameAssets.getInstance().update(100);
                return;
            }
            if (isPreloading) {
                if (this.isLoading && isPreloading) {
                    GameSettings.getInstance();
                    // racerPath ends up as the racer0 binary under assetPrefix whichever way the
                    // availability check goes.
                    if (!TimeFormat.isAvailable(LevelManager.racerPath = assetPrefix.concat("racer0/racer.bin"))) {
                        LevelManager.racerPath = assetPrefix.concat("racer0/racer.bin");
                    }
                    this.currentScreen = new MenuScreen(this.platform, false);
                    this.setScreen(this.currentScreen);
                    this.isLoading = false;
                    isPreloading = false;
                }
            } else if (nextScreenId != 7) {
                // Later loads build the menu with the keepBatch state left by the previous screen,
                // then clear it; with id 7 no screen is built here.
                this.currentScreen = new MenuScreen(this.platform, this.keepBatch);
                this.keepBatch = false;
                if((Object) this.currentScreen instanceof ScreenOverlay){
                    ScreenOverlay overlay = (ScreenOverlay) (Object) this.currentScreen;
                }
                this.setScreen(this.currentScreen);
            }
            this.isLoading = false;
        } else {
            if (this.currentScreen != null) {
                this.currentScreen.render(Gdx.graphics.getDeltaTime());
                if (this.currentScreen.isDone()) {
                    // The finished screen's id selects what comes next, and its isPaused result is
                    // handed to the next screen as keepBatch.
                    this.nextScreenId = this.currentScreen.getId();
                    this.currentScreen.isModal();
                    this.keepBatch =  (this.currentScreen.isPaused());
                    if(nextScreenId == 7 ) {
                        this.currentScreen.dispose();
                        // The old screen is disposed before the GameScreen takes over the shared
                        // batch and stage; no asset reload happens on this path.
                        this.currentScreen = new GameScreen(this.platform, this.batch, this.stage, this.keepBatch);
                        this.keepBatch = false;
                        this.setScreen(this.currentScreen);
                    }
                    else{
                        this.currentScreen.dispose();
                        this.setScreen(null);
                        // Any other id queues the UI assets again and switches to loading mode,
                        // which builds a new menu once they are loaded.
                        loadAssets();
                        this.isLoading = true;
                        this.currentScreen = null;
                    }
                }
            }
        }
    }
    public RacerGame(final String arch, final AdCallbacks plat){
        super();
        this.keepBatch = false;
        this.isLoading = true;
        this.isPreloading = true;
        this.loadingText = "LOADING...";
        this.platform = plat;
        // The archive name is stored statically in AssetDecoder before create runs.
        AssetDecoder.archiveName = arch;
        this.isLoading = true;
        this.isPreloading = true;
    }
    public static void loadAssets() {
        GameAssets.getInstance().load("data/uiskin.json", Skin.class);
        GameAssets.getInstance().load("data/audio/ui/click.mp3", Sound.class);
        GameAssets.getInstance().load("data/audio/ui/menumusic.mp3", Music.class);
        GameAssets.getInstance().load("data/audio/ui/update.mp3", Sound.class);
    }
    public final Screen getScreen() {
        Screen screen = super.getScreen();
        // The cast throws ClassCastException if a screen that is not a BaseScreen was set.
        return screen != null ? (BaseScreen)screen : null;
    }
    public final void pause() {
        super.pause();
    }
}
