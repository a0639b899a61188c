/*
 * Wraps a Box2D body, a bodyless map tile, or a group of child objects, together with the atlas
 * region, size and layer used to draw it. The constructors read tile-map properties. The init
 * methods then wire collision reactions: water, lights, linked bodies, emitters and an attached
 * particle. Each frame, updateAll culls allObjects against an update rectangle and a draw
 * rectangle, switches bodies on or off, and fills visibleObjects; drawAll and drawWater then
 * render that array and the active water meshes. onContact applies every configured reaction for
 * one contact, and the static arrays and current are shared by all instances.
 */
package entity;

import game.bike.GameScreen;

import app.util.Converter;

import box2dLight.Light;
import box2dLight.RayHandler;

import app.graphics.BatchColors;

import app.physics.BodyBounds;

import model.PointSample;
import model.Water;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Iterator;

// 地图对象：管理刚体、纹理绘制、关节/光源/粒子的碰撞联动、可销毁逻辑以及水面效果。
public final class MapObject2 {

    /**
     * Set to each object in turn by updateAll and drawAll; code inside those loops reads it in
     * place of the loop variable.
     */
    public static MapObject2 current;
    public static int maxDrawLayer;
    public static int minDrawLayer;
    public static int layerIndex;
    public static boolean paused;
    public static ShaderProgram waterShader;
    public static float viewLeft;
    public static float viewBottom;
    public static float viewRight;
    public static float viewTop;
    public static final Array<Body> worldBodies = new Array<Body>();
    public static Array<LevelObject> particles;
    public static BodyDef bodyDef;
    public static FixtureDef fixtureDef;

    /**
     * Turns a body's user data into a MapObject2, or null when the data is anything else;
     * getObject goes through it.
     */
    public static final Converter converter = new Converter() {
        @Override
        public final Object convert(Object object) {
            return object instanceof MapObject2 ? (MapObject2) object : null;
        }
    };

    /**
     * Shared scratch vector, overwritten by updateAll and onContact; its value must not be relied
     * on after either call returns.
     */
    public static final Vector2 tempVector = new Vector2(0.0F, 0.0F);
    public static final Array<Body> destroyedBodies = new Array<Body>(0);
    public static final Array<MapObject2> allObjects = new Array<MapObject2>(0);
    /**
     * Filled from index 0 by updateAll each frame, with visibleCount as the next free slot. The
     * array is fixed at 500 and updateAll never grows it, so at most 500 objects and children may
     * be visible in one frame.
     */
    public static MapObject2[] visibleObjects = new MapObject2[500];
    public static int visibleCount = 0;
    public static final Array<Water> motions = new Array<Water>(0);
    public static float worldScale = 0.3F;
    public static final Array<Light> pending = new Array<Light>(false, 2);
    public static boolean needsSort = false;
    public static final Array<MapObject2> sortBuffer = new Array<MapObject2>(false, 0);
    /**
     * destroy appends each object here once, because its destroyed guard stops a second add.
     */
    public static final Array<MapObject2> destroyedObjects = new Array<MapObject2>(false, 16);
    /**
     * Cleared at the start of updateAll and refilled by activate for every object inside the
     * update area that owns a Water. drawAll uses its size to decide whether to compute a wave
     * phase, and drawWater iterates it.
     */
    public static final Array<Water> activeWater = new Array<Water>(false, 2);
    /**
     * Filled by register and searched linearly by findParent.
     */
    public static final Array<MapObject2> registry = new Array<MapObject2>();
    /**
     * When null, isSoundValid returns false and playSound does nothing. Otherwise both are routed
     * to GameScreen by a cast.
     */
    public static AudioHost soundBank = null;

    public final String name;
    public final Vector2 center = new Vector2(0.0F, 0.0F);
    public final Vector2 worldCenter = new Vector2(0.0F, 0.0F);
    public final Vector2 drawPosition = new Vector2(0.0F, 0.0F);
    public Array<MapObject2> children = null; // 包含的子物体列表

    /**
     * linkedObjects, linkedActions and linkedFilter are built by initLinked. The first two are
     * parallel arrays indexed together; linkedFilter lists the contact types that trigger them,
     * and null means every type.
     */
    public MapObject2[] linkedObjects;
    /**
     * emitters and emitterActions are parallel arrays filled by initEmitters and read by index in
     * onContact.
     */
    public LevelObject[] emitters;
    public int[] linkedActions;
    public int[] emitterActions;
    public int[] linkedFilter;
    public boolean safeCollide = false;
    public boolean flipX;
    public boolean flipY;
    public boolean alwaysSimulate;
    public boolean isStatic = false;
    public Body body;
    public MapProperties properties;
    public TiledMapTile tile;
    public TextureAtlas.AtlasRegion region;
    public float tileWidth;
    public float tileHeight;
    public float offsetX;
    public float offsetY;
    public float originX;
    public float originY;
    public float width;
    public float height;
    public float scale = 1.0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public TiledMapTile tileA;
    public TiledMapTile tileB;
    public boolean keepActive; // 保持激活状态
    public float radius; // 包围半径
    public MapProperties tileProps;
    public float angle;
    public boolean dustEnabled = false;
    public TextureRegion textureRegion;
    public AnimatedTile dustTile;
    public float dustThreshold; // 粒子阈值
    public int dustMax; // 最大粒子数量
    public float dustSizeMin; // 最小粒子尺寸
    public float dustSizeMax; // 最大粒子尺寸
    public float dustSizeFactor; // 尺寸缩放因子
    public float dustMaxAlpha = 1.0F; // 最大透明度
    public float dustGravity; // 重力影响
    public boolean dustIsSmoke; // 是否为烟雾粒子
    public float dustDamping; // 阻尼系数
    public float dustLiveTime; // 粒子生存时间
    public float dustMaxSpeed = 10.0F; // 最大速度
    public String soundName = null; // 碰撞音效名称
    public float soundPeriod; // 音效播放间隔
    public String soundExpName = null; // 爆炸音效名称
    public float soundExpPeriod; // 爆炸音效间隔
    public String soundDestroyName = null; // 销毁音效名称
    public float soundDestroyPeriod; // 销毁音效间隔
    public short[] soundFilter; // 音效过滤器
    public float soundMaxSpeed = 6.0F; // 音量达到最大时的碰撞速度
    /**
     * Never negative: every constructor clamps a negative drawLayer property to 0.
     */
    public int drawLayer = 0;
    public boolean multiLayer = false; // 多层标志
    /**
     * The extreme start values let the first addChild set both minLayer and maxLayer to that
     * child's layer.
     */
    public int minLayer = Integer.MAX_VALUE; // 最小层号
    public int maxLayer = Integer.MIN_VALUE; // 最大层号
    public boolean wasActive; // 初始是否激活
    public boolean wasAwake; // 初始是否唤醒
    public int[] contactIds; // 触发水面效果的碰撞类型列表
    /**
     * particleList, relativePoints, particleFlips and particleDone are parallel arrays.
     * addParticle creates them together and appends to all four, so index i describes one attached
     * particle: its body-local anchor, whether it follows the body angle, and whether it was
     * running when last deactivated.
     */
    public Array<LevelObject> particleList = null;
    public Array<Vector2> relativePoints;
    public Array<Boolean> particleFlips;
    public Array<Boolean> particleDone;
    public LevelObject killedParticle;
    public int coinValue = 0;

    public boolean destroyable; // 可碰撞销毁标志
    /**
     * onContact compares this with collideCount, the number of earlier contacts taken on the
     * not-selfFirst path, before a velocity check may destroy the object.
     */
    public int collideThreshold = 1; // 碰撞忽略阈值
    public float destroyFlySpeed = 0.0F; // 销毁飞行速度
    public float destroyVelocity; // 销毁速度阈值
    public float destroyTimer; // 销毁计时器
    public float destroyTime = 0.0F; // 销毁总时间
    public float destroyTimerMax; // 销毁计时器最大值
    public float destroyTimeMove; // 移动时间
    public float destroyAlpha; // 销毁透明度
    public int[] destroyFilter; // 销毁碰撞过滤器
    public boolean explodeOnDestroy = false;
    public float explodeRays = 20.0F; // 爆炸射线数
    public float explodeDensity = 10.0F; // 爆炸密度
    public float explodePower = 125.0F; // 爆炸力度
    public float explodeRange = 1.0F; // 爆炸范围
    public float slowFactor = 3.0F; // 减速因子
    public float slowTime = 2.0F; // 减速效果时间
    public boolean lightsAll = false;
    public int[] lightTriggerIds = null; // 照明更新碰撞列表
    public boolean lightsEnabled = false; // 照明功能启用标志
    public int lightInterval = 0; // 照明更新间隔（毫秒）
    public int lightTriggerId = 0; // 照明触发器ID
    public int lightCount = 0; // 光源数量
    public Light light; // 附加光源
    public Light secondaryLight;
    public Light[] lights; // 所有光源引用数组
    /**
     * Filled by initLights. onContact treats 1 as switch on, 2 as switch off, and any other value
     * as toggle.
     */
    public int[] lightTypes; // 光源类型（亮/暗/切换）
    public RayHandler rayHandler;
    public float ambientLight = -1.0F; // 环境光强度
    public boolean emittersAll = false;
    public boolean emittersEnabled = false; // 发射器功能启用标志
    public int emitterInterval = 0; // 发射器更新间隔（毫秒）
    public int emitterTriggerId = 0; // 发射器触发器ID
    public int emitterCount = 0; // 发射器数量
    public int[] emitterTriggerIds = null; // 发射器触发碰撞列表
    public float[] emitterMinVelocity; // 发射器最小碰撞速度
    public float[] emitterMaxScale; // 发射器最大缩放倍数
    public boolean jointsEnabled = false;
    public int[] jointTriggerIds = null; // 关节更新触发ID列表
    public int jointInterval = 0; // 关节更新间隔（毫秒）
    public int jointTriggerId = 0; // 关节触发器ID
    public int jointCount = 0; // 活动关节数量
    public int jointTicks = 0; // 关节更新计数
    /**
     * A value below 1 lets action-4 joints reverse on every trigger; otherwise they reverse only
     * while jointTicks is below it.
     */
    public int jointLimit = -1; // 关节触发器限制
    public boolean removed = false; // 是否待删除
    public boolean inverted;
    public Joint[] joints; // 联动的关节数组
    public int[] jointTypes; // 关节类型数组
    public boolean hasLinked = false;
    public boolean destroyed = false;
    public boolean childrenActive = true;

