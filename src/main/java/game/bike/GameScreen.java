/*
 * Runs one race in a Box2D world built from two tiled maps, the level from LevelManager.levelSpec
 * and the rider from LevelManager.racerPath. The constructor wires up input and calls resetLevel,
 * which rebuilds the world and all per-run state. updateStage reads controls, steps the physics in
 * fixed steps, handles destroyed objects and checks for a crash or finish. updateLogic moves the
 * camera and draws parallax layers, map objects, effects, lights, the active scene and the stage.
 * RaceContacts writes wheel contact counts and the hit flag back into the screen's fields.
 * setMenuVisible sets currentMenu and decides which scene gets touches.
 */
package game.bike;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input.Peripheral;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.branora.motorracing.MainActivity;
import com.branora.platform.AdCallbacks;

import app.game.input.SceneActor;
import app.game.input.ViewState;
import app.menu.GameSettings;
import app.physics.TriggerZone;
import app.ui.BaseScreen;
import app.ui.FontRenderer;
import app.ui.Localization;
import app.util.TimeFormat;
import entity.AudioHost;
import entity.LevelObject;
import entity.MapObject2;
import entity.MapProps;
import entity.MapWorldLoader;
import model.Water;
import spine.Slot;

/**
 * The race: the chosen level and the rider in one Box2D world, ridden with throttle, brake and
 * lean until the rider crashes or passes the map's right edge. It shares RacerGame's batch and
 * stage and disposes neither.
 */
public final class GameScreen extends BaseScreen implements AudioHost {
    /** Metres of the level the screen shows across. */
    public static final float VIEW_WIDTH = 16f;

    /**
     * The platform host, null on the desktop, so every use is checked for null first.
     */
    public final AdCallbacks assets;
    public final GameSettings settings = GameSettings.getInstance();
    public final Localization strings = Localization.getInstance();
    /**
     * Caches null for names without a file, so a missing sound is looked up only once.
     */
    public final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    /**
     * The last play time in milliseconds for each name, used by playSound's minimum interval.
     */
    public final ObjectMap<String, Long> soundTimes = new ObjectMap<>();
    public final OrthographicCamera camera = new OrthographicCamera();
    /**
     * A separate camera for the tile layers, so each layer can be offset and zoomed without
     * touching the race camera.
     */
    public final OrthographicCamera layerCamera = new OrthographicCamera();
    public OrthogonalTiledMapRenderer layerRenderer;
    public final Skin skin;
    public final Sound clickSound;
    public final TextureAtlas sceneAtlas;
    /**
     * Scenes by name, built once in scene() and kept while the screen lives, and resized together.
     */
    public final ObjectMap<String, SceneActor> scenes = new ObjectMap<>();
    public final GestureHandler gestures = new GestureHandler(this);
    public final HudTextProvider texts = new HudTextProvider(this);
    /** The race's own scene (HUD and on-screen controls) and the scene of the menu that is up. */
    public SceneActor hudScene;
    public SceneActor menuScene;
    /** The sound volume the buttons' click plays at. */
    public float airTime;

    public World world;
    public MapWorldLoader levelLoader;
    public MapWorldLoader riderLoader;
    /**
     * Rider bodies by name, refilled on every reset. "xe" is used as the bike body, and contacts
     * of "banh_sau" and "banh_truoc" are counted as rear and front wheel contacts.
     */
    public final ObjectMap<String, Body> parts = new ObjectMap<>();
    public WheelJoint rearWheel;
    public WheelJoint frontWheel;
    /**
     * World x beyond which the run completes.
     */
    public float mapRight;
    public float raceTime;
    public float distance;
    public float startX;
    /**
     * While slowTime, in real seconds, runs down, the frame delta for physics and effects is
     * divided by slowFactor, and an explosion sets both.
     */
    public float slowTime;
    public float slowFactor = 1f;
    /**
     * Seconds since the crash, used to delay the crash menu. It is set to -1 while waiting for the
     * exit interstitial.
     */
    public float stateTime;
    /**
     * Radians turned while both wheels are off the ground, where each full turn counts as a flip.
     */
    public float leanAngle;
    /**
     * The number of fixtures touching each wheel body, where 0 means that wheel is in the air.
     */
    public int rearContacts;
    public int frontContacts;
    /**
     * The id of the looping engine sound, or -1 while it is not playing.
     */
    public long engineId = -1;

    /** The menu up: a GameUtils play event (2 pause, 5 stage completed, 6 map completed), 0 none. */
    public int currentMenu;
    /**
     * The HUD texts are rebuilt every frame by updateStage.
     */
    public String percentKey = "";
    public String bestTimeText = "";
    public String scoreText = "";
    /**
     * Read afresh by readControls every frame. lean ranges over -1..1 from touch or tilt, and on
     * the keyboard, keys add to the touch value, so it can reach ±2.
     */
    public boolean throttle;
    public boolean brake;
    public float lean;
    /** Set while the throttle is held. */
    public boolean exhaustActive;
    /**
     * Counts resetLevel calls on this screen, and only the first of them shows the guide.
     */
    public int attempts;
    /** Back to the menu was asked for; mode is the screen RacerGame goes to (1: the menu). */
    public boolean gameOver;
    /**
     * Reported by getId, starting at 7.
     */
    public int mode = 7;
    public boolean crashed;
    public boolean canRespawn;
    /** The crash menu is up. */
    public boolean crashMenuShown;
    public boolean completed;
    /** Waiting for the interstitial on the way out. */
    public boolean paused;
    /**
     * While a pausing menu or the guide is up, updateStage only acts the stage.
     */
    public boolean menuPause;
    /** A rider part touched what it must not during the last step. */
    public boolean hit;
    /**
     * The fixed physics step, in seconds.
     */
    private static final float WORLD_STEP = 1 / 60f;
    /** World time not yet stepped. */
    private float worldTime;