    public float alpha = 1.0F; // 销毁透明度
    public long lastJointTime; // 上次关节更新时间
    public long lastLightTime;
    public long lastEmitTime;
    public long lastControlTime = 0L;
    public float unitScale = 1.0F;
    public float pushX; // 推送X分量
    public float pushY; // 推送Y分量
    public Water waterEffect = null; // 水面效果
    public int collideCount = 0; // 碰撞计数
    /**
     * Reset to 0 when updateAll drops a removed object from allObjects.
     */
    public int groupIndex = 0;
    /** Set once the object is a child of a group. */
    public boolean grouped = false;
    /** Cleared when another object drives this one's water instead. */
    public boolean motionEnabled = true;
    /** How far the destruction of a destroyed object has gone (0: not started). */
    public int destroyStep = 0;
    /**
     * Created by initWater. When set, onContact disables physical contacts and feeds them to this
     * Water instead, and drawAll draws its mesh rather than a region.
     */
    public Water water = null; // 水面效果
    public int linkedCount = 0;
    public int linkedInterval = 50; // 联动控制间隔（毫秒）

    /**
     * Body-backed constructor. tileA supplies the drawn region and tileB the dust texture, and
     * either may be null. With fitToBody the region is stretched over the body's bounding box
     * instead of keeping its atlas size.
     */
    public MapObject2(String name, TiledMapTile tileA, TiledMapTile tileB, Body body, MapProperties properties,
            TmxMapLoader.LockToken mapAssets, float scale, boolean fitToBody, boolean flipX, boolean flipY,
            int defaultLayer, float mapScale) {
        this.unitScale = mapScale;
        this.tileA = tileA;
        this.tileB = tileB;
        this.tileProps = properties;
        this.scale = scale;
        MapProps.get(properties, "isHumanCollide", false);
        this.safeCollide = MapProps.get(properties, "safeCollide", false);
        this.name = name;
        this.children = null;
        this.dustEnabled = MapProps.get(properties, "dustEnable", false);
        // Dust is kept only when tileB exists. An AnimatedTile is also kept in dustTile; otherwise
        // all dust state is cleared and dustEnabled forced false.
        if (this.dustEnabled && tileB != null) {
            this.textureRegion = tileB.getTextureRegion();
            if (tileB instanceof AnimatedTile) {
                this.dustTile = (AnimatedTile) tileB;
            } else {
                this.dustTile = null;
            }

            this.dustThreshold = MapProps.get(properties, "dustThreshold", 0.4F);
            this.dustMax = MapProps.get(properties, "dustMax", 10);
            this.dustSizeMin = MapProps.get(properties, "dustSizeMin", 0.02F);
            this.dustSizeMax = MapProps.get(properties, "dustSizeMax", 0.08F);
            this.dustSizeFactor = MapProps.get(properties, "dustSizeFactor", 1.0F);
            this.dustMaxAlpha = MapProps.get(properties, "dustMaxAlpha", 1.0F);
            this.dustGravity = MapProps.get(properties, "dustGravity", -8.0F);
            this.dustIsSmoke = MapProps.get(properties, "dustIsSmoke", true);
            this.dustDamping = MapProps.get(properties, "dustDamping", 2.0F);
            this.dustLiveTime = MapProps.get(properties, "dustLiveTime", 1.0F);
            this.dustMaxSpeed = MapProps.get(properties, "dustMaxSpeed", 64.0F);
        } else {
            this.textureRegion = null;
            this.dustTile = null;
            this.dustEnabled = false;
        }

        this.properties = properties;
        this.soundName = MapProps.get(properties, "soundName", null);
        this.soundPeriod = MapProps.get(properties, "soundPeriod", 1.0F);
        this.soundExpName = MapProps.get(properties, "soundExpName", null);
        this.soundExpPeriod = MapProps.get(properties, "soundExpPeriod", 0.2F);
        this.soundDestroyName = MapProps.get(properties, "soundDestroyName", null);
        this.soundDestroyPeriod = MapProps.get(properties, "soundDestroyPeriod", 0.3F);
        this.soundMaxSpeed = MapProps.get(properties, "soundMaxAtSpeed", 10.0F);
        // A sound name that cannot be resolved, including every name when soundBank is null, is
        // cleared to null so that onContact and playSound skip it.
        if (!isSoundValid(this.soundName)) {
            this.soundName = null;
        }

        if (!isSoundValid(this.soundExpName)) {
            this.soundExpName = null;
        }

        if (!isSoundValid(this.soundDestroyName)) {
            this.soundDestroyName = null;
        }

        // soundWith is either all, which leaves the filter null so every contact type passes, or a
        // comma list such as 3,7, which becomes {3, 7}. Short.parseShort throws
        // NumberFormatException on any entry that is not a short.
        String soundFilterStr = MapProps.get(properties, "soundWith", "all");
        if (!soundFilterStr.equals("all")) {
            String[] parts = soundFilterStr.split(",");
            if (parts.length >= 1) {
                this.soundFilter = new short[parts.length];

                for (int i = 0; i < parts.length; ++i) {
                    this.soundFilter[i] = Short.parseShort(parts[i]);
                }
            } else {
                this.soundFilter = null;
            }
        } else {
            this.soundFilter = null;
        }

        this.body = body;
        this.wasActive = body.isActive();
        this.wasAwake = body.isAwake();
        this.flipX = flipX;
        this.flipY = flipY;
        // Without a tile, the size comes from the body's bounds. For example, minX -1 and maxX 3
        // give a width of 4 and a center x of 1. center is later mapped through
        // body.getWorldPoint, so it is a body-local point.
        if (tileA == null) {
            float maxX = BodyBounds.maxX(body);
            float minX = BodyBounds.minX(body);
            float maxY = BodyBounds.maxY(body);
            float minY = BodyBounds.minY(body);
            this.width = Math.abs(maxX - minX);
            this.height = Math.abs(maxY - minY);
            this.radius = (float) (Math.hypot(this.scaleX * this.width, this.scaleY * this.height) / 2.0D);
            this.center.set(this.width / 2.0F + minX, this.height / 2.0F + minY);
        } else {
            // A static tile leaves tile null, so drawAll keeps the region fixed. Any other tile
            // type is stored so that drawAll refreshes its region every frame.
            if (!(tileA instanceof StaticTiledMapTile)) {
                this.tile = tileA;
            } else {
                this.tile = null;
            }

            this.region = (TextureAtlas.AtlasRegion) tileA.getTextureRegion();
            // tileWidth and tileHeight use the untrimmed atlas size, while width and height use
            // the trimmed region, except for non-static tiles, which use the untrimmed size.
            this.tileWidth = this.region.originalWidth * scale * this.unitScale;
            this.tileHeight = this.region.originalHeight * scale * this.unitScale;
            if (!fitToBody) {
                this.width = this.region.getRegionWidth() * scale * this.unitScale;
                this.height = this.region.getRegionHeight() * scale * this.unitScale;
                if (this.tile != null) {
                    this.width = this.tileWidth;
                    this.height = this.tileHeight;
                }

                this.offsetX = this.region.offsetX * scale * this.unitScale;
                this.offsetY = this.region.offsetY * scale * this.unitScale;
                // The origin is half the untrimmed size minus the trim offset. For example,
                // tileWidth 2 and offsetX 0.5 give originX 0.5. The batch measures origin from the
                // trimmed region's corner, so this pivots rotation about the untrimmed center.
                this.originX = this.tileWidth / 2.0F - this.offsetX;
                this.originY = this.tileHeight / 2.0F - this.offsetY;
                this.scaleX = MapProps.get(this.properties, "r63p", 1.0F);
                this.scaleY = MapProps.get(this.properties, "r64p", 1.0F);
                // The bounding radius is half the diagonal of the scaled box, which updateAll uses
                // for culling; a 3 by 4 box at scale 1 gives 2.5.
                this.radius = (float) (Math.hypot(this.scaleX * this.width, this.scaleY * this.height) / 2.0D);
                this.center.set(this.tileWidth / 2.0F + 0.0F, this.tileHeight / 2.0F + 0.0F);
            } else {
                // 纹理按刚体包围盒拉伸
                float maxX = BodyBounds.maxX(body);
                float minX = BodyBounds.minX(body);
                float maxY = BodyBounds.maxY(body);
                float minY = BodyBounds.minY(body);
                this.width = Math.abs(maxX - minX);
                this.height = Math.abs(maxY - minY);
                this.tileWidth = this.width;
                this.tileHeight = this.height;
                // These are ratios of body-box size to region pixels, used only to turn the atlas
                // trim offsets into body units.
                float adjustX = this.tileWidth / this.region.getRegionWidth();
                float adjustY = this.height / this.region.getRegionHeight();
                this.offsetX = this.region.offsetX * scale * adjustX;
                this.offsetY = this.region.offsetY * scale * adjustY;
                this.originX = this.width / 2.0F - this.offsetX;
                this.originY = this.height / 2.0F - this.offsetY;
                float zoomW = MapProps.get(this.properties, "zoomW", 1.15F);
                this.scaleX = zoomW;
                float zoomH = MapProps.get(this.properties, "zoomH", 1.15F);
                this.scaleY = zoomH;
                // The radius uses the zoomed size, so the culling circle covers the enlarged
                // drawing.
                this.radius = (float) (Math.hypot(this.width * zoomW, this.height * zoomH) / 2.0D);
                float dx = (float) this.region.getRegionWidth() / this.region.originalWidth;
                float dy = (float) this.region.getRegionHeight() / this.region.originalHeight;
                // The draw scale combines the trim ratio with the zoom. For example, regionWidth
                // 80, originalWidth 100 and zoomW 1.15 give 0.92.
                this.scaleX = dx * zoomW;
                this.scaleY = dy * zoomH;
                this.center.set(this.width / 2.0F + minX, this.height / 2.0F + minY);
            }
        }

        // drawPosition starts at the world center. For static bodies updateAll keeps reusing this
        // value instead of querying the body.
        this.worldCenter.set(body.getWorldPoint(this.center));
        this.drawPosition.set(this.worldCenter);
        this.angle = body.getAngle();
        this.isStatic = body.getType() == BodyDef.BodyType.StaticBody;
        this.keepActive = MapProps.get(this.properties, "keepActive", false);
        this.alwaysSimulate = MapProps.get(this.properties, "alwaySimulate", false);
        // Static bodies are always simulated, so activate and deactivate never switch them on or
        // off.
        if (this.isStatic) {
            this.alwaysSimulate = true;
        }

        int layer = MapProps.get(this.properties, "drawLayer", defaultLayer);
        this.drawLayer = layer < 0 ? 0 : layer;
        MapProps.get(this.properties, "allowFlipControl", true);

        MapProperties p = this.properties;
        this.destroyable = MapProps.get(p, "destroyable", false);
        this.collideThreshold = MapProps.get(p, "collideIgnored", 1);
        this.destroyFlySpeed = MapProps.get(p, "destroyFlySpeed", 0.0F);
        this.destroyVelocity = MapProps.get(p, "destroyVelocity", 4.0F);
        // destroyTime seeds the timer and its maximum. destroyTimeMove defaults to half the timer,
        // so 0.5 gives 0.25.
        float destroyTimeValue = MapProps.get(p, "destroyTime", 0.5F);
        this.destroyTime = destroyTimeValue;
        this.destroyTimer = destroyTimeValue;
        this.destroyTimerMax = destroyTimeValue;
        MapProps.get(p, "destroyTimeFromControl", 2.0F);
        this.destroyTimeMove = MapProps.get(p, "destroyTimeMove", this.destroyTimer / 2.0F);
        this.destroyAlpha = MapProps.get(p, "destroyAlpha", 0.2F);
        // The alpha is clamped to [0.2, 1], so a property of 0.05 becomes 0.2.
        this.destroyAlpha = MathUtils.clamp(this.destroyAlpha, 0.2F, 1.0F);
        this.coinValue = MapProps.get(p, "coin", 0);
        // 带金币的对象默认可被撞毁
        if (this.coinValue > 0 && !p.containsKey("destroyable")) {
            this.destroyable = true;
            // Static coin objects get zero timers here; destroy later resets both timers to
            // destroyTime.
            if (this.isStatic) {
                this.destroyTimer = 0.0F;
                this.destroyTimerMax = 0.0F;
            }
        }

        if (this.destroyable) {
            this.destroyFilter = null;
            // ctdWith follows the same format as soundWith but parses ints. With all, or with the
            // property missing, the filter stays null and every contact type can destroy the
            // object.
            String destroyFilterStr = MapProps.get(p, "ctdWith", "all");
            if (!destroyFilterStr.equals("all")) {
                String[] parts = destroyFilterStr.split(",");

                if (parts.length >= 1) {
                    this.destroyFilter = new int[parts.length];

                    for (int i = 0; i < parts.length; ++i) {
                        this.destroyFilter[i] = Integer.parseInt(parts[i]);
                    }
                } else {
                    this.destroyFilter = null;
                }
            } else {
                this.destroyFilter = null;
            }

            // The explosion and slow-effect settings are read only when ctdExplode is set;
            // otherwise the field defaults stay.
            this.explodeOnDestroy = MapProps.get(p, "ctdExplode", false);
            if (this.explodeOnDestroy) {
                this.explodeRays = MapProps.get(p, "ctdExplodeRays", 20.0F);
                this.explodePower = MapProps.get(p, "ctdExplodePower", 125.0F);
                this.explodeRange = MapProps.get(p, "ctdExplodeRange", 1.5F);
                this.explodeDensity = MapProps.get(p, "ctdExplodeDensity", 20.0F);
                this.slowFactor = MapProps.get(p, "slowEffectFactor", 3.0F);
                this.slowTime = MapProps.get(p, "slowEffectTime", 0.6F);
            }
        }
    }

    /**
     * Group-container constructor. With no body, alwaysSimulate keeps activate and deactivate away
     * from the null body. childrenActive starts false, so the first updateAll that finds the group
     * inside the update area switches its children's bodies on.
     */
    public MapObject2(String name) {
        this.children = new Array<MapObject2>();
        this.alwaysSimulate = true;
        this.isStatic = true;
        this.body = null;
        this.childrenActive = false;
        this.name = name;
        this.multiLayer = false;
    }

    /**
     * Bodyless tile constructor. The position comes from r58p and r59p multiplied by scale, and
     * the rotation from r61p in degrees. The object is static, kept active and always simulated,
     * so updateAll only culls it for drawing.
     */
    public MapObject2(String name, TiledMapTile tiledMapTile, MapProperties properties, TmxMapLoader.LockToken mapAssets,
            float scale, boolean flipX, boolean flipY, float mapScale) {
        this.unitScale = mapScale;
        this.name = name;
        this.properties = properties;
        this.children = null;
        this.scale = scale;
        this.flipX = flipX;
        this.flipY = flipY;
        if (!(tiledMapTile instanceof StaticTiledMapTile)) {
            this.tile = tiledMapTile;
        } else {
            this.tile = null;
        }

        this.region = (TextureAtlas.AtlasRegion) tiledMapTile.getTextureRegion();
        this.tileWidth = this.region.originalWidth * scale * mapScale;
        this.tileHeight = this.region.originalHeight * scale * mapScale;
        this.width = this.region.getRegionWidth() * scale * mapScale;
        this.height = this.region.getRegionHeight() * scale * mapScale;
        if (this.tile != null) {
            this.width = this.tileWidth;
            this.height = this.tileHeight;
        }

        this.offsetX = this.region.offsetX * scale * mapScale;
        this.offsetY = this.region.offsetY * scale * mapScale;
        float halfWidth = this.tileWidth / 2.0F;
        this.originX = halfWidth - this.offsetX;
        float halfHeight = this.tileHeight / 2.0F;
        this.originY = halfHeight - this.offsetY;
        this.scaleX = MapProps.get(properties, "r63p", 1.0F);
        this.scaleY = MapProps.get(properties, "r64p", 1.0F);
        this.radius = (float) (Math.hypot(this.scaleX * this.width, this.scaleY * this.height) / 2.0D);
        this.center.set(halfWidth + 0.0F, halfHeight + 0.0F);
        float rotation = MapProps.get(properties, "r61p", 0.0F);
        this.angle = MathUtils.degreesToRadians * rotation;
        // The half-size center is rotated by the tile's angle before the position is added. For
        // example, a 2 by 2 tile at 90 degrees moves center from (1, 1) to (-1, 1).
        this.center.rotate(rotation);
        this.worldCenter.set(MapProps.get(properties, "r58p", 0.0F) * scale + this.center.x,
                MapProps.get(properties, "r59p", 0.0F) * scale + this.center.y);
        this.drawPosition.set(this.worldCenter);
        this.isStatic = true;
        this.keepActive = true;
        this.alwaysSimulate = true;
        int layer = MapProps.get(properties, "drawLayer", 1);
        this.drawLayer = layer >= 0 ? layer : 0;
    }

    public static void register(MapObject2 obj) {
        registry.add(obj);
    }