    /** keepBatch: the level was picked in the menu, whose batch and stage this screen takes over. */
    public GameScreen(AdCallbacks platform, SpriteBatch batch, Stage stage, boolean keepBatch) {
        this.assets = platform;
        this.batch = batch;
        this.stage = stage;
        // The assets come through BaseScreen.load, and dispose() releases none of them.
        skin = BaseScreen.load(Skin.class, "data/uiskin.json");
        clickSound = BaseScreen.load(Sound.class, "data/audio/ui/click.mp3");
        sceneAtlas = BaseScreen.load(TextureAtlas.class, "data/scenes/scenes.atlas");
        airTime = settings.soundVolume;
        // The shared stage may still hold the menu's actors, so it is emptied before the race
        // builds its own.
        stage.clear();
        // The back key is caught so it can open the pause menu instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        // The stage comes first so menu buttons get input before the gesture handler. The last
        // adapter returns true and swallows every key.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, gestures, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Back or Escape pauses only while riding, so it is ignored when a menu is up or
                // after a crash or finish.
                if ((keycode == Keys.BACK || keycode == Keys.ESCAPE) && currentMenu == 0 && !crashed && !completed) {
                    setMenuVisible(true, true);
                }
                return true;
            }
        }));
        // Runs last, because it needs the batch, stage and input set up to build the renderer and
        // scenes.
        resetLevel();
    }

    /** (Re)builds the world from the level and the rider: the rider starts again. */
    public void resetLevel() {
        // The engine loop stops before its world and sound id are replaced.
        stopSound();
        // Skipped on the first call, when there is no world to tear down yet.
        if (world != null) {
            // The distance is banked before the world goes and is zeroed, so it is never added
            // twice.
            keepDistance();
            // The loader is reset before the world it refers to is disposed.
            levelLoader.reset();
            world.dispose();
        }
        Box2D.init();
        // Gravity is 10 m/s² downward, and true lets resting bodies sleep.
        world = new World(new Vector2(0, -10), true);
        // Each world gets a new listener, so its ContactTracker starts empty.
        world.setContactListener(new RaceContacts());
        // The object registry is static, so it is emptied before the maps register the new world's
        // objects, and map objects route their sounds through this screen.
        MapObject2.registry.clear();
        MapObject2.soundBank = this;
        // The level loads first and the rider second, both into the same new world.
        levelLoader = loadMap(LevelManager.levelSpec);
        riderLoader = loadMap(LevelManager.racerPath);
        parts.clear();
        parts.putAll(riderLoader.bodiesByName);
        // drive() relies on both wheel joints, looked up by their names in the rider map.
        rearWheel = (WheelJoint) riderLoader.jointsByName.get("joint_banhsau_xe");
        frontWheel = (WheelJoint) riderLoader.jointsByName.get("joint_banhtruoc_xe");
        TiledMap map = levelLoader.tiledMap;
        // MapProps converts by the type of the default, so r2p and r4p are read as Integer,
        // truncated, and unitScale as Float. For example, 40 × 32 × 0.03125 = 40, and a missing
        // r2p or r4p puts mapRight at 0.
        mapRight = MapProps.get(map.getProperties(), "r2p", 0) * MapProps.get(map.getProperties(), "r4p", 0)
                * MapProps.get(map.getProperties(), "unitScale", 1f);
        // The bike's position as loaded, from which distance and the progress percent are counted.
        startX = parts.get("xe").getPosition().x;
        // Draws with the shared batch and with the same unitScale used for mapRight.
        layerRenderer = new OrthogonalTiledMapRenderer(map, MapProps.get(map.getProperties(), "unitScale", 1f), batch);
        raceTime = distance = slowTime = stateTime = 0;
        slowFactor = 1f;
        rearContacts = frontContacts = 0;
        crashed = crashMenuShown = completed = hit = false;
        currentMenu = 0;
        Stats.reset();
        attempts++;
        stage.clear();
        bestTimeText = bestText();
        // On-screen controls are used unless input mode 3 is on, which readControls reads from the
        // keyboard, or control mode 1, which reads tilt.
        boolean onScreen = GameSettings.getInputMode() != 3 && settings.controlMode != 1;
        hudScene = scene(onScreen ? 8 : 1);
        menuScene = null;
        showScenes();
        // attempts lives on this screen, so a new GameScreen shows the guide again while a retry
        // does not.
        if (attempts == 1 && GameSettings.getInputMode() != 3) {
            // The first start on a device shows how to ride.
            currentMenu = onScreen ? 4 : 3;
            menuScene = scene(currentMenu);
            // The race stays paused until the guide's OK hides it.
            menuPause = true;
            showScenes();
        }
    }

    /** The scene GameUtils names for the play event, loaded once; none for event 7. */
    public SceneActor scene(int event) {
        String name = GameUtils.getPlayEventName(event);
        // An empty name gives null, and showScenes then falls back to hudScene.
        if (name.isEmpty()) {
            return null;
        }
        // Built on first use and cached by name, so later calls reuse the same actor.
        if (!scenes.containsKey(name)) {
            scenes.put(name, new SceneActor(texts, sceneAtlas, new AtlasSkin(sceneAtlas), "data/scenes/" + name + ".json",
                    1334, 750, true, true, SceneActor.Anchor.CENTER));
        }
        SceneActor scene = scenes.get(name);
        // A reused scene is put back to its starting pose each time it is handed out.
        scene.resetPose();
        return scene;
    }

    /** The scene of the menu takes the touches while it is up, else the race's own. */
    private void showScenes() {
        // Only one scene receives touches: the list is emptied and given the menu's scene, or else
        // the race's.
        gestures.activePointers.clear();
        gestures.activePointers.add(menuScene != null ? menuScene : hudScene);
    }

    /** True while a finger holds the race scene's slot of that name. */
    private boolean held(String name) {
        for (Slot slot : hudScene.skeleton.slots) {
            // A slot counts only while selected and only with a view of that name, and slots
            // without a view are skipped.
            if (slot.selected && slot.viewState != null && name.equals(slot.viewState.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the map's bodies in the current world, so world must already be the new one.
     */
    private MapWorldLoader loadMap(String file) {
        TiledMap map = BaseScreen.load(TiledMap.class, file);
        MapWorldLoader loader = new MapWorldLoader();
        loader.tiledMap = map;
        loader.loadWorld(world);
        return loader;
    }

    private String bestText() {
        float best = settings.getSceneScore(LevelManager.currentLevel);
        // Shows "-" until the level has been completed once.
        return strings.translate("BEST: ") + (settings.isSceneCompleted(LevelManager.currentLevel) ? TimeFormat.format(best) : "-");
    }

    /** Ends this run; the level starts over. */
    public void finishLevel() {
        // Hiding the menu first clears currentMenu and menuPause before the rebuild.
        setMenuVisible(false, false);
        resetLevel();
    }

    /** Adds the distance of the run that ends to the total ("tdi"). */
    private void keepDistance() {
        settings.updateTotalDistance(settings.totalDistance + distance);
        // Zeroed so a later reset or dispose does not add the same distance again.
        distance = 0;
    }

    public void stopSound() {
        Sound engine = getSound("engine");
        if (engine != null) {
            // Stops every playing instance of the engine sound, not only engineId.
            engine.stop();
        }
        engineId = -1;
    }

    /** Hides the banner on the Android host. */
    public void quitOnUiThread() {
        if (assets != null) {
            // The host must be a MainActivity, and the hiding is posted to Android's UI thread.
            final MainActivity activity = (MainActivity) assets;
            try {
                activity.runOnUiThread(new HideAdsRunnable(activity));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the menu for the race's state (crash, stage complete, or pause) on the shared stage,
     * or hides it. pauseGame stops the race while the menu is up.
     */
    public void setMenuVisible(boolean visible, boolean pauseGame) {
        // The stage holds only menu actors, so clearing it removes the old menu either way.
        stage.clear();
        // Only a visible menu that asks to pause stops the race. The crash menu passes false, so
        // the wreck keeps moving behind it.
        menuPause = visible && pauseGame;
        if (!visible) {
            currentMenu = 0;
            crashMenuShown = false;
            menuScene = null;
            // The race scene goes back to its starting pose and takes touches again.
            hudScene.resetPose();
            showScenes();
            return;
        }
        Table table = new Table();
        table.setFillParent(true);
        String title;
        // A crash is checked before completion. Both the crash and the pause menus use event 2.
        if (crashed) {
            crashMenuShown = true;
            currentMenu = 2;
            title = strings.translate("CRASHED!");
        } else if (completed) {
            // Event 6 follows the final level, and event 5 follows any other.
            currentMenu = LevelManager.isFinalLevel() ? 6 : 5;
            Stats.countCoins();
            // The title is the best-time text that complete() has just refreshed.
            title = bestTimeText;
        } else {
            currentMenu = 2;
            title = strings.translate("PAUSED");
        }
        table.add(new Label(title, skin)).pad(10).row();
        if (crashed) {
            table.add(button("RETRY", new RaceTouchListener(this))).size(300, 56).row();
            TextButton menu = new TextButton(strings.translate("MENU"), skin);
            menu.addListener(new StartRunListener(this, menu));
            table.add(menu).size(300, 56).row();
        } else if (completed) {
            TextButton again = new TextButton(strings.translate("RESTART"), skin);
            again.addListener(new ConfirmButtonListener(this, again));
            table.add(again).size(300, 56).row();
            table.add(button("MENU", new StartStageListener(this))).size(300, 56).row();
        } else {
            TextButton resume = new TextButton(strings.translate("RESUME"), skin);
            resume.addListener(new ToggleButtonListener(this, resume));
            table.add(resume).size(300, 56).row();
            table.add(button("RESTART", new RestartListener(this))).size(300, 56).row();
            table.add(button("MENU", new StartStageListener(this))).size(300, 56).row();
        }
        stage.addActor(table);
        // If the event has no scene, the race scene keeps the touches.
        menuScene = scene(currentMenu);
        showScenes();
    }

    private TextButton button(String text, InputListener listener) {
        TextButton button = new TextButton(strings.translate(text), skin);
        button.addListener(listener);
        return button;
    }

    /** A tap on a scene's button: pause, or OK on the guide. Held buttons are read as controls. */
    public void handleCommand(String label) {
        // Pausing uses the same condition as the back key.
        if ("pause".equals(label) && currentMenu == 0 && !crashed && !completed) {
            setMenuVisible(true, true);
        } else if ("ok".equals(label)) {
            setMenuVisible(false, false);
        }
    }

    private void crash() {
        // Only the first crash counts, and none counts after finishing.
        if (crashed || completed) {
            return;
        }
        crashed = true;
        // stateTime now times the delay before the crash menu.
        stateTime = 0;
        stopSound();
        // The listed joints are destroyed and dropped from the name map, so later lookups such as
        // leanRider's no longer find them.
        for (String name : LevelManager.jointNames) {
            Joint joint = riderLoader.jointsByName.get(name);
            if (joint != null) {
                world.destroyJoint(joint);
                riderLoader.jointsByName.remove(name);
            }
        }
        // An interval of 0 means no throttling.
        playSound("crash", 1f, null, 0);
        settings.totalDeaths++;
        // The death count is saved at once, under "tde".
        settings.scenePrefs.putInteger("tde", settings.totalDeaths);
        settings.scenePrefs.flush();
    }

    private void complete() {
        completed = true;
        stopSound();
        int level = LevelManager.currentLevel;
        // A first completion or a faster time is stored in memory and in preferences. A run of
        // 42.1 s against a best of 40 s leaves the best unchanged.
        if (!settings.isSceneCompleted(level) || raceTime < settings.sceneScores[level]) {
            settings.sceneScores[level] = raceTime;
            settings.scenePrefs.putFloat("scene" + level, raceTime);
            settings.scenePrefs.flush();
        }
        // Refreshed after saving, so the menu title shows the new best.
        bestTimeText = bestText();
        setMenuVisible(true, true);
    }

    @Override
    public void updateStage(float delta) {
        if (gameOver) {
            // paused and the -1 in stateTime keep this to a single request, and only a host with
            // mode 1 waits.
            if (!paused && mode == 1 && assets != null && stateTime >= 0) {
                // Through the interstitial wait; isDone once ResetFlagRunnable has run.
                paused = true;
                stateTime = -1;
                // The host gets isBanner false, showPopup true and a 1000 ms delay.
                assets.runAfterDelay(false, true, new ResetFlagRunnable(this), 1000);
            }
            return;
        }
        // The stage acts even while a menu pauses the race, so its buttons keep responding.
        stage.act(delta);
        if (menuPause) {
            return;
        }
        readControls();
        // stateTime grows only while crashed. After 1.5 s with no menu up, the crash menu opens
        // without pausing.
        if (crashed && (stateTime += delta) > 1.5f && currentMenu == 0) {
            setMenuVisible(true, false);
        }
        // With slowFactor 4, a 0.016 s frame moves the world by 0.004 s.
        float step = delta / slowFactor;
        // slowTime counts down in real frame time, and normal speed returns once it reaches 0.
        if (slowTime > 0 && (slowTime -= delta) <= 0) {
            slowFactor = 1f;
        }
        MapObject2.updateAll(camera.position.x - VIEW_WIDTH * 1.5f, camera.position.y - VIEW_WIDTH,
                camera.position.x + VIEW_WIDTH * 1.5f, camera.position.x - camera.viewportWidth,
                camera.position.y - camera.viewportHeight, camera.position.x + camera.viewportWidth,
                camera.position.y + camera.viewportHeight, step);
        // The world moves in fixed steps of 1/60 s, whatever the frame rate.
        for (worldTime += step; worldTime >= WORLD_STEP; worldTime -= WORLD_STEP) {
            // Each physics step runs in this order: motors and torque, water, the world step, the
            // crash check from that step's contacts, then joint breaking. Any remainder carries
            // over to the next frame.
            drive(WORLD_STEP);
            for (Water water : MapObject2.activeWater) {
                water.update(WORLD_STEP);
            }
            // Uses 8 velocity and 3 position iterations.
            world.step(WORLD_STEP, 8, 3);
            // The contact listener sets hit inside world.step, and only a reset clears it, so
            // crash() is called on every later step and returns early.
            if (hit) {
                crash();
            }
            breakJoints(WORLD_STEP);
        }
        // Destruction timers run on the real frame delta, not on the slowed step.
        destroyObjects(delta);
        // Effects use the slowed step, so they slow down together with the world.
        for (LevelObject effect : levelLoader.effects) {
            effect.update(step);
        }
        Body bike = parts.get("xe");
        // Time and distance count only while riding. distance keeps its maximum, so rolling back
        // does not lower it.
        if (!crashed && !completed) {
            raceTime += delta;
            distance = Math.max(distance, bike.getPosition().x - startX);
            trackStats(bike, delta);
            // Passing mapRight finishes the run, and dropping below y = -20 counts as a crash.
            if (bike.getPosition().x > mapRight) {
                complete();
            } else if (bike.getPosition().y < -20) {
                crash();
            }
        }
        // The texts are rebuilt on every frame, including after a crash or finish.
        scoreText = TimeFormat.format(raceTime);
        // The percent is distance over the track length from startX, capped at 100: with distance
        // 15 on a 30 m track it shows 50%. Math.max(1, ...) keeps a zero or negative length from
        // dividing by zero.
        percentKey = strings.translate("Bike") + ": " + (int) (100 * Math.min(1, distance / Math.max(1, mapRight - startX))) + "%";
    }

    private void readControls() {
        throttle = held("throttle");
        brake = held("brake");
        // Lean back gives +1 and lean forward gives -1. Holding both or neither gives 0.
        lean = (held("leanback") ? 1 : 0) - (held("leanforward") ? 1 : 0);
        // In mode 3 the keys add to the touch controls: left or A leans back, right or D leans
        // forward.
        if (GameSettings.getInputMode() == 3) {
            throttle |= Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.W);
            brake |= Gdx.input.isKeyPressed(Keys.DOWN) || Gdx.input.isKeyPressed(Keys.S);
            lean += (Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.A) ? 1 : 0)
                    - (Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.D) ? 1 : 0);
        } else if (settings.controlMode == 1 && Gdx.input.isPeripheralAvailable(Peripheral.Accelerometer)) {
            // As the settings view shows it: the tilt less the calibration, scaled by sensitivity.
            float tilt = Gdx.input.getAccelerometerY() - settings.accelAdjust;
            // Tilt replaces the touch lean: a tilt 3 above the calibration with sensitivity 6
            // gives -0.5. A sensitivity below 1 counts as 1.
            lean = MathUtils.clamp(-tilt / Math.max(1, settings.accelSensitivity), -1, 1);
        }
        exhaustActive = throttle;
    }

    /** Throttle turns the rear wheel, brake holds both, lean turns the bike. */
    private void drive(float delta) {
        // After a crash or finish, only the rear motor is switched off, and the front motor keeps
        // its last state.
        if (crashed || completed) {
            rearWheel.enableMotor(false);
            return;
        }
        // The rear motor runs for throttle or brake, and the front motor for brake only.
        rearWheel.enableMotor(throttle || brake);
        frontWheel.enableMotor(brake);
        if (throttle) {
            // Speed -30 is scaled by levelSlope, and the torque cap of 20 limits how hard the
            // motor pulls.
            rearWheel.setMotorSpeed(-30f * LevelManager.levelSlope);
            rearWheel.setMaxMotorTorque(20f);
        } else if (brake) {
            // Braking holds both wheels at speed 0, resisting up to torques 20 and 10.
            rearWheel.setMotorSpeed(0);
            frontWheel.setMotorSpeed(0);
            rearWheel.setMaxMotorTorque(20f);
            frontWheel.setMaxMotorTorque(10f);
        }
        // 8 of torque per unit of lean, so keyboard and touch together double it.
        parts.get("xe").applyTorque(lean * 8f, true);
        leanRider();
        Sound engine = getSound("engine");
        if (engine != null && settings.isSoundOn()) {
            // The loop starts once per run and keeps its id, and afterwards only its pitch
            // changes.
            if (engineId == -1) {
                engineId = engine.loop(0.4f * settings.soundVolume);
            }
            engine.setPitch(engineId, throttle ? 1.5f : 0.8f);
        }
    }

    /**
     * The rider leans with the bike: the hips turn the torso to AngleConstants' lean (or back to
     * neutral), with CarSettings' limit on their strength.
     */
    private void leanRider() {
        // Created on first use and shared statically, so computeLimit runs only once.
        if (CarSettings.instance == null) {
            CarSettings.instance = new CarSettings();
            CarSettings.instance.computeLimit();
        }
        // Only the sign of lean counts, so a tilt of 0.2 turns the hips as far as a full button
        // press.
        float target = lean > 0 ? -AngleConstants.LEAN_LEFT : lean < 0 ? AngleConstants.LEAN_RIGHT : AngleConstants.NEUTRAL;
        for (String name : new String[]{"joint_chantrai_than", "joint_chanphai_than"}) {
            Joint joint = riderLoader.jointsByName.get(name);
            // Joints destroyed in a crash are no longer in the map, and joints of other types are
            // skipped.
            if (joint instanceof RevoluteJoint) {
                RevoluteJoint hip = (RevoluteJoint) joint;
                hip.enableMotor(true);
                hip.setMaxMotorTorque(CarSettings.instance.limit * 5f);
                // The motor speed is 8 times the angle still to go, so the hips slow as they near
                // the target: 0.5 rad away gives 4 rad/s.
                hip.setMotorSpeed((target - hip.getJointAngle()) * 8f);
            }
        }
    }

    private void trackStats(Body bike, float delta) {
        boolean rearUp = rearContacts == 0;
        boolean frontUp = frontContacts == 0;
        // With both wheels free, air time and turning add up, and each full 2π of net turning
        // counts one flip and is taken off.
        if (rearUp && frontUp) {
            Stats.airTime += delta;
            leanAngle += bike.getAngularVelocity() * delta;
            // Positive angular velocity, counter-clockwise in Box2D, counts as back flips, and
            // negative counts as front flips.
            if (leanAngle > MathUtils.PI2) {
                Stats.backFlips++;
                leanAngle -= MathUtils.PI2;
            } else if (leanAngle < -MathUtils.PI2) {
                Stats.frontFlips++;
                leanAngle += MathUtils.PI2;
            }
        } else {
            // Any wheel contact zeroes the turning, so a flip must be finished within one jump.
            leanAngle = 0;
            // With the rear wheel up, frontAir grows, and with the front wheel up, rearAir grows.
            if (rearUp) {
                Stats.frontAir += delta;
            } else if (frontUp) {
                Stats.rearAir += delta;
            }
        }
    }

    /** Joints carrying a TriggerZone break when pulled or twisted past its limits. */
    private void breakJoints(float step) {
        Array<Joint> joints = new Array<>();
        // Joints are destroyed from this copied list, so the loop's iteration is not affected.
        world.getJoints(joints);
        for (Joint joint : joints) {
            Object data = joint.getUserData();
            // 1 / step is the inverse time step, 60 for a step of 1/60 s, and the step > 0 check
            // keeps it finite.
            if (data instanceof TriggerZone && step > 0 && ((TriggerZone) data).breaks(joint, 1 / step)) {
                world.destroyJoint(joint);
                // The crack plays at most once every 200 ms, even when several joints break in one
                // step.
                playSound("crack", 1f, null, 200);
            }
        }
    }

    /**
     * Destroyed objects fade for their destroy time, then leave the world: their sound, particle
     * and light, and an explosion pushing what is near (with slow motion).
     */
    private void destroyObjects(float delta) {
        Array<MapObject2> destroyed = MapObject2.destroyedObjects;
        // Walks backwards so removeIndex does not shift objects still to be visited.
        for (int i = destroyed.size - 1; i >= 0; i--) {
            MapObject2 object = destroyed.get(i);
            // destroyStep 0 marks an object not yet handled, so the one-time effects run once and
            // the object then only fades.
            if (object.destroyStep == 0) {
                object.destroyStep = 1;
                MapObject2.playSound(object.soundDestroyName, 1f, null, object.soundDestroyPeriod);
                // Effects are placed at the body's centre, or at drawPosition for an object
                // without a body.
                Vector2 at = object.body != null ? object.body.getWorldCenter() : object.drawPosition;
                if (object.killedParticle != null) {
                    object.killedParticle.setPosition(at.x, at.y);
                    object.killedParticle.start();
                    // Joins the level's effects so it is updated and drawn with them.
                    levelLoader.effects.add(object.killedParticle);
                }
                if (object.secondaryLight != null) {
                    object.secondaryLight.setActive(true);
                }
                if (object.explodeOnDestroy) {
                    explode(at, object);
                }
            }
            object.destroyTimer -= delta;
            // Alpha falls with the time left but not below destroyAlpha: with 0.25 s left of 1 s
            // and destroyAlpha 0.5, alpha is 0.5. A max of 0 hides the object at once.
            object.alpha = object.destroyTimerMax > 0 ? Math.max(object.destroyAlpha, object.destroyTimer / object.destroyTimerMax) : 0;
            // When time runs out, the body is destroyed once, because the field is set to null,
            // and the object is marked removed and leaves the list.
            if (object.destroyTimer <= 0) {
                if (object.body != null) {
                    world.destroyBody(object.body);
                    object.body = null;
                }
                object.removed = true;
                destroyed.removeIndex(i);
            }
        }
    }

    private void explode(Vector2 at, MapObject2 object) {
        MapObject2.playSound(object.soundExpName, 1f, at, object.soundExpPeriod);
        for (Body body : bodiesNear(at, object.explodeRange)) {
            // The push points away from the blast and is power over distance, with distances below
            // 0.5 counted as 0.5: power 10 gives 5 at 2 m and 20 at 0.1 m.
            Vector2 push = body.getWorldCenter().cpy().sub(at);
            float length = Math.max(0.5f, push.len());
            // Applied at the body's centre, so the body is pushed without spin, and true wakes it.
            body.applyLinearImpulse(push.nor().scl(object.explodePower / length), body.getWorldCenter(), true);
        }
        // Each explosion replaces any slow motion already running with its object's values.
        slowFactor = object.slowFactor;
        slowTime = object.slowTime;
    }

    private Array<Body> bodiesNear(Vector2 at, float range) {
        Array<Body> all = new Array<>();
        world.getBodies(all);
        Array<Body> near = new Array<>();
        for (Body body : all) {
            // Only dynamic bodies whose centre lies within range of the point are counted.
            if (body.getType() == com.badlogic.gdx.physics.box2d.BodyDef.BodyType.DynamicBody && body.getWorldCenter().dst(at) < range) {
                near.add(body);
            }
        }
        return near;
    }

    @Override
    public void updateLogic(float delta) {
        Body bike = parts.get("xe");
        // Uses height over width, with the width at least 1 so a zero-width window does not divide
        // by zero.
        float aspect = Gdx.graphics.getHeight() / (float) Math.max(1, Gdx.graphics.getWidth());
        // The view is always VIEW_WIDTH metres wide, and its height follows the screen: 16 × 1080
        // / 1920 = 9 m.
        camera.setToOrtho(false, VIEW_WIDTH, VIEW_WIDTH * aspect);
        // The camera leads the bike by 0.2 of the view, 3.2 m, and sits 1.5 m above it.
        camera.position.set(bike.getPosition().x + VIEW_WIDTH * 0.2f, bike.getPosition().y + 1.5f, 0);
        camera.update();
        Gdx.gl.glClearColor(0.55f, 0.75f, 0.95f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The tile layers are drawn first, behind everything, each with the layer camera.
        drawParallax();
        // The batch switches back to the race camera after the tile layers used their own.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        MapObject2.drawWater(batch, camera.combined, raceTime);
        MapObject2.drawAll(-1, batch, camera.combined, raceTime, 0);
        for (LevelObject effect : levelLoader.effects) {
            effect.draw(batch);
        }
        batch.end();
        // Lights render after the batch has ended, with the race camera, and only for levels that
        // use them.
        if (MapWorldLoader.rayHandler != null && levelLoader.useBox2DLight) {
            MapWorldLoader.rayHandler.setCombinedMatrix(camera);
            MapWorldLoader.rayHandler.updateAndRender();
        }
        // The menu's scene replaces the race scene while it is up.
        drawScene(menuScene != null ? menuScene : hudScene, delta);
        // The stage is drawn last, over everything, with its own viewport.
        stage.getViewport().apply();
        stage.draw();
    }

    /**
     * The map's tile layers, behind the race: each moves slowFactorX times slower than the race
     * (parallax) and is drawn at its zoom, from the bottom of the view.
     */
    private void drawParallax() {
        for (MapLayer layer : levelLoader.tiledMap.getLayers()) {
            if (!(layer instanceof TiledMapTileLayer) || !layer.isVisible()) {
                continue;
            }
            // A slowFactorX below 1 counts as 1, so no layer moves faster than the race.
            float slow = Math.max(1f, MapProps.get(layer.getProperties(), "slowFactorX", 1f));
            float zoom = MapProps.get(layer.getProperties(), "zoom", 1f);
            // Zoom 2 halves the layer's view, so its tiles appear twice as large.
            layerCamera.setToOrtho(false, camera.viewportWidth / zoom, camera.viewportHeight / zoom);
            // Only x follows the race. With slowFactorX 4, zoom 1 and camera x 40 on a 16 m view,
            // the layer view is centred at 40 / 4 = 10 and its left edge is at 2. The bottom
            // always stays at y 0.
            layerCamera.translate(camera.position.x / slow / zoom - camera.viewportWidth / 2 / zoom, 0);
            layerCamera.update();
            layerRenderer.setView(layerCamera);
            // Each layer is rendered on its own, by its index.
            layerRenderer.render(new int[]{levelLoader.tiledMap.getLayers().getIndex(layer)});
        }
    }

    /**
     * Plays the scene's animations, draws its regions, its particles and the texts of its text
     * slots (their own words, else HudTextProvider's text for their name), placed by align.
     */
    private void drawScene(SceneActor scene, float delta) {
        // The animation runs at the scene's own time scale, and the skeleton is posed before
        // anything is drawn.
        scene.animationState.update(delta * scene.timeScale);
        scene.animationState.apply(scene.skeleton);
        scene.skeleton.update();
        scene.camera.update();
        batch.setProjectionMatrix(scene.camera.combined);
        batch.begin();
        scene.skeleton.draw(batch);
        for (Slot slot : scene.skeleton.slots) {
            ViewState view = slot.viewState;
            // A type-4 view that has an effect gets it placed at its bone, updated and drawn on
            // every frame.
            if (view != null && view.type == 4 && view.particleEffect != null) {
                view.particleEffect.setPosition(scene.skeleton.x + slot.bone.worldX, scene.skeleton.y + slot.bone.worldY);
                view.particleEffect.update(delta);
                view.particleEffect.draw(batch);
            }
        }
        FontRenderer font = FontRenderer.getInstance();
        // The font's shader stays on the batch for every text and is taken off before end().
        font.setShader(batch);
        for (Slot slot : scene.skeleton.slots) {
            ViewState view = slot.viewState;
            if (view == null || view.type != 3 || !(slot.attachment instanceof attachments.RegionAttachment)) {
                continue;
            }
            attachments.RegionAttachment box = (attachments.RegionAttachment) slot.attachment;
            String text = view.content != null && !view.content.isEmpty() ? view.content : texts.resolvePath(view.name);
            // The text height follows the slot box: a box 48 high at bone scale 1 gives scale 2.
            float scale = box.height * slot.bone.worldScaleY / 24f;
            GlyphLayout layout = font.layoutText(scale, 1, text);
            float x = scene.skeleton.x + slot.bone.worldX;
            // Centred vertically on the bone.
            float y = scene.skeleton.y + slot.bone.worldY + layout.height / 2;
            // align 1 starts the text at the box's left edge, align 2 ends it at the right edge,
            // and any other value centres it, so a 100-wide text is moved back by 50.
            x -= view.align == 1 ? box.width / 2 : view.align == 2 ? layout.width - box.width / 2 : layout.width / 2;
            font.drawSimple(batch, text, x, y, scale, Color.WHITE);
        }
        batch.setShader(null);
        batch.end();
    }

    /** The sound of that name (data/audio/game/NAME.mp3), or null when there is none. */
    @Override
    public Sound getSound(String name) {
        if (!sounds.containsKey(name)) {
            String path = "data/audio/game/" + name + ".mp3";
            // containsKey, not the stored value, tells a cached miss apart from a name never
            // checked, so the file check runs once per name.
            sounds.put(name, Gdx.files.internal(path).exists() ? BaseScreen.load(Sound.class, path) : null);
        }
        return sounds.get(name);
    }

    /**
     * Plays the named sound unless sound is off or it played less than minIntervalMillis ago;
     * returns its id, or -1.
     */
    @Override
    public long playSound(String name, float volume, Vector2 position, long minIntervalMillis) {
        Sound sound = name == null ? null : getSound(name);
        long now = TimeUtils.millis();
        // The default of -minIntervalMillis - 1 lets a name's first play always pass. With
        // interval 200, a sound played 150 ms ago is skipped.
        if (sound == null || !settings.isSoundOn() || now - soundTimes.get(name, -minIntervalMillis - 1) < minIntervalMillis) {
            return -1;
        }
        // The time is recorded only for sounds that actually play.
        soundTimes.put(name, now);
        // The volume is multiplied by the settings volume: 0.5 at a setting of 0.8 plays at 0.4.
        return sound.play(volume * settings.soundVolume);
    }

    /** Tells the map objects of each contact, and crashes the rider on what it must not touch. */
    public final class RaceContacts implements ContactListener {
        /**
         * Only postSolve is forwarded to the tracker.
         */
        public final TriggerZone.ContactTracker tracker = new TriggerZone.ContactTracker(new ZoneMapper());

        @Override
        public void beginContact(Contact contact) {
            Fixture a = contact.getFixtureA();
            Fixture b = contact.getFixtureB();
            // Map objects are told whether either fixture is a sensor.
            boolean sensor = a.isSensor() || b.isSensor();
            MapObject2 objectA = MapObject2.getObject(a.getBody());
            MapObject2 objectB = MapObject2.getObject(b.getBody());
            if (objectA != null) {
                // Each object gets the other body, the other fixture's group index, and both
                // fixtures with its own first.
                objectA.onContact(contact, b.getBody(), b.getFilterData().groupIndex, a, b, sensor);
            }
            if (objectB != null) {
                objectB.onContact(contact, a.getBody(), a.getFilterData().groupIndex, b, a, sensor);
            }
            // Each fixture is checked as self against the other. Only on begin does the other
            // side's map object decide safeCollide or water.
            touch(a, b, objectB, 1);
            touch(b, a, objectA, 1);
        }

        private void touch(Fixture self, Fixture other, MapObject2 otherObject, int count) {
            Body body = self.getBody();
            // Adding +1 on begin and -1 on end keeps a running count of fixtures touching each
            // wheel.
            if (body == parts.get("banh_sau")) {
                rearContacts += count;
            } else if (body == parts.get("banh_truoc")) {
                frontContacts += count;
            }
            MapObject2 part = MapObject2.getObject(body);
            // Only rider parts with isHumanCollide can crash the rider.
            boolean human = part != null && MapProps.get(part.properties, "isHumanCollide", false);
            // Sensors, safe objects, water and fixtures of the same group never count as a hit,
            // including two fixtures that are both in group 0.
            boolean harmless = other.isSensor() || other.getFilterData().groupIndex == self.getFilterData().groupIndex
                    || (otherObject != null && (otherObject.safeCollide || otherObject.water != null));
            // The end of a contact never sets hit, and nothing here clears it.
            if (count > 0 && human && !harmless) {
                hit = true;
            }
        }

        @Override
        public void endContact(Contact contact) {
            Fixture a = contact.getFixtureA();
            Fixture b = contact.getFixtureB();
            MapObject2 objectA = MapObject2.getObject(a.getBody());
            MapObject2 objectB = MapObject2.getObject(b.getBody());
            if (objectA != null) {
                objectA.onContactEnd(b.getBody(), a, b);
            }
            if (objectB != null) {
                objectB.onContactEnd(a.getBody(), b, a);
            }
            // The other object is passed as null on end, since the -1 calls only adjust the wheel
            // counts.
            touch(a, b, null, -1);
            touch(b, a, null, -1);
        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {
            MapObject2 objectA = MapObject2.getObject(contact.getFixtureA().getBody());
            MapObject2 objectB = MapObject2.getObject(contact.getFixtureB().getBody());
            // Contacts with water bodies are disabled for this step only, so bodies pass through
            // the water, and Box2D enables the contact again on the next step.
            if ((objectA != null && objectA.water != null) || (objectB != null && objectB.water != null)) {
                contact.setEnabled(false);
            }
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            tracker.postSolve(contact, impulse);
        }
    }

    @Override
    public int getId() {
        // Gives 7 while racing, and once gameOver is set, the screen chosen for RacerGame.
        return mode;
    }

    @Override
    public boolean isDone() {
        // Done once a return to the menu is asked for and no interstitial wait is running.
        return gameOver && !paused;
    }

    @Override
    public boolean isModal() {
        // True while any menu or the guide is up.
        return currentMenu != 0;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        // Every cached scene follows the new size, including hidden ones.
        for (SceneActor scene : scenes.values()) {
            scene.resize(width, height);
        }
    }

    /** The app pausing opens the pause menu. */
    @Override
    public void pause() {
        if (currentMenu == 0 && !crashed && !completed && !gameOver) {
            setMenuVisible(true, true);
        }
        // The engine stops on every app pause, even when a menu was already up.
        stopSound();
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stopSound();
        // Banks the distance of the run that was in progress.
        keepDistance();
        stage.clear();
        // The loader is reset before the world it uses is disposed. The registry and the sound
        // routing are cleared so nothing still points at this screen.
        levelLoader.reset();
        MapObject2.registry.clear();
        MapObject2.soundBank = null;
        // The world is disposed last, and the batch, the stage and the loaded assets are left to
        // their owners.
        world.dispose();
    }
}