    /**
     * Returns the first registered object whose children array holds this exact instance, matched
     * by identity rather than equals, or null when none does.
     */
    public static MapObject2 findParent(MapObject2 child) {
        Iterator<MapObject2> iterator = registry.iterator();

        while (iterator.hasNext()) {
            MapObject2 obj = iterator.next();
            if (obj.children != null && obj.children.contains(child, false)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Per-frame culling pass. It must run before drawAll and drawWater, because it rebuilds
     * visibleObjects, visibleCount and activeWater. The update rectangle's top is fixed at
     * Float.MAX_VALUE, and drawYright bounds only the draw test. Particle copies in the shared
     * particles list are also advanced by delta here.
     */
    public static void updateAll(float udpateXleft, float updateYleft, float updateXright, float drawXleft,
            float drawYleft, float drawXright, float drawYright, float delta) {
        viewLeft = udpateXleft;
        viewBottom = updateYleft;
        viewRight = updateXright;
        viewTop = Float.MAX_VALUE;
        visibleCount = 0;
        activeWater.clear();

        for (int i = 0; i < allObjects.size; i++) {
            MapObject2 obj = allObjects.get(i);
            current = obj;
            if (obj.removed) {
                obj.groupIndex = 0;
                // Stepping i back after removeIndex keeps the element that shifted into slot i
                // from being skipped.
                allObjects.removeIndex(i);
                --i;
            } else {
                Vector2 pos = tempVector.set(obj.drawPosition);

                if (obj.body != null) {
                    if (!obj.isStatic) {
                        // Non-static bodies are re-read every frame. initWater clears isStatic for
                        // moving water, so those bodies are tracked as well.
                        pos.set(obj.body.getWorldPoint(obj.center));
                    } else {
                        pos.set(obj.drawPosition);
                    }

                    current.drawPosition.set(pos);
                    // 更新区域的上边界不做限制
                    if (pos.x + current.radius < udpateXleft || pos.x - current.radius > updateXright || pos.y + current.radius < updateYleft || pos.y - current.radius > Float.MAX_VALUE) {
                        // Outside the update area the body is switched off, or put to sleep for
                        // keepActive objects, and the object is neither activated nor drawn.
                        current.deactivate();
                        continue;
                    }

                    // activate runs every frame for objects in range. It checks the body state
                    // itself, and it is also what adds the object's water back to activeWater
                    // after the clear above.
                    current.activate();
                    if (pos.x + current.radius < drawXleft || pos.x - current.radius > drawXright || pos.y + current.radius < drawYleft || pos.y - current.radius > drawYright) {
                        continue;
                    }

                    // The angle is read only for objects that pass the draw test, since drawAll
                    // needs it only for those.
                    current.angle = current.body.getAngle();
                    visibleObjects[visibleCount++] = current;
                } else if (obj.children != null) {
                    pos.set(obj.drawPosition);
                    if (pos.x + current.radius < udpateXleft || pos.x - current.radius > updateXright || pos.y + current.radius < updateYleft || pos.y - current.radius > Float.MAX_VALUE) {
                        // childrenActive makes the children's bodies switch off only once when the
                        // group leaves the update area, and on only once when it re-enters.
                        // Children marked removed are left untouched.
                        if (current.childrenActive) {
                            Iterator<MapObject2> iterator = current.children.iterator();

                            while (iterator.hasNext()) {
                                MapObject2 o = iterator.next();
                                if (!o.removed && o.body.isActive()) {
                                    o.body.setActive(false);
                                }
                            }

                            current.childrenActive = false;
                        }
                    } else {
                        if (!current.childrenActive) {
                            Iterator<MapObject2> iterator = current.children.iterator();

                            while (iterator.hasNext()) {
                                MapObject2 o = iterator.next();
                                if (!o.removed && !o.body.isActive()) {
                                    o.body.setActive(true);
                                }
                            }

                            current.childrenActive = true;
                        }

                        // The container itself is never added to visibleObjects. Each live child
                        // is culled on its own against the draw rectangle, with its position taken
                        // from its own body.
                        Iterator<MapObject2> childIterator = current.children.iterator();

                        while (childIterator.hasNext()) {
                            MapObject2 child = childIterator.next();
                            if (!child.removed) {
                                Body subBody = child.body;
                                pos.set(subBody.getWorldPoint(child.center));
                                if (pos.x + child.radius >= drawXleft && pos.x - child.radius <= drawXright && pos.y + child.radius >= drawYleft && pos.y - child.radius <= drawYright) {
                                    child.drawPosition.set(pos);
                                    child.angle = subBody.getAngle();
                                    visibleObjects[visibleCount++] = child;
                                }
                            }
                        }
                    }
                } else {
                    pos.set(obj.drawPosition);
                    if (pos.x + current.radius >= drawXleft && pos.x - current.radius <= drawXright && pos.y + current.radius >= drawYleft && pos.y - current.radius <= drawYright) {
                        visibleObjects[visibleCount++] = current;
                    }
                }
            }
        }

        if (particles != null) {
            // Walking backwards lets finished particles be removed by index without skipping the
            // next one.
            for (int i = particles.size - 1; i >= 0 && i >= 0; --i) {
                LevelObject particle = particles.get(i);
                particle.update(delta);
                if (!particle.active) {
                    particles.removeIndex(i);
                }
            }
        }

    }

    /**
     * Applies this object's contact reactions in a fixed order: particle shutdown, joints, lights,
     * emitters, linked objects, the driven water, destruction, own water, then sound. type is the
     * contact category given by the caller, and selfFirst selects between two handling paths in
     * several blocks. An early return in the water block skips the sound block.
     */
    public final void onContact(Contact contact, Body other, short type, Fixture selfFixture, Fixture otherFixture, boolean selfFirst) {
        // A type-15 contact on an object with attached particles stops them all, switches off and
        // drops the attached light, and, if an explosion was armed, disarms it and makes the
        // object no longer destroyable.
        if (type == 15 && particleList != null) {
            Iterator<LevelObject> iterator = particleList.iterator();
            while (iterator.hasNext()) {
                iterator.next().stop();
            }

            if (light != null) {
                light.setActive(false);
                light = null;
            }

            if (explodeOnDestroy) {
                explodeOnDestroy = false;
                killedParticle = null;
                destroyable = false;
            }
        }

        if (jointsEnabled) {
            // inverted fires the joint block for any contact type. Otherwise the list, or the
            // single id when there is no list, must match. The block is then rate-limited by
            // jointInterval: with 50 ms, contacts at 0, 30 and 60 ms fire at 0 and 60.
            boolean jointTriggered = inverted
                    || (jointTriggerIds != null ? contains(jointTriggerIds, type) : type == jointTriggerId);
            if (jointTriggered && TimeUtils.millis() - lastJointTime >= (long) jointInterval) {
                lastJointTime = TimeUtils.millis();

                for (int i = 0; i < jointCount && i < joints.length; ++i) {
                    Joint joint = joints[i];
                    if (joint == null) {
                        continue;
                    }
                    JointDef.JointType jointType = joint.getType();
                    int action = jointTypes[i];
                    // 4：在次数限制内反转马达速度
                    if (action == 4 && (jointTicks < jointLimit || jointLimit < 1)) {
                        if (jointType == JointDef.JointType.PrismaticJoint) {
                            PrismaticJoint prismatic = (PrismaticJoint) joints[i];
                            prismatic.setMotorSpeed(-prismatic.getMotorSpeed());
                        } else if (jointType == JointDef.JointType.RevoluteJoint) {
                            RevoluteJoint revolute = (RevoluteJoint) joints[i];
                            revolute.setMotorSpeed(-revolute.getMotorSpeed());
                        } else if (jointType == JointDef.JointType.WheelJoint) {
                            WheelJoint wheel = (WheelJoint) joints[i];
                            wheel.setMotorSpeed(-wheel.getMotorSpeed());
                        }
                        continue;
                    }

                    // Action 2 turns the motor on and action 3 turns it off. Any other action
                    // value leaves the joint alone.
                    if (action == 2) {
                        if (jointType == JointDef.JointType.PrismaticJoint) {
                            ((PrismaticJoint) joints[i]).enableMotor(true);
                        } else if (jointType == JointDef.JointType.RevoluteJoint) {
                            ((RevoluteJoint) joints[i]).enableMotor(true);
                        } else if (jointType == JointDef.JointType.WheelJoint) {
                            ((WheelJoint) joints[i]).enableMotor(true);
                        }
                    } else if (action == 3) {
                        if (jointType == JointDef.JointType.PrismaticJoint) {
                            ((PrismaticJoint) joints[i]).enableMotor(false);
                        } else if (jointType == JointDef.JointType.RevoluteJoint) {
                            ((RevoluteJoint) joints[i]).enableMotor(false);
                        } else if (jointType == JointDef.JointType.WheelJoint) {
                            ((WheelJoint) joints[i]).enableMotor(false);
                        }
                    }
                }

                ++jointTicks;
            }
        }

        // The ambient light is applied on every matching contact and is not rate-limited; only the
        // per-light switching below waits for lightInterval. rayHandler is non-null only when
        // initLights accepted an ambient value in [0, 1].
        if (lightsEnabled && (lightsAll || (lightTriggerIds != null ? contains(lightTriggerIds, type) : type == lightTriggerId))) {
            if (rayHandler != null) {
                rayHandler.setAmbientLight(ambientLight);
            }

            if (TimeUtils.millis() - lastLightTime >= (long) lightInterval) {
                lastLightTime = TimeUtils.millis();

                for (int i = 0; i < lightCount && i < lights.length; ++i) {
                    Light target = lights[i];
                    if (target != null) {
                        int lightType = lightTypes[i];
                        if (lightType == 2) {
                            target.setActive(false);
                        } else if (lightType == 1) {
                            target.setActive(true);
                        } else {
                            target.setActive(!target.isActive());
                        }
                    }
                }
            }
        }

        if (emittersEnabled) {
            // Emitters need at least one manifold point, since several actions read points[0].
            // Actions 1, 2 and 3 start, stop or toggle the shared emitter. Action 4 moves it and
            // starts it only if it is idle. Actions 5 to 7 start one-shot copies in the shared
            // particles list, which updateAll advances and drops once they finish.
            if (emittersAll || (emitterTriggerIds != null ? contains(emitterTriggerIds, type) : type == emitterTriggerId)) {
                Vector2[] points = contact.getWorldManifold().getPoints();
                if (points.length >= 1 && TimeUtils.millis() - lastEmitTime >= (long) emitterInterval) {
                    lastEmitTime = TimeUtils.millis();

                    for (int i = 0; i < emitterCount && i < emitters.length; ++i) {
                        LevelObject emitter = emitters[i];
                        if (emitter == null) {
                            continue;
                        }
                        int emitType = emitterActions[i];
                        if (emitType == 2) {
                            emitter.stop();
                        } else if (emitType == 1) {
                            emitter.start();
                        } else if (emitType == 3) {
                            if (emitter.active) {
                                emitter.stop();
                            } else {
                                emitter.start();
                            }
                        } else if (emitType == 4) {
                            // Action 4 uses the contact point, except on the selfFirst path, which
                            // moves to the other body's center: its MapObject2 center if it has
                            // one, otherwise the half-extents of its bounds taken as a local
                            // point.
                            tempVector.set(points[0]);
                            if (selfFirst) {
                                MapObject2 linkedEmitter = getObject(other);
                                if (linkedEmitter != null) {
                                    tempVector.set(other.getWorldPoint(linkedEmitter.center));
                                } else {
                                    tempVector.set(Math.abs(BodyBounds.maxX(other) - BodyBounds.minX(other)) / 2.0F, Math.abs(BodyBounds.maxY(other) - BodyBounds.minY(other)) / 2.0F);
                                    tempVector.set(other.getWorldPoint(tempVector));
                                }
                            }

                            if (emitters[i].active) {
                                continue;
                            }

                            emitters[i].setPosition(tempVector.x, tempVector.y);
                            emitters[i].start();
                        } else if (emitType == 5 || emitType == 6) {
                            MapObject2 linkedEmitter = getObject(other);
                            if (linkedEmitter != null) {
                                tempVector.set(other.getWorldPoint(linkedEmitter.center));
                            } else {
                                tempVector.set(Math.abs(BodyBounds.maxX(other) - BodyBounds.minX(other)) / 2.0F, Math.abs(BodyBounds.maxY(other) - BodyBounds.minY(other)) / 2.0F);
                                tempVector.set(other.getWorldPoint(tempVector));
                            }

                            if (particles == null) {
                                particles = new Array<LevelObject>();
                            }

                            LevelObject copy = emitters[i].copy();
                            // Action 6 scales the copy by the larger of the other object's scaleX
                            // and scaleY. Action 5, or a body without a MapObject2, keeps the
                            // emitter's own scale.
                            if (linkedEmitter != null && emitterActions[i] == 6) {
                                copy.setScale(Math.max(linkedEmitter.scaleX, linkedEmitter.scaleY));
                            }

                            copy.setContinuous(false);
                            copy.setPosition(tempVector.x, tempVector.y);
                            copy.start();
                            particles.add(copy);
                        } else if (emitType == 7) {
                            Vector2 point = points[0];
                            Vector2 selfVelocity = body.getLinearVelocityFromWorldPoint(point);
                            Vector2 otherVelocity = other.getLinearVelocityFromWorldPoint(point);
                            // Action 7 measures the relative speed of the two bodies at the first
                            // contact point and fires only on the not-selfFirst path.
                            float velocity = (float) Math.hypot(selfVelocity.x - otherVelocity.x, selfVelocity.y - otherVelocity.y);
                            if (selfFirst) {
                                continue;
                            }
                            float minVelocity = emitterMinVelocity[i];
                            if (!(velocity >= minVelocity)) {
                                continue;
                            }
                            // Scale is speed divided by twice the minimum, capped by
                            // emitterMaxScale. Minimum 2 and speed 8 give 2. A minimum of 0 passes
                            // every speed and gives scale 1, avoiding a division by zero.
                            float effectScale = minVelocity > 0.0F ? Math.min(velocity / minVelocity / 2.0F, emitterMaxScale[i]) : 1.0F;

                            if (particles == null) {
                                particles = new Array<LevelObject>();
                            }

                            LevelObject copy = emitters[i].copy();
                            copy.setScale(effectScale);
                            copy.setContinuous(false);
                            copy.setPosition(point.x, point.y);
                            copy.start();
                            particles.add(copy);
                        }
                    }
                }
            }
        }

        if (hasLinked) {
            // A null linkedFilter accepts every type; initLinked leaves it null only for all. The
            // block is rate-limited by linkedInterval. Action 1 destroys the linked object, 2
            // stops its body, 4 reverses its velocity, and 3 has no effect here.
            boolean inLinkList = linkedFilter == null || contains(linkedFilter, type);
            if (inLinkList && TimeUtils.millis() - lastControlTime >= (long) linkedInterval) {
                lastControlTime = TimeUtils.millis();

                for (int i = 0; i < linkedObjects.length; ++i) {
                    MapObject2 linkedObject = linkedObjects[i];
                    if (linkedObject != null) {
                        int linkedAction = linkedActions[i];
                        Body linkedBody = linkedObject.body;
                        if (linkedAction == 2) {
                            linkedBody.setLinearVelocity(0.0F, 0.0F);
                        } else if (linkedAction == 1) {
                            linkedObject.destroy();
                        } else if (linkedAction == 4) {
                            tempVector.set(linkedBody.getLinearVelocity());
                            linkedObjects[i].body.setLinearVelocity(-tempVector.x, -tempVector.y);
                        }
                    }
                }
            }
        }

        // waterEffect belongs to another object's water. A matching contact resets its direction
        // to -1 and drives it with this object's push values.
        boolean inTrigger = waterEffect != null && (contactIds == null || contains(contactIds, type));
        if (inTrigger) {
            waterEffect.direction = -1.0F;
            waterEffect.drive(pushX, pushY);
        }

        boolean inDestroy = destroyable && (destroyFilter == null || contains(destroyFilter, type));
        // On the not-selfFirst path the object is destroyed only after collideThreshold earlier
        // contacts, and only when the relative speed is at least destroyVelocity. collideCount
        // rises after this check, so with threshold 1 the first such contact only counts and the
        // second can destroy. On the selfFirst path any non-sensor fixture destroys at once.
        if (inDestroy) {
            if (!selfFirst) {
                if (collideCount >= collideThreshold && !destroyed) {
                    Vector2 point = contact.getWorldManifold().getPoints()[0];
                    Vector2 vA = contact.getFixtureA().getBody().getLinearVelocityFromWorldPoint(point);
                    Vector2 vB = contact.getFixtureB().getBody().getLinearVelocityFromWorldPoint(point);
                    float speed = (float) Math.hypot(vA.x - vB.x, vA.y - vB.y);
                    if (speed >= destroyVelocity) {
                        destroy();
                    }
                }
            } else if (!otherFixture.isSensor() && !destroyed) {
                destroy();
            }
        }

        if (destroyable && !selfFirst) {
            ++collideCount;
        }

        if (water != null) {
            // Water never collides physically; the contact is disabled and the effect is left to
            // the Water.
            contact.setEnabled(false);
            // Only dynamic bodies interact with the water. When the Water has a chain fixture,
            // only contacts on that chain are registered, and they return at once, skipping the
            // damping, fixture and sound steps. A type of -50 is passed on as the singleBound
            // flag.
            if (other.getType() == BodyDef.BodyType.DynamicBody) {
                if (selfFirst) {
                    boolean singleBound = type == -50;
                    if (water.hasChainFixture) {
                        if (selfFixture.getShape() instanceof ChainShape) {
                            water.registerBump(otherFixture, singleBound);
                            return;
                        }
                    } else {
                        water.registerBump(otherFixture, singleBound);
                    }

                    // Fixtures at least twice the water's density get bumpFactor as linear damping
                    // if they have none. Lighter polygons with more than 2 vertices are added to
                    // water.fixtures, which onContactEnd removes from.
                    if (otherFixture.getDensity() >= water.density * 2.0F) {
                        if (otherFixture.getBody().getLinearDamping() == 0.0F) {
                            otherFixture.getBody().setLinearDamping(water.bumpFactor);
                        }
                    } else {
                        Shape s = otherFixture.getShape();
                        if (s instanceof PolygonShape) {
                            PolygonShape p = (PolygonShape) s;
                            if (p.getVertexCount() > 2) {
                                water.fixtures.add(otherFixture);
                            }
                        }
                    }
                } else {
                    Vector2[] ps = contact.getWorldManifold().getPoints();
                    boolean singleBound = type == -50;
                    if (water.hasChainFixture) {
                        if (selfFixture.getShape() instanceof ChainShape) {
                            water.registerContact(otherFixture, ps, singleBound);
                            return;
                        }
                    } else {
                        water.registerContact(otherFixture, ps, singleBound);
                    }

                    if (otherFixture.getDensity() >= water.density * 2.0F) {
                        if (otherFixture.getBody().getLinearDamping() == 0.0F) {
                            otherFixture.getBody().setLinearDamping(water.bumpFactor);
                        }
                    } else {
                        Shape s = otherFixture.getShape();
                        if (s instanceof PolygonShape) {
                            PolygonShape p = (PolygonShape) s;
                            if (p.getVertexCount() > 2) {
                                water.fixtures.add(otherFixture);
                            }
                        }
                    }
                }
            }
        }

        // Sound plays only on the not-selfFirst path, for types in soundFilter, or for any type
        // when the filter is null or empty. Contacts on a water object's chain fixture stay
        // silent.
        if (!selfFirst) {
            boolean soundFilterPassed = this.soundFilter == null || this.soundFilter.length == 0;

            if (!soundFilterPassed) {
                short[] filter = this.soundFilter;

                for (int i = 0; i < filter.length; ++i) {
                    if (filter[i] == type) {
                        soundFilterPassed = true;
                        break;
                    }
                }
            }

            if (this.soundName != null && soundFilterPassed) {
                Vector2 pt = null;
                float volume = 1.0F;
                boolean isWaterObj = this.water != null;
                if (isWaterObj && selfFixture.getShape() instanceof ChainShape) {
                    return;
                }

                if (!selfFirst && this.soundMaxSpeed != 0.0F) {
                    Vector2[] ps = contact.getWorldManifold().getPoints();
                    pt = ps[0];
                    Vector2 v1 = contact.getFixtureA().getBody().getLinearVelocityFromWorldPoint(pt);
                    Vector2 v2 = contact.getFixtureB().getBody().getLinearVelocityFromWorldPoint(pt);
                    float distance = v1.dst(v2);
                    // Volume is relative speed over soundMaxSpeed, clamped to [0.1, 1], and forced
                    // to 0 below a speed of 1. With soundMaxSpeed 10, speed 4 gives 0.4, speed 20
                    // gives 1, and speed 0.5 plays nothing. With soundMaxSpeed 0, volume stays 1
                    // and no position is passed.
                    volume = distance / this.soundMaxSpeed;
                    volume = MathUtils.clamp(volume, 0.1F, 1.0F);
                    if (distance < 1.0F) {
                        volume = 0.0F;
                    }
                }

                if (volume != 0.0F) {
                    playSound(this.soundName, volume, pt, this.soundPeriod);
                }
            }

        }
    }

    private static boolean contains(int[] array, int value) {
        for (int i = 0; i < array.length; ++i) {
            if (value == array[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * A name is valid only when it is non-null, a soundBank is set, and GameScreen finds a sound
     * under that name.
     */
    public static boolean isSoundValid(String name) {
        if (name == null) {
            return false;
        } else {
            return soundBank == null ? false : ((GameScreen) soundBank).getSound(name) != null;
        }
    }

    /**
     * minInterval is in seconds and is passed to GameScreen in milliseconds, so 0.3 becomes 300.
     */
    public static void playSound(String name, float volume, Vector2 pos, float minInterval) {
        if (name == null) {
            return;
        }

        if (soundBank != null) {
            ((GameScreen) soundBank).playSound(name, volume, pos, (long) (minInterval * 1000.0F));
        }

    }

    /**
     * Runs only for objects flagged isWater that have a body. Zero-density fixtures get density
     * 0.9, and the body becomes kinematic. Clearing alwaysSimulate lets updateAll cull the water
     * and have activate add it to activeWater. A second call reuses the existing Water: it resets
     * the samples to highPointA.y, moves the body back to bodyStart, stops it and drives it with
     * the stored speed and target.
     */
    public final void initWater(TmxMapLoader.LockToken mapAssets) {
        boolean isWaterObj = MapProps.get(this.properties, "isWater", false);
        if (!isWaterObj) {
            return;
        }
        if (this.body == null) {
            return;
        }

        World world = this.body.getWorld();
        Iterator<Fixture> fixtureIterator = this.body.getFixtureList().iterator();

        while (fixtureIterator.hasNext()) {
            Fixture fixture = fixtureIterator.next();
            if (fixture.getDensity() == 0.0F) {
                fixture.setDensity(0.9F);
            }
        }

        this.body.setType(BodyDef.BodyType.KinematicBody);
        this.alwaysSimulate = false;
        int pointnum = MapProps.get(this.properties, "waterSurfacePoints", 40);
        float lower = MapProps.get(this.properties, "waterLowerFactor", 0.0F);
        int ignored = MapProps.get(this.properties, "waterIgnorePoint", 2);
        float forceScalar = MapProps.get(this.properties, "waterPeakNo", 6.6666665F);
        float upLimit = MapProps.get(this.properties, "waterUpLimit", 0.35F);
        float downLimit = MapProps.get(this.properties, "waterDownLimit", -0.4F);
        float surfaceOff = MapProps.get(this.properties, "waterSurfaceLower", 0.06F);
        if (this.water == null) {
            this.water = new Water(world, this.body, pointnum, ignored, lower, forceScalar, upLimit, downLimit, surfaceOff);
        } else {
            // 复用已有水面：重置采样点与运动状态
            this.water.kernelCache = null;
            Array<PointSample> samples = this.water.samples;
            if (samples != null) {
                for (int i = 0; i < samples.size; ++i) {
                    samples.get(i).position.y = this.water.highPointA.y;
                }
            }

            this.water.direction = -1.0F;
            Body waterBody = this.water.body;
            waterBody.setTransform(this.water.bodyStart, 0.0F);
            waterBody.setLinearVelocity(0.0F, 0.0F);
            this.water.lastDistance = 0.0F;
            this.water.drive(this.water.moveSpeed, this.water.moveTarget);
        }

        Water waterBody = this.water;
        float moveSpeed = MapProps.get(this.properties, "moveSpeed", 0.0F);
        float moveTarget = MapProps.get(this.properties, "moveTarget", 0.0F);
        boolean moving;
        // Movement needs both moveSpeed and moveTarget non-zero. The drive target is half the move
        // target in the current direction, so direction -1 and target 4 give -2. A moving water
        // clears isStatic so updateAll re-reads its body position each frame.
        if (moveSpeed != 0.0F && moveTarget != 0.0F) {
            moving = true;
            waterBody.moving = true;
            waterBody.moveSpeed = moveSpeed;
            waterBody.moveTarget = moveTarget;
            waterBody.drive(moveSpeed, waterBody.direction * moveTarget / 2.0F);
        } else {
            waterBody.moving = false;
            waterBody.moveSpeed = 0.0F;
            waterBody.moveTarget = 0.0F;
            moving = false;
        }
        if (moving) {
            this.isStatic = false;
        }

        // Each tuning value falls back to the Water's current value, so a missing property keeps
        // whatever the Water already holds.
        this.water.bumpFactor = MapProps.get(this.properties, "waterDrag", this.water.bumpFactor);
        this.water.contactDamping = MapProps.get(this.properties, "waterLift", this.water.contactDamping);
        this.water.linearDrag = MapProps.get(this.properties, "waterLinearDrag", this.water.linearDrag);
        this.water.maxForce = MapProps.get(this.properties, "maxWaterDrag", this.water.maxForce);
        this.water.forceLimit = MapProps.get(this.properties, "maxWaterLift", this.water.forceLimit);
        this.water.impulseScale = MapProps.get(this.properties, "maxWaterForceFactor", this.water.impulseScale);
        float smoothFactor = MapProps.get(this.properties, "waterSmoothFactor", 15.0F);
        // restFraction is restLength divided by the smooth factor, floored at 1. For example,
        // restLength 3 with factor 15 gives 0.2, while a factor of 0 gives 3.
        this.water.restFraction = this.water.restLength / Math.max(1.0F, smoothFactor);
        this.water.maxActiveBumps = MapProps.get(this.properties, "waterForceActiveMax", this.water.maxActiveBumps);
        this.water.kernelScale = MapProps.get(this.properties, "waterWaveformFactor", this.water.kernelScale);
        // A named color takes precedence over the numeric color property. The tile's RGBA strings,
        // read from tileProps below, then override both when they parse.
        Color clr = MapProps.namedColor(MapProps.get(this.properties, "colorNameBottom", ""));
        if (clr != null) {
            this.water.edgeColor = clr.toFloatBits();
        } else {
            this.water.edgeColor = MapProps.get(this.properties, "colorAtBottom", this.water.edgeColor);
        }

        clr = MapProps.namedColor(MapProps.get(this.properties, "colorNameTop", ""));
        if (clr != null) {
            this.water.surfaceColor = clr.toFloatBits();
        } else {
            this.water.surfaceColor = MapProps.get(this.properties, "colorAtTop", this.water.surfaceColor);
        }

        String topClr = MapProps.get(this.tileProps, "colorRGBAatTop", null);
        String bottomClr = MapProps.get(this.tileProps, "colorRGBAatBottom", null);
        clr = MapProps.parseColor(topClr);
        if (clr != null) {
            this.water.surfaceColor = clr.toFloatBits();
        }

        clr = MapProps.parseColor(bottomClr);
        if (clr != null) {
            this.water.edgeColor = clr.toFloatBits();
        }

        this.water.alpha = MapProps.get(this.properties, "colorAlphaAtBottom", this.water.alpha);
        this.water.shade = MapProps.get(this.properties, "colorAlphaAtTop", this.water.shade);
        this.water.waveAmplitude = MapProps.get(this.properties, "waterWave", this.water.waveAmplitude);
        // waveAmplitude is never left below 0.01.
        if (this.water.waveAmplitude < 0.01F) {
            this.water.waveAmplitude = 0.01F;
        }

        this.water.shadeFalloff = MapProps.get(this.properties, "waterAlphaChangeRate", this.water.shadeFalloff);
        this.water.stopped = MapProps.get(this.properties, "waterBackground", this.water.stopped);
        this.water.thickness = MapProps.get(this.properties, "waterBkgOffset", this.water.thickness);
        // Water flagged waterBackground, the stopped field, is drawn by drawWater. Its background
        // colors fall back to the surface and edge colors when the tile gives none.
        if (this.water.stopped) {
            String topClrBkg = MapProps.get(this.tileProps, "colorRGBAatTopBkg", null);
            String bottomClrBkg = MapProps.get(this.tileProps, "colorRGBAatBottomBkg", null);
            clr = MapProps.parseColor(topClrBkg);
            if (clr != null) {
                this.water.activeColor = clr.toFloatBits();
            } else {
                this.water.activeColor = this.water.surfaceColor;
            }

            clr = MapProps.parseColor(bottomClrBkg);
            if (clr != null) {
                this.water.sideColor = clr.toFloatBits();
            } else {
                this.water.sideColor = this.water.edgeColor;
            }
        }

        // One shader is compiled for all water and kept in the static field. The vertex stage
        // multiplies each vertex color by its s attribute; the fragment stage outputs transparent
        // black below the bottomPosition uniform. A compile failure is only logged, and the
        // program is still stored.
        if (waterShader == null) {
            ShaderProgram.pedantic = false;
            ShaderProgram program = new ShaderProgram("attribute vec4 vertex_positions;\nattribute vec4 quad_colors;\nattribute float s;\nuniform mat4 u_projTrans;\nuniform float bottomPosition;\nvarying float bottom;\nvarying vec4 v_color;\nvarying vec3 v_position;\nvoid main()\n{\n   v_position = vertex_positions.xyz;\n bottom = bottomPosition;\n   v_color = s * quad_colors;\n   gl_Position =  u_projTrans * vertex_positions;\n}\n", "#ifdef GL_ES\nprecision lowp float;\n#define MED mediump\n#else\n#define MED \n#endif\nvarying vec4 v_color;\nvarying vec3 v_position;\nvarying float bottom;\nvoid main()\n{\n if (v_position[1] >= bottom) \n   gl_FragColor = (v_color);\n  else gl_FragColor = vec4(0,0,0,0);\n}");
            if (!program.isCompiled()) {
                Gdx.app.log("ERROR", program.getLog());
                System.out.println("ERROR " + program.getLog());
            }
            waterShader = program;
        }
    }

    /**
     * Returns null for a null body, or when the body's user data is not a MapObject2.
     */
    public static MapObject2 getObject(Body body) {
        return body == null ? null : (MapObject2) converter.convert(body.getUserData());
    }

    public static void drawAll(int inLayer, SpriteBatch batch, Matrix4 projectionMatrix, float fTime, int drawOrder) {
        // The wave phase is fTime times pi/2, reduced by one turn when above 2pi: fTime 5 gives
        // 7.854, then 1.571. It is computed only when some water is active.
        float wavePhase = 0.0F;
        if (activeWater.size > 0) {
            wavePhase = fTime * MathUtils.HALF_PI;
            if (wavePhase > MathUtils.PI2) {
                wavePhase -= MathUtils.PI2;
            }
        }

        for (int i = 0; i < visibleCount; ++i) {
            MapObject2 obj = visibleObjects[i];
            current = obj;
            // A negative inLayer draws every visible object. Otherwise drawOrder 0 draws only that
            // layer, a negative drawOrder stops at the first object whose layer is at or above
            // inLayer, and a positive one draws layers at or above it.
            if (inLayer >= 0) {
                if (drawOrder == 0) {
                    if (inLayer != obj.drawLayer) {
                        continue;
                    }
                } else if (drawOrder < 0) {
                    if (obj.drawLayer >= inLayer) {
                        break;
                    }
                } else if (drawOrder > 0 && obj.drawLayer < inLayer) {
                    continue;
                }
            }

            // Water meshes interrupt the sprite batch: pending sprites are flushed and the batch
            // shader ended before the water shader draws a filled fan and then an outline strip
            // from vertex 2. Afterwards the batch shader restarts so batching can continue.
            if (obj.water != null) {
                if (batch.isDrawing()) {
                    batch.flush();
                    batch.getShader().end();
                }

                Gdx.gl.glDepthMask(false);
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                waterShader.begin();
                waterShader.setUniformMatrix("u_projTrans", projectionMatrix);
                waterShader.setUniformf("bottomPosition", current.water.baseOffset);
                current.water.updateMesh(wavePhase, false);
                Water waterEffect = current.water;
                waterEffect.mesh.render(waterShader, GL20.GL_TRIANGLE_FAN, 0, waterEffect.vertexCount);
                waterEffect.mesh.render(waterShader, GL20.GL_LINE_STRIP, 2, waterEffect.vertexCount - 3);
                waterShader.end();
                if (batch.isDrawing()) {
                    batch.getShader().begin();
                }
            } else {
                TiledMapTile tile = obj.tile;
                float height = obj.tileHeight;
                float width = obj.tileWidth;
                // 动画图块每帧刷新当前纹理区域
                if (tile != null) {
                    obj.region = (TextureAtlas.AtlasRegion) tile.getTextureRegion();
                    obj.width = obj.region.getRegionWidth() * obj.scale * obj.unitScale;
                    obj.height = obj.region.getRegionHeight() * obj.scale * obj.unitScale;
                    obj.offsetX = obj.region.offsetX * obj.scale * obj.unitScale;
                    obj.offsetY = obj.scale * obj.region.offsetY * obj.unitScale;
                    obj.originX = width / 2.0F - obj.offsetX;
                    obj.originY = height / 2.0F - obj.offsetY;
                }

                if (obj.region != null) {
                    // Destroyed objects are drawn with their fading alpha, after which the batch
                    // tint is restored so later sprites are unaffected.
                    boolean destroyedObj = obj.destroyable && obj.destroyed;
                    Color batchColor = BatchColors.getTintColor(batch);
                    if (destroyedObj) {
                        batch.setColor(batchColor.r, batchColor.g, batchColor.b, obj.alpha);
                    }

                    // The region's corner is the draw position minus half the untrimmed size plus
                    // the trim offset. Flipping is done with a negative scale, and the body angle
                    // is converted from radians to degrees.
                    batch.draw(obj.region, obj.drawPosition.x - width / 2.0F + obj.offsetX, obj.drawPosition.y - height / 2.0F + obj.offsetY, obj.originX, obj.originY, obj.width, obj.height, obj.flipX ? -obj.scaleX : obj.scaleX, obj.flipY ? -obj.scaleY : obj.scaleY, obj.angle * MathUtils.radiansToDegrees);
                    if (destroyedObj) {
                        batch.setColor(batchColor);
                    }
                }
            }
        }

        // Particle copies are drawn after the objects in every drawAll call, whatever the layer
        // arguments.
        if (particles != null) {
            Iterator<LevelObject> iterator = particles.iterator();

            while (iterator.hasNext()) {
                LevelObject particle = iterator.next();
                particle.draw(batch);
            }
        }

    }

    /**
     * Background pass: draws, with the shared water shader, only the active waters whose stopped
     * flag is set. The shader must already exist, so initWater must have run for any water in
     * activeWater. The batch shader is ended and restarted around the pass.
     */
    public static void drawWater(SpriteBatch batch, Matrix4 projectionMatrix, float fTime) {
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (activeWater.size > 0) {
            float wavePhase = fTime * MathUtils.HALF_PI;
            if (wavePhase > MathUtils.PI2) {
                wavePhase -= MathUtils.PI2;
            }

            if (batch.isDrawing()) {
                batch.getShader().end();
            }

            waterShader.begin();
            waterShader.setUniformMatrix("u_projTrans", projectionMatrix);
            Iterator<Water> iterator = activeWater.iterator();

            while (true) {
                Water w;
                do {
                    if (!iterator.hasNext()) {
                        waterShader.end();
                        if (batch.isDrawing()) {
                            batch.getShader().begin();
                        }

                        return;
                    }

                    w = iterator.next();
                } while (!w.stopped);

                waterShader.setUniformf("bottomPosition", w.baseOffset);
                w.updateMesh(wavePhase, true);
                w.mesh.render(waterShader, GL20.GL_TRIANGLE_FAN, 0, w.vertexCount);
                w.mesh.render(waterShader, GL20.GL_LINE_STRIP, 2, w.vertexCount - 3);
            }
        }
    }

    /**
     * Undoes the onContact bookkeeping by removing the fixture from water.fixtures for dynamic
     * bodies, except for chain-fixture contacts on water that has a chain fixture, which never
     * added it.
     */
    public final void onContactEnd(Body body, Fixture selfFixture, Fixture fixture) {
        if (body.getType() == BodyDef.BodyType.DynamicBody && this.water != null && (!this.water.hasChainFixture || !(selfFixture.getShape() instanceof ChainShape))) {
            this.water.fixtures.removeValue(fixture, false);
        }

    }

    /**
     * Attaches a particle to the body at a body-local point, creating the four parallel arrays on
     * first use. The point is copied, so the caller may reuse it. Bodyless objects ignore the
     * call.
     */
    public final void addParticle(LevelObject particle, Vector2 localPoint, boolean followAngle) {
        if (this.body == null) {
            return;
        }
        if (this.particleList == null) {
            this.particleList = new Array<LevelObject>();
            this.relativePoints = new Array<Vector2>();
            this.particleFlips = new Array<Boolean>();
            this.particleDone = new Array<Boolean>();
        }
        this.relativePoints.add(localPoint.cpy());
        this.particleFlips.add(followAngle);
        this.particleList.add(particle);
        this.particleDone.add(particle.active);
    }

    /**
     * ctlName is a comma list of area light names. An ambient value in [0, 1] enables lighting
     * even with no names, and keeps rayHandler so onContact can apply the ambient. The light
     * arrays are allocated only if absent, so their size is fixed by the first call.
     */
    public final void initLights(TmxMapLoader.LockToken mapAssets, ObjectMap<String, Light> areaLights, RayHandler rayHandler) {
        MapProperties p = this.properties;
        String lightName = MapProps.get(p, "ctlName", "");
        String[] names;
        if (lightName.equals("")) {
            this.lightCount = 0;
            names = null;
        } else {
            names = lightName.split(",");
            this.lightCount = names.length;
        }

        this.lightsEnabled = this.lightCount > 0;
        float ambient = MapProps.get(p, "ctlAmbientLight", -1.0F);
        this.ambientLight = ambient;
        // 只设置环境光而没有光源时，不再解析光源列表
        boolean ambientOnly;
        if (ambient >= 0.0F && ambient <= 1.0F) {
            if (!this.lightsEnabled) {
                this.lightsEnabled = true;
                ambientOnly = true;
            } else {
                ambientOnly = false;
            }
            this.rayHandler = rayHandler;
        } else {
            this.rayHandler = null;
            ambientOnly = false;
        }

        if (!this.lightsEnabled) {
            return;
        }

        if (this.lights == null) {
            this.lights = new Light[this.lightCount];
        }

        if (this.lightTypes == null) {
            this.lightTypes = new int[this.lightCount];
        }

        this.lightInterval = MapProps.get(p, "ctlTime", 50);
        String lightWith = MapProps.get(p, "ctlWith", "0");
        // ctlWith is all, a list of two or more ids, or a single id read as an int.
        if (lightWith.equals("all")) {
            this.lightsAll = true;
        } else {
            String[] parts = lightWith.split(",");
            if (parts.length > 1) {
                this.lightTriggerIds = new int[parts.length];

                for (int i = 0; i < parts.length; ++i) {
                    this.lightTriggerIds[i] = Integer.parseInt(parts[i]);
                }
            } else {
                this.lightTriggerId = MapProps.get(p, "ctlWith", 0);
                this.lightTriggerIds = null;
            }
        }

        if (ambientOnly) {
            return;
        }

        // Each light takes its own ctlType entry or, past the list's end, the first one. Type 0
        // becomes action 1 (on), 1 becomes 2 (off), 2 becomes 3 (toggle), and any other value
        // becomes 2. For example, ctlName a,b with ctlType 2 makes both lights toggle.
        String[] typeParts = MapProps.get(p, "ctlType", "-1").split(",");
        int singleType = typeParts.length > 0 ? Integer.parseInt(typeParts[0]) : 0;
        boolean isLightEnable = rayHandler != null;

        for (int i = 0; i < this.lightCount; ++i) {
            Light areaLight = areaLights.get(names[i], null);
            if (areaLight != null) {
                this.lights[i] = areaLight;
                int lightType;
                if (i < typeParts.length) {
                    lightType = Integer.parseInt(typeParts[i]);
                } else {
                    lightType = singleType;
                }

                // Types 0..2 become actions 1..3; any other value becomes 2.
                this.lightTypes[i] = lightType >= 0 && lightType < 3 ? lightType + 1 : 2;
                isLightEnable = true;
            }
        }

        // Lighting stays enabled when a rayHandler was given or at least one named light exists;
        // otherwise the count and flag are cleared.
        if (!isLightEnable) {
            this.lightCount = 0;
            this.lightsEnabled = false;
        }
    }

    /**
     * ctbName lists area bodies, resolved through getObject, so an entry stays null when a body
     * has no MapObject2. ctbWith defaults to 0, giving the filter {0}, while all leaves it null.
     * ctbType maps 0..3 to actions 1..4, per index or from the first entry.
     */
    public final void initLinked(TmxMapLoader.LockToken mapAssets, ObjectMap<String, Body> areas) {
        MapProperties p = this.properties;
        String linkedMapNames = MapProps.get(p, "ctbName", null);
        String[] names = null;
        if (linkedMapNames == null) {
            this.linkedCount = 0;
        } else {
            names = linkedMapNames.split(",");
            this.linkedCount = names.length;
        }

        this.hasLinked = this.linkedCount > 0;
        if (this.hasLinked) {
            this.linkedObjects = new MapObject2[this.linkedCount];
            this.linkedActions = new int[this.linkedCount];
            String linkedFilterStr = MapProps.get(p, "ctbWith", "0");
            if (!linkedFilterStr.equals("all")) {
                String[] parts = linkedFilterStr.split(",");
                if (parts.length >= 1) {
                    this.linkedFilter = new int[parts.length];

                    for (int i = 0; i < parts.length; ++i) {
                        this.linkedFilter[i] = Integer.parseInt(parts[i]);
                    }
                } else {
                    this.linkedFilter = null;
                }
            } else {
                this.linkedFilter = null;
            }

            this.linkedInterval = MapProps.get(p, "ctbTime", 50);
            String typeStr = MapProps.get(p, "ctbType", "-1");
            String[] typeParts = typeStr.split(",");
            int singleType = typeParts.length > 0 ? Integer.parseInt(typeParts[0]) : 0;
            boolean isLinkedEnable = false;

            for (int i = 0; i < this.linkedCount; ++i) {
                Body areaBody = areas.get(names[i], null);
                if (areaBody != null) {
                    this.linkedObjects[i] = getObject(areaBody);
                    int paramType;
                    if (i < typeParts.length) {
                        paramType = Integer.parseInt(typeParts[i]);
                    } else {
                        paramType = singleType;
                    }

                    // Types 0..3 become actions 1..4; any other value becomes 2.
                    this.linkedActions[i] = paramType >= 0 && paramType < 4 ? paramType + 1 : 2;
                    isLinkedEnable = true;
                }
            }

            if (!isLinkedEnable) {
                this.linkedCount = 0;
                this.hasLinked = false;
            }
        }

    }

    /**
     * ctpName lists area particle emitters and ctpWith chooses their trigger types as for lights.
     * ctpType maps 0..6 to actions 1..7, per index or from the first entry, and any other value to
     * 2.
     */
    public final void initEmitters(TmxMapLoader.LockToken mapAssets, ObjectMap<String, LevelObject> areaParticles) {
        MapProperties p = this.properties;
        String emitterName = MapProps.get(p, "ctpName", "");
        String[] names = null;
        if (emitterName.equals("")) {
            this.emitterCount = 0;
        } else {
            names = emitterName.split(",");
            this.emitterCount = names.length;
        }

        this.emittersEnabled = this.emitterCount > 0;
        if (this.emittersEnabled) {
            if (this.emitters == null) {
                this.emitters = new LevelObject[this.emitterCount];
            }

            if (this.emitterActions == null) {
                this.emitterActions = new int[this.emitterCount];
            }

            this.emitterInterval = MapProps.get(p, "ctpTime", 50);
            String emitterWith = MapProps.get(p, "ctpWith", "0");
            if (emitterWith.equals("all")) {
                this.emittersAll = true;
            } else {
                String[] parts = emitterWith.split(",");
                if (parts.length > 1) {
                    this.emitterTriggerIds = new int[parts.length];

                    for (int i = 0; i < parts.length; ++i) {
                        this.emitterTriggerIds[i] = Integer.parseInt(parts[i]);
                    }
                } else {
                    this.emitterTriggerIds = null;
                    this.emitterTriggerId = MapProps.get(p, "ctpWith", 0);
                }
            }

            String typeStr = MapProps.get(p, "ctpType", "0");
            String[] typeParts = typeStr.split(",");
            int singleType = typeParts.length > 0 ? Integer.parseInt(typeParts[0]) : 0;
            boolean isEmitterEnable = false;

            for (int i = 0; i < this.emitterCount; ++i) {
                LevelObject emitterParticle = areaParticles.get(names[i], null);
                if (emitterParticle != null) {
                    this.emitters[i] = emitterParticle;
                    int emitType;
                    if (i < typeParts.length) {
                        emitType = Integer.parseInt(typeParts[i]);
                    } else {
                        emitType = singleType;
                    }

                    // Types 0..6 become actions 1..7; any other value becomes 2.
                    this.emitterActions[i] = emitType >= 0 && emitType < 7 ? emitType + 1 : 2;
                    // 这些动作会生成粒子副本，需要共享粒子列表和速度参数
                    if (this.emitterActions[i] == 5 || this.emitterActions[i] == 6 || this.emitterActions[i] == 7) {
                        if (particles == null) {
                            particles = new Array<LevelObject>();
                        } else {
                            particles.clear();
                        }

                        if (this.emitterMinVelocity == null) {
                            this.emitterMinVelocity = new float[this.emitterCount];
                        }

                        if (this.emitterMaxScale == null) {
                            this.emitterMaxScale = new float[this.emitterCount];
                        }
                    }

                    isEmitterEnable = true;
                }
            }

            // ctpMinVelocity and ctpMaxScale are comma lists read per emitter, with the first
            // entry reused past the end. ctpMinVelocity 2 with 3 emitters gives 2 for all three.
            if (this.emitterMinVelocity != null && this.emitterMaxScale != null) {
                String minVelStr = MapProps.get(p, "ctpMinVelocity", "0");
                String[] minVelParts = minVelStr.split(",");
                float singleMinVel = minVelParts.length > 0 ? Float.parseFloat(minVelParts[0]) : 0.0F;
                String maxScaleStr = MapProps.get(p, "ctpMaxScale", "1");
                String[] maxScaleParts = maxScaleStr.split(",");
                float singleMaxScale = maxScaleParts.length > 0 ? Float.parseFloat(maxScaleParts[0]) : 1.0F;

                for (int i = 0; i < this.emitterCount; ++i) {
                    this.emitterMinVelocity[i] = i < minVelParts.length ? Float.parseFloat(minVelParts[i]) : singleMinVel;
                    this.emitterMaxScale[i] = i < maxScaleParts.length ? Float.parseFloat(maxScaleParts[i]) : singleMaxScale;
                }
            }

            if (!isEmitterEnable) {
                this.emitterCount = 0;
                this.emittersEnabled = false;
            }
        }

    }

    public final void activate() {
        Body b = this.body;
        // Always-simulated objects (static, containers, tile-only objects) are never switched on
        // or off here, so their null body is never touched. keepActive objects are woken instead
        // of reactivated. Their particles that were running restart when they are woken.
        if (!this.alwaysSimulate) {
            if (this.keepActive) {
                if (!b.isAwake()) {
                    b.setAwake(true);
                    // Only particles that particleDone recorded as running at the last deactivate
                    // are restarted.
                    if (this.particleList != null) {
                        for (int i = 0; i < this.particleList.size; i++) {
                            if (this.particleDone.get(i).booleanValue()) {
                                this.particleList.get(i).start();
                            }
                        }
                    }
                }
            } else if (!b.isActive()) {
                b.setActive(true);
                if (this.particleList != null) {
                    for (int i = 0; i < this.particleList.size; i++) {
                        if (this.particleDone.get(i).booleanValue()) {
                            this.particleList.get(i).start();
                        }
                    }
                }
            }
        }

        // The attached light is switched back on whenever activate runs, including for
        // always-simulated objects.
        if (this.light != null && !this.light.isActive()) {
            this.light.setActive(true);
        }

        // 附着在刚体上的粒子跟随刚体移动
        if (this.particleList != null && b != null) {
            for (int i = 0; i < this.particleList.size; i++) {
                LevelObject particle = this.particleList.get(i);
                if (particle.active) {
                    Vector2 worldPoint = b.getWorldPoint(this.relativePoints.get(i));
                    particle.setPosition(worldPoint.x, worldPoint.y);
                    if (this.particleFlips.get(i).booleanValue()) {
                        particle.setAngle(b.getAngle() * MathUtils.radiansToDegrees);
                    }
                }
            }
        }

        if (this.water != null) {
            activeWater.add(this.water);
        }
    }

    /**
     * Switches the body off, or only puts it to sleep for keepActive objects, but only on the
     * change of state. Before stopping each particle it records whether it was running, so
     * activate can restart just those.
     */
    public final void deactivate() {
        if (this.alwaysSimulate) {
            return;
        }
        Body b = this.body;
        if (this.keepActive) {
            if (b.isAwake()) {
                b.setAwake(false);
                if (this.light != null && this.light.isActive()) {
                    this.light.setActive(false);
                }
                if (this.particleList != null) {
                    for (int i = 0; i < this.particleList.size; i++) {
                        this.particleDone.set(i, this.particleList.get(i).active);
                        this.particleList.get(i).stop();
                    }
                }
            }
        } else if (b.isActive()) {
            b.setActive(false);
            if (this.light != null && this.light.isActive()) {
                this.light.setActive(false);
            }
            if (this.particleList != null) {
                for (int i = 0; i < this.particleList.size; i++) {
                    this.particleDone.set(i, this.particleList.get(i).active);
                    this.particleList.get(i).stop();
                }
            }
        }
    }

    /**
     * Builds a copy of the area particle named by the particle property, places it at r58p and
     * r59p times scale, and attaches it to the body. It returns null for a bodyless object, an
     * empty name or an unknown name. parWait, which defaults to true, holds the start; the
     * optional properties change the particle only when present.
     */
    public final LevelObject initParticle(TmxMapLoader.LockToken mapAssets, ObjectMap<String, LevelObject> areaParticles) {
        Body b = this.body;
        if (b == null) {
            return null;
        }
        MapProperties p = this.properties;
        String particleName = MapProps.get(p, "particle", "");
        if (particleName == null) {
            return null;
        }
        if (particleName.equals("")) {
            return null;
        }
        LevelObject source = areaParticles.get(particleName);
        if (source == null) {
            return null;
        }
        LevelObject particle = new LevelObject(source);
        Vector2 position = new Vector2(MapProps.get(p, "r58p", 0).intValue() * this.scale,
                MapProps.get(p, "r59p", 0).intValue() * this.scale);
        particle.setPosition(position.x, position.y);
        if (!MapProps.get(p, "parWait", true)) {
            particle.start();
        }
        if (!"".equals(MapProps.get(p, "parContinue", ""))) {
            particle.setContinuous(MapProps.get(p, "parContinue", true));
        }
        if (!"".equals(MapProps.get(p, "parAttached", ""))) {
            particle.setAttached(MapProps.get(p, "parAttached", true));
        }
        if (!"".equals(MapProps.get(p, "parAngleOffset", ""))) {
            particle.angleOffset = MapProps.get(p, "parAngleOffset", 0.0F);
            particle.setAngle(0.0F);
        }
        float parScale = MapProps.get(p, "parScale", 1.0F);
        if (parScale != 1.0F) {
            particle.scaleEffect(parScale);
        }
        // The anchor defaults to the body's local center because centerA defaults to true;
        // localAxisAX and localAxisAY then override either coordinate.
        boolean bodyAngle = MapProps.get(p, "bodyAngle", false);
        Vector2 localPoint = b.getLocalPoint(position);
        if (MapProps.get(p, "centerA", true)) {
            localPoint = b.getLocalCenter();
        }
        localPoint.x = MapProps.get(p, "localAxisAX", localPoint.x);
        localPoint.y = MapProps.get(p, "localAxisAY", localPoint.y);
        addParticle(particle, localPoint, bodyAngle);
        return particle;
    }

    /**
     * Widens the group's layer range and raises the group's own layer to the highest child layer.
     * For example, children on layers 1 and 3 give min 1, max 3, multiLayer true and drawLayer 3.
     */
    public final void addChild(MapObject2 obj) {
        this.minLayer = Math.min(obj.drawLayer, this.minLayer);
        this.maxLayer = Math.max(obj.drawLayer, this.maxLayer);
        this.multiLayer = this.minLayer != this.maxLayer;
        this.children.add(obj);
        obj.grouped = true;
        this.drawLayer = Math.max(this.drawLayer, this.maxLayer);
    }

    /**
     * Grows a group's culling box to cover a square of half-size hypot(maxX, maxY) around (minX,
     * minY), then re-centers on the union. With center (0, 0), radius 1 and arguments 5, 0, 3, 4
     * the margin is 5, the box runs from (-1, -5) to (10, 5), the new center is (4.5, 0) and the
     * radius is 5.5.
     */
    public final void expandBounds(float minX, float minY, float maxX, float maxY) {
        if (this.children == null) {
            return;
        }
        float objectWidth = (float) Math.hypot(maxX, maxY);
        float left = this.worldCenter.x - this.radius;
        float bottom = this.worldCenter.y - this.radius;
        float right = this.worldCenter.x + this.radius;
        float top = this.worldCenter.y + this.radius;
        float newLeft = minX - objectWidth;
        if (newLeft < left) {
            left = newLeft;
        }

        newLeft = minY - objectWidth;
        if (newLeft < bottom) {
            bottom = newLeft;
        }

        newLeft = minX + objectWidth;
        if (newLeft > right) {
            right = newLeft;
        }

        newLeft = minY + objectWidth;
        if (newLeft > top) {
            top = newLeft;
        }

        newLeft = (left + right) / 2.0F;
        float newBottom = (bottom + top) / 2.0F;
        // The new radius is half the larger of the two spans.
        this.radius = Math.max(right - left, top - bottom) / 2.0F;
        this.drawPosition.set(newLeft, newBottom);
        this.worldCenter.set(newLeft, newBottom);
    }

    /**
     * For groups only, this places the center at (minX, minY), sets the radius to hypot(maxX,
     * maxY) and sets the layer to minLayer clamped at 0; 3 and 4 give radius 5.
     */
    public final void updateBounds(float minX, float minY, float maxX, float maxY, int minLayer) {
        if (this.children == null) {
            return;
        }

        this.drawPosition.set(minX, minY);
        this.worldCenter.set(minX, minY);
        this.radius = (float) Math.hypot(maxX, maxY);
        this.drawLayer = Math.max(minLayer, 0);
    }

    public final void destroy() {
        // A destroyed or removed object is not destroyed again. The timers are set to
        // destroyTime, including for static coin objects whose timers were zeroed at construction.
        if (this.removed || this.destroyed) {
            return;
        }
        // destroyable is forced on so drawAll applies the fading alpha, even to objects destroyed
        // through a linked action.
        this.destroyable = true;
        this.destroyed = true;
        destroyedObjects.add(this);
        this.destroyTimerMax = this.destroyTimer = this.destroyTime;
    }
}
