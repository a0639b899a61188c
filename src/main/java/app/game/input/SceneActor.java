/*
 * Loads a skeleton description, either plain JSON or an encoded file decoded to the same JSON
 * layout, and builds a RenderQueue and an AnimationState from it. It also turns each region slot's
 * name into ViewState settings for buttons, text, particles and bars. The constructor parses
 * bones, IK constraints, slots, skins, events and animations in that order. It then parses the
 * slot settings strings, loads particle effects, numbers bar segments and ends with resetPose.
 * resize fits an OrthographicCamera to the window and places the skeleton against an Anchor, while
 * slotAt and isHit unproject screen points through that camera to test slot rectangles. As the
 * AnimationState listener, onEvent starts or stops particle effects, plays sounds and records a
 * time scale, and onComplete turns input off once a pause has been requested.
 */
package app.game.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import spine.Animation;
import spine.AnimationState;
import spine.BlendMode;
import spine.Bone;
import spine.BoneTransform;
import spine.Event;
import spine.IkConstraint;
import spine.RenderQueue;
import spine.SkeletonBuilder;
import spine.SkeletonData;
import spine.SkeletonLoader;
import spine.Skin2;
import spine.Slot;
import spine.SlotData;
import spine.SlotEvent;

import attachments.Attachment;
import attachments.RegionAttachment;
import attachments.TextureRegistry;

import app.ui.Localization;

import entity.LevelObject;
import entity.AssetDecoder;

import app.util.TimeFormat;

/**
 * Extends AnimationState.AnimationListener and registers itself on its own animationState in the
 * constructor, so onEvent and onComplete are driven by that state's playback.
 */
public final class SceneActor extends AnimationState.AnimationListener {
    /**
     * Fitted to the window by resize. In fixed-size mode its viewport is the design size with zoom
     * 1; otherwise setToOrtho(false) takes the current window size and zoom scales it.
     */
    public final OrthographicCamera camera;
    /**
     * Built from the parsed skeleton. Its x and y are the world position of the skeleton origin,
     * rewritten on every resize and added to bone world positions in hit tests.
     */
    public final RenderQueue skeleton;
    public final AnimationState animationState;
    /**
     * Parallel to anchors: the entry at each index is paired with the Anchor at the same index, so
     * both must keep 15 entries in the same order.
     */
    public static final String[] imageSuffixes = {
        "", "_Bg", "_C", "_L", "_R", "_CStage", "_RStage", "_B", "_T", "_TL", "_TR", "_TRStage", "_F", "_BL", "_BR"};
    public static float defaultScale = 0.8F;
    /**
     * Energy bar segment slots, filled lazily while slots are parsed and emptied again when the
     * constructor numbers the segments; null when the skeleton has no energybar slots.
     */
    public Array<Slot> engineBarSlots;
    /**
     * Distinct bar names with digits removed, such as enginebar from enginebar2; the segments of
     * each name are numbered separately.
     */
    public Array<String> engineBarNames;
    /**
     * Volume bar counterparts of engineBarSlots and engineBarNames, numbered by x instead of y.
     */
    public Array<Slot> musicBarSlots;
    public Array<String> musicBarNames;
    /**
     * Particle effects keyed by ViewState name. The map is created lazily, so it is null when no
     * particle slot loaded a file, and a later slot with the same name replaces the map entry.
     */
    public ObjectMap<String, LevelObject> particleEffects;
    public ArrayList queuedEvents;
    /**
     * When true, resize uses zoom 1 and a viewport of exactly designWidth by designHeight instead
     * of fitting to the window.
     */
    public boolean fixedSize = false;
    /**
     * Chooses which edge or corner of the viewport resize places the skeleton origin against.
     */
    public SceneActor.Anchor anchor = SceneActor.Anchor.BOTTOM_RIGHT;
    /**
     * With both fit flags set, resize picks the larger of the two zoom ratios; with neither, it
     * picks the smaller one.
     */
    public final boolean fitWidth;
    public final boolean fitHeight;
    /**
     * Design resolution the scene was laid out for; resize divides these by the window size to get
     * the zoom.
     */
    public float designWidth = 1334.0F;
    public float designHeight = 750.0F;
    /**
     * Defaults to silentSounds so onEvent always has a player; both constructors replace it with
     * their argument.
     */
    public SoundPlayer soundPlayer = silentSounds;
    public static final Anchor[] anchors;
    /**
     * Set by timescale events to any positive value and reset to 1 by resetPose.
     */
    public float timeScale;
    /**
     * Gate for slotAt: false makes every lookup return null. onComplete clears it once a pause is
     * requested, and resetPose restores it.
     */
    public boolean interactive;
    /**
     * While true, each animation completion reported to onComplete turns input off and stops
     * particles. A completion of type 10 or a call to resetPose clears it.
     */
    public boolean pauseRequested;
    public static final SoundPlayer silentSounds;
    /**
     * Scratch objects shared by slotAt and isHit. Each call overwrites them, so neither method is
     * reentrant and their contents are only valid until the next call.
     */
    public static final Vector3 tmpVector;
    public static final Polygon tmpPolygon;
    public static final float[] tmpVertices;

    static {
        // Anchor for each entry of imageSuffixes.
        Anchor[] suffixAnchors = new Anchor[15];
        Anchor center = Anchor.CENTER;
        suffixAnchors[0] = center;
        suffixAnchors[1] = center;
        suffixAnchors[2] = center;
        suffixAnchors[3] = Anchor.LEFT;
        Anchor right = suffixAnchors[4] = Anchor.RIGHT;
        suffixAnchors[5] = center;
        suffixAnchors[6] = right;
        suffixAnchors[7] = Anchor.BOTTOM;
        suffixAnchors[8] = Anchor.TOP;
        suffixAnchors[9] = Anchor.TOP_LEFT;
        suffixAnchors[11] = suffixAnchors[10] = Anchor.TOP_RIGHT;
        suffixAnchors[12] = center;
        suffixAnchors[13] = Anchor.BOTTOM_LEFT;
        suffixAnchors[14] = Anchor.BOTTOM_RIGHT;
        anchors = suffixAnchors;
        // Sound player that plays nothing.
        silentSounds = new SoundPlayer() {
            @Override
            public final String resolvePath(String path) {
                return path;
            }

            @Override
            public final long playSound(String path, float volume) {
                // onEvent discards the value returned by playSound, so -1 has no effect there.
                return -1L;
            }

            @Override
            public final int getChannel() {
                return 0;
            }

            @Override
            public final boolean isMuted(String path) {
                return true;
            }
        };
        tmpVector = new Vector3();
        tmpPolygon = new Polygon();
        tmpVertices = new float[8];
    }

    /**
     * Recomputes the camera zoom for a window of width by height pixels and places the skeleton
     * origin against the anchor. Non-positive sizes are ignored, so the divisions below never see
     * zero. Example: design 1334 by 750, window 1000 by 375, both fit flags set: zoom =
     * max(750/375, 1334/1000) = 2, so the visible world is 2000 by 750.
     */
    public final void resize(int width, int height) {
        if (width > 0 && height > 0) {
            OrthographicCamera camera = this.camera;
            if (camera != null) {
                if (this.fitWidth && this.fitHeight) {
                    // The larger ratio keeps all of the design area visible and leaves extra space
                    // on one axis.
                    camera.zoom = Math.max(this.designHeight / height, this.designWidth / width);
                } else if (this.fitWidth) {
                    // Design width exactly fills the window width; the visible height follows the
                    // window's aspect ratio.
                    camera.zoom = this.designWidth / width;
                } else if (this.fitHeight) {
                    camera.zoom = this.designHeight / height;
                } else {
                    // The smaller ratio fills the window on one axis and crops the design on the
                    // other. A 1000 by 375 window gives zoom 1.334 and a visible area of 1334 by
                    // about 500, so part of the 750 design height is cut off.
                    camera.zoom = Math.min(this.designHeight / height, this.designWidth / width);
                }
                // Fixed size overrides the zoom just computed.
                if (this.fixedSize) {
                    camera.zoom = 1.0F;
                    camera.setToOrtho(false, this.designWidth, this.designHeight);
                } else {
                    // setToOrtho centers the camera at half the zoomed viewport. World (0,0) is
                    // therefore the bottom-left corner of the view, and the origin formulas below
                    // measure from it.
                    camera.setToOrtho(false);
                }
            }
            RenderQueue skeleton = this.skeleton;
            if (skeleton != null) {
                // zw and zh are the visible world width and height.
                float zw = camera.viewportWidth * camera.zoom;
                float vx = this.anchor.offset.x;
                float zh = camera.viewportHeight * camera.zoom;
                float vy = this.anchor.offset.y;
                // Puts the origin half a design size in from the anchored edge, or in the middle
                // for an offset of 0. With the 2000 by 750 example and RIGHT (1, 0): x = 2*2000/2
                // - 1334/2 = 1333 and y = 750/2 = 375.
                skeleton.x = (1.0F + vx) * zw / 2.0F - this.designWidth * vx / 2.0F;
                skeleton.y = (1.0F + vy) * zh / 2.0F - this.designHeight * vy / 2.0F;
            }
        }
    }

    /**
     * Fixed-size variant with a centered anchor and no fit flags. fixedSize is assigned only after
     * the delegated constructor returns, so the resize that resetPose performs during construction
     * still uses the fitted zoom; the fixed viewport applies from the next resize or resetPose.
     */
    public SceneActor(SoundPlayer soundPlayer, TextureAtlas atlas, TextureRegistry registry, String path, float designWidth, float designHeight) {
        this(soundPlayer, atlas, registry, path, designWidth, designHeight, false, false, SceneActor.Anchor.CENTER);
        this.fixedSize = true;
    }

    /**
     * Loads the skeleton at path, which is read as an internal file. A .json path is parsed
     * directly; any other path is read as bytes, decoded with AssetDecoder and parsed as the same
     * JSON layout. The registry supplies attachments to the loader, and the atlas supplies
     * particle sprites. Unresolved references throw SerializationException, and a missing particle
     * image throws IllegalArgumentException.
     */
    public SceneActor(SoundPlayer soundPlayer, TextureAtlas atlas, TextureRegistry registry, String path, float designWidth, float designHeight, boolean fitWidth, boolean fitHeight, SceneActor.Anchor anchor) {
        new Polygon();
        new Color(0.64705884F, 0.6156863F, 0.76862746F, 1.0F);
        new Color(0.3529412F, 0.32156864F, 0.47843137F, 1.0F);
        new Color();
        this.fixedSize = false;
        this.timeScale = 1.0F;
        this.interactive = true;
        this.pauseRequested = false;
        this.soundPlayer = soundPlayer;
        this.anchor = anchor;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.fitWidth = fitWidth;
        this.fitHeight = fitHeight;
        this.camera = new OrthographicCamera();
        this.camera.setToOrtho(false);
        // Scale 1 keeps bone lengths and positions as written; only length, x and y are multiplied
        // by it, never rotation or bone scale.
        SkeletonLoader loader = new SkeletonLoader(registry);
        loader.scale = 1.0F;
        SkeletonBuilder skeletonData;
        // Both branches run the same section parser and differ only in where the JSON text comes
        // from.
        if (path.endsWith(".json")) {
            FileHandle file = Gdx.files.internal(path);
            if (file == null) {
                throw new IllegalArgumentException("file cannot be null.");
            }
            float scale = loader.scale;
            skeletonData = new SkeletonBuilder();
            skeletonData.name = file.nameWithoutExtension();
            // JsonReader builds a linked tree, and each section below walks its children through
            // next.
            JsonValue root = new JsonReader().parse(file);
            JsonValue skeletonInfo = root.get("skeleton");
            if (skeletonInfo != null) {
                skeletonInfo.getString("hash", null);
                skeletonInfo.getString("spine", null);
                skeletonInfo.getFloat("width", 0.0F);
                skeletonInfo.getFloat("height", 0.0F);
                skeletonInfo.getString("images", null);
            }
            // Sections are read in the order bones, IK, slots, skins, events, animations, because
            // each later section resolves names against the bones or slots already added to
            // skeletonData.
            JsonValue bones = root.getChild("bones");
            Array<Bone> bonesArray = skeletonData.bones;
            while (bones != null) {
                // A parent name that findBone cannot resolve throws; a bone without a parent key
                // gets a null parent.
                String parentName = bones.getString("parent", null);
                Bone parent = null;
                if (parentName != null) {
                    parent = skeletonData.findBone(parentName);
                    if (parent == null) {
                        throw new SerializationException("Parent bone not found: ".concat(parentName));
                    }
                }
                // The name key is required, because getString without a default throws when it is
                // absent.
                Bone data = new Bone(bones.getString("name"), parent);
                data.length = bones.getFloat("length", 0.0F) * scale;
                data.x = bones.getFloat("x", 0.0F) * scale;
                data.y = bones.getFloat("y", 0.0F) * scale;
                data.rotation = bones.getFloat("rotation", 0.0F);
                // Missing keys fall back to identity values: scale 1, no flip, and inheritance of
                // scale and rotation on.
                data.scaleX = bones.getFloat("scaleX", 1.0F);
                data.scaleY = bones.getFloat("scaleY", 1.0F);
                data.flipX = bones.getBoolean("flipX", false);
                data.flipY = bones.getBoolean("flipY", false);
                data.inheritScale = bones.getBoolean("inheritScale", true);
                data.inheritRotation = bones.getBoolean("inheritRotation", true);
                // Color.valueOf reads a hex string such as ff0000ff; with no color key the bone
                // keeps its default color.
                String colorString = bones.getString("color", null);
                if (colorString != null) {
                    Color color = Color.valueOf(colorString);
                    data.color.set(color);
                }
                bonesArray.add(data);
                bones = bones.next;
            }
            JsonValue ikMap = root.getChild("ik");
            Array<IkConstraint> ikConstraints = skeletonData.ikConstraints;
            while (ikMap != null) {
                IkConstraint ik = new IkConstraint(ikMap.getString("name"));
                JsonValue ikBone = ikMap.getChild("bones");
                // The bones list holds plain name strings, and each must resolve to a bone or the
                // load fails.
                while (ikBone != null) {
                    String entryData = ikBone.asString();
                    Bone bone = skeletonData.findBone(entryData);
                    if (bone == null) {
                        throw new SerializationException("IK bone not found: ".concat(entryData));
                    }
                    ik.bones.add(bone);
                    ikBone = ikBone.next;
                }
                String targetName = ikMap.getString("target");
                Bone targetBone = skeletonData.findBone(targetName);
                if (targetBone == null) {
                    throw new SerializationException("Target bone not found: ".concat(targetName));
                }
                ik.target = targetBone;
                // bendPositive true maps to 1 and false to -1; mix defaults to 1.
                ik.bendDirection = ikMap.getBoolean("bendPositive", true) ? 1 : -1;
                ik.mix = ikMap.getFloat("mix", 1.0F);
                ikConstraints.add(ik);
                ikMap = ikMap.next;
            }
            JsonValue slotMap = root.getChild("slots");
            Array<SlotData> slotsArray = skeletonData.slots;
            while (slotMap != null) {
                // Like the bone name, name and bone are required keys here.
                String slotName = slotMap.getString("name");
                String boneName = slotMap.getString("bone");
                Bone bone = skeletonData.findBone(boneName);
                if (bone == null) {
                    throw new SerializationException("Slot bone not found: ".concat(boneName));
                }
                SlotData slot = new SlotData(slotName, bone);
                String colorName = slotMap.getString("color", null);
                if (colorName != null) {
                    Color color = Color.valueOf(colorName);
                    slot.color.set(color);
                }
                // Defaults: no attachment name and blend "normal".
                slot.attachmentName = slotMap.getString("attachment", null);
                slot.blendMode = BlendMode.valueOf(slotMap.getString("blend", "normal"));
                slotsArray.add(slot);
                slotMap = slotMap.next;
            }
            JsonValue skinsJson = root.getChild("skins");
            Array<Skin2> skinsArray = skeletonData.skins;
            while (skinsJson != null) {
                Skin2 skin = new Skin2(skinsJson.name);
                // Skins nest the slot name, then the attachment name, then the attachment's JSON.
                // readAttachment may return null, and those entries are skipped.
                for (JsonValue slotEntry = skinsJson.child; slotEntry != null; slotEntry = slotEntry.next) {
                    String slotName = slotEntry.name;
                    // findSlotIndex returns -1 for an unknown slot, which aborts the load.
                    int skinEntryName = skeletonData.findSlotIndex(slotName);
                    if (skinEntryName == -1) {
                        throw new SerializationException("Slot not found: " + slotName);
                    }
                    for (JsonValue attachmentEntry = slotEntry.child; attachmentEntry != null; attachmentEntry = attachmentEntry.next) {
                        String entryName = attachmentEntry.name;
                        Attachment attachment = loader.readAttachment(entryName, attachmentEntry);
                        if (attachment != null) {
                            skin.addAttachment(skinEntryName, attachmentEntry.name, attachment);
                        }
                    }
                }
                skinsArray.add(skin);
                // A skin named default becomes the default skin; if several share that name, the
                // last one wins.
                if (skin.name.equals("default")) {
                    skeletonData.defaultSkin = skin;
                }
                skinsJson = skinsJson.next;
            }
            JsonValue eventMap = root.getChild("events");
            Array<Event> eventsArray = skeletonData.events;
            while (eventMap != null) {
                String eventName = eventMap.name;
                Event event = new Event(eventName);
                // Event defaults: int 0, float 0, string null.
                event.intValue = eventMap.getInt("int", 0);
                event.floatValue = eventMap.getFloat("float", 0.0F);
                event.stringValue = eventMap.getString("string", null);
                eventsArray.add(event);
                eventMap = eventMap.next;
            }
            JsonValue animationMap = root.getChild("animations");
            while (animationMap != null) {
                // Each animation is read after all bones, slots, skins and events exist, so its
                // timelines can refer to any of them.
                loader.readAnimation(animationMap.name, animationMap, skeletonData);
                animationMap = animationMap.next;
            }
            // shrink trims each array's capacity to its size once loading is done.
            bonesArray.shrink();
            slotsArray.shrink();
            skinsArray.shrink();
            eventsArray.shrink();
            skeletonData.animations.shrink();
            ikConstraints.shrink();
        } else {
            // Non-JSON skeleton files are stored encoded.
            String skeletonName = Gdx.files.internal(path).nameWithoutExtension();
            byte[] bytes = Gdx.files.internal(path).readBytes();
            byte[] decoded = bytes.clone();
            AssetDecoder.decode(bytes, decoded, AssetDecoder.key.getBytes());
            // new String uses the platform default charset to turn the decoded bytes into JSON
            // text.
            String json = new String(decoded);
            float scale = loader.scale;
            skeletonData = new SkeletonBuilder();
            skeletonData.name = skeletonName;
            // From here on, parsing matches the .json branch step for step, so a change to one
            // section has to be made in both branches.
            JsonValue root = new JsonReader().parse(json);
            JsonValue skeletonInfo = root.get("skeleton");
            if (skeletonInfo != null) {
                skeletonInfo.getString("hash", null);
                skeletonInfo.getString("spine", null);
                skeletonInfo.getFloat("width", 0.0F);
                skeletonInfo.getFloat("height", 0.0F);
                skeletonInfo.getString("images", null);
            }
            JsonValue bones = root.getChild("bones");
            Array<Bone> bonesArray = skeletonData.bones;
            while (bones != null) {
                String parentName = bones.getString("parent", null);
                Bone parent = null;
                if (parentName != null) {
                    parent = skeletonData.findBone(parentName);
                    if (parent == null) {
                        throw new SerializationException("Parent bone not found: ".concat(parentName));
                    }
                }
                Bone data = new Bone(bones.getString("name"), parent);
                data.length = bones.getFloat("length", 0.0F) * scale;
                data.x = bones.getFloat("x", 0.0F) * scale;
                data.y = bones.getFloat("y", 0.0F) * scale;
                data.rotation = bones.getFloat("rotation", 0.0F);
                data.scaleX = bones.getFloat("scaleX", 1.0F);
                data.scaleY = bones.getFloat("scaleY", 1.0F);
                data.flipX = bones.getBoolean("flipX", false);
                data.flipY = bones.getBoolean("flipY", false);
                data.inheritScale = bones.getBoolean("inheritScale", true);
                data.inheritRotation = bones.getBoolean("inheritRotation", true);
                String colorString = bones.getString("color", null);
                if (colorString != null) {
                    Color color = Color.valueOf(colorString);
                    data.color.set(color);
                }
                bonesArray.add(data);
                bones = bones.next;
            }
            JsonValue ikMap = root.getChild("ik");
            Array<IkConstraint> ikConstraints = skeletonData.ikConstraints;
            while (ikMap != null) {
                IkConstraint ik = new IkConstraint(ikMap.getString("name"));
                JsonValue ikBone = ikMap.getChild("bones");
                while (ikBone != null) {
                    String entryData = ikBone.asString();
                    Bone bone = skeletonData.findBone(entryData);
                    if (bone == null) {
                        throw new SerializationException("IK bone not found: ".concat(entryData));
                    }
                    ik.bones.add(bone);
                    ikBone = ikBone.next;
                }
                String targetName = ikMap.getString("target");
                Bone targetBone = skeletonData.findBone(targetName);
                if (targetBone == null) {
                    throw new SerializationException("Target bone not found: ".concat(targetName));
                }
                ik.target = targetBone;
                ik.bendDirection = ikMap.getBoolean("bendPositive", true) ? 1 : -1;
                ik.mix = ikMap.getFloat("mix", 1.0F);
                ikConstraints.add(ik);
                ikMap = ikMap.next;
            }
            JsonValue slotMap = root.getChild("slots");
            Array<SlotData> slotsArray = skeletonData.slots;
            while (slotMap != null) {
                String slotName = slotMap.getString("name");
                String boneName = slotMap.getString("bone");
                Bone bone = skeletonData.findBone(boneName);
                if (bone == null) {
                    throw new SerializationException("Slot bone not found: ".concat(boneName));
                }
                SlotData slot = new SlotData(slotName, bone);
                String colorName = slotMap.getString("color", null);
                if (colorName != null) {
                    Color color = Color.valueOf(colorName);
                    slot.color.set(color);
                }
                slot.attachmentName = slotMap.getString("attachment", null);
                slot.blendMode = BlendMode.valueOf(slotMap.getString("blend", "normal"));
                slotsArray.add(slot);
                slotMap = slotMap.next;
            }
            JsonValue skinsJson = root.getChild("skins");
            Array<Skin2> skinsArray = skeletonData.skins;
            while (skinsJson != null) {
                Skin2 skin = new Skin2(skinsJson.name);
                for (JsonValue slotEntry = skinsJson.child; slotEntry != null; slotEntry = slotEntry.next) {
                    String slotName = slotEntry.name;
                    int skinEntryName = skeletonData.findSlotIndex(slotName);
                    if (skinEntryName == -1) {
                        throw new SerializationException("Slot not found: " + slotName);
                    }
                    for (JsonValue attachmentEntry = slotEntry.child; attachmentEntry != null; attachmentEntry = attachmentEntry.next) {
                        String entryName = attachmentEntry.name;
                        Attachment attachment = loader.readAttachment(entryName, attachmentEntry);
                        if (attachment != null) {
                            skin.addAttachment(skinEntryName, attachmentEntry.name, attachment);
                        }
                    }
                }
                skinsArray.add(skin);
                if (skin.name.equals("default")) {
                    skeletonData.defaultSkin = skin;
                }
                skinsJson = skinsJson.next;
            }
            JsonValue eventMap = root.getChild("events");
            Array<Event> eventsArray = skeletonData.events;
            while (eventMap != null) {
                String eventName = eventMap.name;
                Event event = new Event(eventName);
                event.intValue = eventMap.getInt("int", 0);
                event.floatValue = eventMap.getFloat("float", 0.0F);
                event.stringValue = eventMap.getString("string", null);
                eventsArray.add(event);
                eventMap = eventMap.next;
            }
            JsonValue animationMap = root.getChild("animations");
            while (animationMap != null) {
                loader.readAnimation(animationMap.name, animationMap, skeletonData);
                animationMap = animationMap.next;
            }
            bonesArray.shrink();
            slotsArray.shrink();
            skinsArray.shrink();
            eventsArray.shrink();
            skeletonData.animations.shrink();
            ikConstraints.shrink();
        }
        // Starts the skeleton at the middle of the current viewport; resetPose at the end of the
        // constructor places it again through resize.
        this.skeleton = new RenderQueue(skeletonData);
        this.skeleton.x = this.camera.zoom * this.camera.viewportWidth / 2.0F;
        this.skeleton.y = this.camera.zoom * this.camera.viewportHeight / 2.0F;
        // The AnimationState gets a SkeletonData wrapper around the same builder, and resetPose
        // searches that wrapper for the intro and main animations.
        SkeletonData data = new SkeletonData(skeletonData);
        this.animationState = new AnimationState(data);
        this.animationState.timeScale = 1.0F;
        // Registering this object routes animation events and completions to onEvent and
        // onComplete.
        this.animationState.listeners.add(this);
        // Only slots whose current attachment is a RegionAttachment are given a ViewState here.
        Iterator<Slot> it = this.skeleton.slots.iterator();
        do {
            if (!it.hasNext()) break;
            Slot slot = it.next();
            Attachment slotAttachment = slot.attachment;
            if (slotAttachment instanceof RegionAttachment) {
                RegionAttachment attachment = (RegionAttachment) slotAttachment;
                // The settings string is the slot's data name, or the attachment name when that is
                // null; a slot with neither is skipped.
                String from = slot.data.name;
                ViewState viewState = null;
                if (from == null) {
                    from = attachment.name;
                }
                if (from == null) {
                    continue;
                }
                // Slot settings: type,name,content,align,int,float
                // Example: "button,play,PLAY,C" gives type 2, name "play", content the translation
                // of "PLAY" and align 3. Fields past the sixth are ignored; an unknown type word
                // leaves type unchanged.
                String[] fields = from.split(",");
                if (fields != null) {
                    viewState = new ViewState();
                    for (int i = 0; i < fields.length; ++i) {
                        String field = fields[i];
                        switch (i) {
                            case 0:
                                if ("button".equalsIgnoreCase(field)) {
                                    viewState.type = 2;
                                } else if ("text".equalsIgnoreCase(field)) {
                                    viewState.type = 3;
                                } else if ("particle".equalsIgnoreCase(field)) {
                                    viewState.type = 4;
                                } else if ("energybar".equalsIgnoreCase(field)) {
                                    viewState.type = 5;
                                } else if ("wheel".equalsIgnoreCase(field)) {
                                    viewState.type = 6;
                                } else if ("checkbutton".equalsIgnoreCase(field)) {
                                    viewState.type = 7;
                                } else if ("volbar".equalsIgnoreCase(field)) {
                                    viewState.type = 8;
                                } else if ("dynamic".equalsIgnoreCase(field)) {
                                    viewState.type = 9;
                                }
                                break;
                            case 1:
                                viewState.name = field;
                                break;
                            case 2:
                                // The third field is a localization key. content holds its
                                // translation, which for particle slots is also the effect file
                                // name.
                                viewState.content = Localization.getInstance().translate(field);
                                break;
                            case 3:
                                // For particle slots, align L (1) also means the effect starts
                                // right away.
                                if ("L".equalsIgnoreCase(field)) {
                                    viewState.align = 1;
                                } else if ("R".equalsIgnoreCase(field)) {
                                    viewState.align = 2;
                                } else if ("T".equalsIgnoreCase(field)) {
                                    viewState.align = 4;
                                } else if ("B".equalsIgnoreCase(field)) {
                                    viewState.align = 5;
                                } else if ("BL".equalsIgnoreCase(field)) {
                                    viewState.align = 8;
                                } else if ("TL".equalsIgnoreCase(field)) {
                                    viewState.align = 6;
                                } else if ("TR".equalsIgnoreCase(field)) {
                                    viewState.align = 7;
                                } else if ("BR".equalsIgnoreCase(field)) {
                                    viewState.align = 9;
                                } else {
                                    viewState.align = 3;
                                }
                                // continue here moves on to the next field, just as break does in
                                // the other cases.
                                continue;
                            case 4:
                                try {
                                    if (field != null) {
                                        viewState.intValue = Integer.parseInt(field);
                                    }
                                } catch (Exception e) {
                                    // A malformed number keeps the default.
                                }
                                break;
                            case 5:
                                if (field != null) {
                                    try {
                                        viewState.value = Float.parseFloat(field);
                                    } catch (Exception e) {
                                        // A malformed number keeps the default.
                                    }
                                }
                                break;
                        }
                    }
                    // A string without commas names the slot as a whole, so "logo" gives name
                    // "logo" and leaves the other settings at their defaults.
                    if (fields.length <= 1) {
                        viewState.name = from;
                    }
                }
                // Each ViewState keeps references to this actor's camera and skeleton, the same
                // objects that isHit takes as arguments.
                viewState.camera = this.camera;
                viewState.skeleton = this.skeleton;
                slot.viewState = viewState;
                if (viewState.type == 5 && slot.attachment instanceof RegionAttachment) {
                    String category = viewState.name;
                    if (category != null) {
                        // Stripping digits groups numbered segments: enginebar1, enginebar2 and
                        // enginebar3 all become enginebar and form one bar.
                        viewState.name = category.replaceAll("[0-9]", "");
                        if (this.engineBarSlots == null) {
                            this.engineBarSlots = new Array<>();
                        }
                        if (this.engineBarNames == null) {
                            this.engineBarNames = new Array<>();
                        }
                        this.engineBarSlots.add(slot);
                        // contains with identity false compares with equals, so each bar name is
                        // listed once.
                        if (!this.engineBarNames.contains(viewState.name, false)) {
                            this.engineBarNames.add(viewState.name);
                        }
                    }
                } else if (viewState.type == 8 && slot.attachment instanceof RegionAttachment) {
                    String category = viewState.name;
                    if (category != null) {
                        viewState.name = category.replaceAll("[0-9]", "");
                        if (this.musicBarSlots == null) {
                            this.musicBarSlots = new Array<>();
                        }
                        if (this.musicBarNames == null) {
                            this.musicBarNames = new Array<>();
                        }
                        this.musicBarSlots.add(slot);
                        if (!this.musicBarNames.contains(viewState.name, false)) {
                            this.musicBarNames.add(viewState.name);
                        }
                    }
                }
                // A particle slot loads the effect file named by content from data/particles, but
                // only when TimeFormat.isAvailable accepts that path; otherwise the slot has no
                // effect.
                if (viewState.type == 4) {
                    LevelObject entity = new LevelObject();
                    String entityPath = viewState.content;
                    String fileHandle = "data/particles/" + entityPath;
                    if (TimeFormat.isAvailable(fileHandle)) {
                        entity.load(Gdx.files.internal(fileHandle));
                        Array<ParticleEmitter> emitters = entity.emitters;
                        int j = 0;
                        int k = emitters.size;
                        while (j < k) {
                            ParticleEmitter particleEmitter = emitters.get(j);
                            if (particleEmitter.getImagePaths().size != 0) {
                                Array<Sprite> current = new Array<>();
                                Iterator<String> names = particleEmitter.getImagePaths().iterator();
                                while (names.hasNext()) {
                                    String imagePath = names.next();
                                    // Each emitter image path is cut down to its file name without
                                    // directory or extension to find the atlas region;
                                    // images\spark.png becomes spark.
                                    String imageName = new File(imagePath.replace('\\', '/')).getName();
                                    int dot = imageName.lastIndexOf('.');
                                    if (dot != -1) {
                                        imageName = imageName.substring(0, dot);
                                    }
                                    Sprite sprite = atlas.createSprite(imageName);
                                    // A missing atlas region aborts construction rather than
                                    // leaving an emitter without sprites.
                                    if (sprite == null) {
                                        throw new IllegalArgumentException("SpriteSheet missing image: " + imageName);
                                    }
                                    current.add(sprite);
                                }
                                particleEmitter.setSprites(current);
                            }
                            ++j;
                        }
                        // The sixth settings field is used as the effect scale, and speed starts
                        // at 1.
                        entity.scaleEffect(viewState.value);
                        entity.speed = 1.0F;
                        // Align L marks an effect that runs from the start; resetPose applies the
                        // same rule.
                        if (viewState.align == 1) {
                            entity.start();
                        }
                        if (particleEffects == null) {
                            particleEffects = new ObjectMap<>();
                        }
                        viewState.particleEffect = entity;
                        // Keyed by name so that onEvent can find the effect from an event's string
                        // value.
                        particleEffects.put(viewState.name, entity);
                    }
                }
            }
        } while (true);
        // Number the bar segments of each bar from bottom to top.
        if (this.engineBarSlots != null && this.engineBarNames != null) {
            for (int i = 0; i < this.engineBarNames.size; ++i) {
                String barName = this.engineBarNames.get(i);
                // barIndex for each bar name: enginebar 0, handlebar 1, springbar 2, tirebar 3,
                // and -1 for any other name.
                int handleIndex = -1;
                if (barName.equals("enginebar")) {
                    handleIndex = 0;
                } else if (barName.equals("handlebar")) {
                    handleIndex = 1;
                } else if (barName.equals("springbar")) {
                    handleIndex = 2;
                } else if (barName.equals("tirebar")) {
                    handleIndex = 3;
                }
                int soundIndex = 0;
                // Each pass finds the lowest remaining segment of this bar, removes it and gives
                // it the next number. Segments at world y 10, 30 and 20 get values 0, 2 and 1. The
                // loop ends when no segment with this name is left.
                while (this.engineBarSlots.size > 0) {
                    float minDistance = Float.MAX_VALUE;
                    Slot minSlot = null;
                    int j = 0;
                    while (j < this.engineBarSlots.size) {
                        Slot barSlot = this.engineBarSlots.get(j);
                        if (barName.equals(barSlot.viewState.name)) {
                            // The height is the bone's world y plus the attachment's y offset
                            // scaled by the bone's world y scale. With the strict comparison, a
                            // tie keeps the segment found first.
                            float distance = barSlot.bone.worldY + ((RegionAttachment) barSlot.attachment).y * barSlot.bone.worldScaleY;
                            if (minDistance > distance) {
                                minSlot = barSlot;
                                minDistance = distance;
                            }
                        }
                        ++j;
                    }
                    if (minSlot == null) {
                        break;
                    }
                    // Removal shrinks engineBarSlots. Since every slot's name is in
                    // engineBarNames, the list is empty once all names are processed.
                    this.engineBarSlots.removeValue(minSlot, false);
                    ViewState vs = minSlot.viewState;
                    // value holds the segment's position within its bar.
                    vs.value = soundIndex++;
                    vs.barIndex = handleIndex;
                }
            }
        }
        // Number the volume bar segments of each bar from left to right.
        if (this.musicBarSlots != null && this.musicBarNames != null) {
            for (int i = 0; i < this.musicBarNames.size; ++i) {
                String barName = this.musicBarNames.get(i);
                // musicbar gets 4, soundbar 5 and any other name -1, continuing the numbers used
                // for the engine bars.
                int handleIndex = -1;
                if (barName.equals("musicbar")) {
                    handleIndex = 4;
                } else if (barName.equals("soundbar")) {
                    handleIndex = 5;
                }
                int soundIndex = 0;
                while (this.musicBarSlots.size > 0) {
                    float minDistance = Float.MAX_VALUE;
                    Slot minSlot = null;
                    int j = 0;
                    while (j < this.musicBarSlots.size) {
                        Slot barSlot = this.musicBarSlots.get(j);
                        if (barName.equals(barSlot.viewState.name)) {
                            // Horizontal position is the bone world x plus the scaled attachment x
                            // offset, so the leftmost segment gets 0.
                            float distance = barSlot.bone.worldX + ((RegionAttachment) barSlot.attachment).x * barSlot.bone.worldScaleX;
                            if (minDistance > distance) {
                                minSlot = barSlot;
                                minDistance = distance;
                            }
                        }
                        ++j;
                    }
                    if (minSlot == null) {
                        break;
                    }
                    this.musicBarSlots.removeValue(minSlot, false);
                    ViewState vs = minSlot.viewState;
                    vs.value = soundIndex++;
                    vs.barIndex = handleIndex;
                }
            }
        }
        // resetPose starts the intro or main animation, fits the camera to the window and puts
        // particle effects in their start state.
        resetPose();
    }

    /**
     * Handles three event names: particle, sound and timescale. Any other event name is ignored.
     */
    @Override
    public final void onEvent(SlotEvent event) {
        String eventName = event.data.name;
        String value = event.stringValue;
        // For particle events, the string value names the effect in particleEffects. Example:
        // float 2 with int 1 sets speed 2 and starts the effect; int -1 stops it; int 0 changes
        // only the speed.
        if ("particle".equals(eventName)) {
            ObjectMap<String, LevelObject> pe = this.particleEffects;
            if (pe != null && value != null) {
                LevelObject particleEffect = pe.get(value);
                if (particleEffect != null) {
                    float speed = event.floatValue;
                    // Zero or negative speeds keep the current speed.
                    if (speed > 0.0F) {
                        particleEffect.speed = speed;
                    }
                    int i = event.intValue;
                    if (i > 0) {
                        particleEffect.start();
                    } else if (i < 0) {
                        particleEffect.stop();
                    }
                    return;
                }
                // An unknown effect name is ignored. When the map or the string is null, the
                // checks below see a particle event and do nothing.
                return;
            }
        }
        if ("sound".equals(eventName) && this.soundPlayer != null) {
            float volume = event.floatValue;
            // Volume is clamped to 0..1, so 1.5 plays at 1 and -0.2 at 0. The string value is the
            // sound path passed to the player.
            float toFraction = MathUtils.clamp(volume, 0.0F, 1.0F);
            this.soundPlayer.playSound(value, toFraction);
            return;
        }
        if ("timescale".equals(eventName)) {
            float time = event.floatValue;
            // Only positive values are stored, and only in this object's timeScale field, not in
            // animationState.timeScale.
            if (time > 0.0F) {
                this.timeScale = time;
            }
        }
    }

    /**
     * Tests whether screen point x, y lies on the slot's region attachment. The point is
     * unprojected into world space through camera. The attachment rectangle is built around its
     * own origin, moved and rotated by the attachment offset, then placed by the bone's world
     * position, rotation and scale plus the skeleton offset. Returns false for a null camera or
     * skeleton and for attachments that are not regions; slot itself must not be null.
     */
    public static boolean isHit(Slot slot, OrthographicCamera camera, RenderQueue skeleton, int x, int y) {
        if (camera == null) {
            return false;
        }
        if (skeleton == null) {
            return false;
        }
        Vector3 vector = tmpVector;
        // Screen coordinates have y pointing down; unproject converts them to world units at the
        // current zoom.
        vector.set(x, y, 0.0F);
        camera.unproject(vector);
        Attachment slotAttachment = slot.attachment;
        if (!(slotAttachment instanceof RegionAttachment)) {
            return false;
        }
        RegionAttachment attachment = (RegionAttachment) slotAttachment;
        BoneTransform bone = slot.bone;
        float boneX = skeleton.x + bone.worldX;
        float boneY = skeleton.y + bone.worldY;
        // The rectangle is width*scaleX by height*scaleY, centered on the attachment origin; a 100
        // by 40 region at scale 1 spans -50..50 by -20..20.
        float minX = -(attachment.width / 2.0F * attachment.scaleX);
        float minY = -(attachment.height / 2.0F * attachment.scaleY);
        float maxX = attachment.width / 2.0F * attachment.scaleX;
        float maxY = attachment.height / 2.0F * attachment.scaleY;
        float[] vertices = tmpVertices;
        vertices[0] = minX;
        vertices[1] = minY;
        vertices[2] = minX;
        vertices[3] = maxY;
        vertices[4] = maxX;
        vertices[5] = maxY;
        vertices[6] = maxX;
        vertices[7] = minY;
        Polygon polygon = tmpPolygon;
        polygon.setVertices(vertices);
        // Resets the shared polygon's transform, because a previous call leaves its bone transform
        // applied.
        polygon.setScale(1.0F, 1.0F);
        polygon.setPosition(0.0F, 0.0F);
        polygon.setRotation(0.0F);
        // The attachment transform is baked into the vertices because the polygon holds only one
        // transform, and the bone transform is applied second.
        if ((attachment.rotation != 0.0F) || (attachment.x != 0.0F) || (attachment.y != 0.0F)) {
            polygon.setPosition(attachment.x, attachment.y);
            polygon.setRotation(attachment.rotation);
            float[] transformed = polygon.getTransformedVertices();
            for (int i = 0; i < vertices.length; ++i) {
                vertices[i] = transformed[i];
            }
            polygon.setVertices(vertices);
        }
        // Polygon applies scale, then rotation, then translation, which matches placing a
        // bone-local shape into world space.
        polygon.setPosition(boneX, boneY);
        polygon.setRotation(bone.worldRotation);
        polygon.setScale(bone.worldScaleX, bone.worldScaleY);
        if (polygon.contains(vector.x, vector.y)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first slot, in skeleton.slots order, whose button or checkbutton rectangle
     * contains the screen point, using the same geometry as isHit. Returns null when interactive
     * is false or nothing is hit.
     */
    public final Slot slotAt(int x, int y) {
        if (!this.interactive) {
            return null;
        }
        Vector3 vector = tmpVector;
        vector.set(x, y, 0.0F);
        this.camera.unproject(vector);
        RenderQueue skeleton = this.skeleton;
        Iterator<Slot> it = skeleton.slots.iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            Attachment slotAttachment = slot.attachment;
            if (!(slotAttachment instanceof RegionAttachment)) {
                continue;
            }
            RegionAttachment attachment = (RegionAttachment) slotAttachment;
            ViewState viewState = slot.viewState;
            // Only types 2 and 7 respond, so text, bar and particle slots are never returned.
            if ((viewState != null) && ((viewState.type == 2) || (viewState.type == 7))) {
                BoneTransform bone = slot.bone;
                float boneX = skeleton.x + bone.worldX;
                float boneY = skeleton.y + bone.worldY;
                float minX = -(attachment.width / 2.0F * attachment.scaleX);
                float minY = -(attachment.height / 2.0F * attachment.scaleY);
                float maxX = attachment.width / 2.0F * attachment.scaleX;
                float maxY = attachment.height / 2.0F * attachment.scaleY;
                // Rectangles with zero width or height are skipped before any polygon work.
                if ((minX != 0.0F) && (minY != 0.0F)) {
                    float[] vertices = tmpVertices;
                    vertices[0] = minX;
                    vertices[1] = minY;
                    vertices[2] = minX;
                    vertices[3] = maxY;
                    vertices[4] = maxX;
                    vertices[5] = maxY;
                    vertices[6] = maxX;
                    vertices[7] = minY;
                    Polygon polygon = tmpPolygon;
                    polygon.setVertices(vertices);
                    polygon.setScale(1.0F, 1.0F);
                    polygon.setPosition(0.0F, 0.0F);
                    polygon.setRotation(0.0F);
                    if ((attachment.rotation != 0.0F) || (attachment.x != 0.0F) || (attachment.y != 0.0F)) {
                        polygon.setPosition(attachment.x, attachment.y);
                        polygon.setRotation(attachment.rotation);
                        float[] transformed = polygon.getTransformedVertices();
                        for (int i = 0; i < vertices.length; ++i) {
                            vertices[i] = transformed[i];
                        }
                        polygon.setVertices(vertices);
                    }
                    polygon.setPosition(boneX, boneY);
                    polygon.setRotation(bone.worldRotation);
                    polygon.setScale(bone.worldScaleX, bone.worldScaleY);
                    if (polygon.contains(vector.x, vector.y)) {
                        return slot;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the scene to its start state: time scale 1, camera fitted to the current window,
     * input on, pause request cleared and animations restarted. It also unselects and recolors
     * slots, restarts or stops particle effects, then updates the skeleton. The constructor calls
     * it last, and calling it again replays the scene.
     */
    public final void resetPose() {
        this.timeScale = 1.0F;
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.interactive = true;
        this.pauseRequested = false;
        AnimationState state = this.animationState;
        // Tracks are cleared first, so the queued animations start from nothing.
        state.clearTracks();
        SkeletonData stateData = state.data;
        // With an inanimation, it plays on track 0 and animation is queued after it to loop.
        // Without one, animation is queued once without looping, and with neither, no animation
        // runs.
        Animation intro = stateData.skeletonData.findAnimation("inanimation");
        SkeletonBuilder skeletonData = stateData.skeletonData;
        if (intro != null) {
            state.setAnimation(0, intro);
            if (skeletonData.findAnimation("animation") != null) {
                Animation main = stateData.skeletonData.findAnimation("animation");
                if (main == null) {
                    throw new IllegalArgumentException("Animation not found: ".concat("animation"));
                }
                state.addAnimation(main, true);
            }
        } else if (skeletonData.findAnimation("animation") != null) {
            Animation main = stateData.skeletonData.findAnimation("animation");
            if (main == null) {
                throw new IllegalArgumentException("Animation not found: ".concat("animation"));
            }
            state.addAnimation(main, false);
        }
        RenderQueue skeleton = this.skeleton;
        Iterator<Slot> it = skeleton.slots.iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            ViewState viewState = slot.viewState;
            if (viewState == null) {
                continue;
            }
            slot.selected = false;
            slot.pressed = false;
            // The color goes back to the slot data's color.
            slot.color().set(slot.data.color);
            if (viewState.type != 4) {
                continue;
            }
            // The slot's own effect is preferred, and the map lookup by name is the fallback.
            LevelObject particleEffect = viewState.particleEffect;
            if (particleEffect == null) {
                ObjectMap<String, LevelObject> effects = this.particleEffects;
                if (effects == null) {
                    continue;
                }
                particleEffect = effects.get(viewState.name);
            }
            if (particleEffect != null) {
                // Speed and factor go back to 1, undoing changes made by particle events.
                particleEffect.speed = 1.0F;
                particleEffect.setFactor(1.0F);
                if (viewState.align == 1) {
                    particleEffect.start();
                    continue;
                }
                particleEffect.stop();
            }
        }
        skeleton.update();
    }

    /**
     * Marks every particle effect of the scene inactive, finding each slot's effect the same way
     * resetPose does. onComplete calls it when a pause is requested, and resetPose starts the
     * align L effects again.
     */
    public final void stopParticles() {
        Iterator<Slot> it = this.skeleton.slots.iterator();
        while (it.hasNext()) {
            ViewState viewState = (it.next()).viewState;
            if (viewState == null || viewState.type != 4) {
                continue;
            }
            LevelObject particleEffect = viewState.particleEffect;
            if (particleEffect == null) {
                ObjectMap<String, LevelObject> effects = this.particleEffects;
                if (effects == null) {
                    continue;
                }
                particleEffect = effects.get(viewState.name);
            }
            if (particleEffect != null) {
                particleEffect.active = false;
            }
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void onComplete(int type) {
        if (this.pauseRequested) {
            this.interactive = false;
            stopParticles();
        }
        if (type == 10) {
            this.pauseRequested = false;
        }
    }

    @Override
    public final void end() {
    }

    /**
     * Offsets of -1, 0 or 1 per axis, with x running left to right and y bottom to top. resize
     * uses them to put the skeleton origin half a design size in from that edge, or centered on an
     * axis whose offset is 0.
     */
    public enum Anchor {
        CENTER(0.0F, 0.0F),
        BOTTOM_LEFT(-1.0F, -1.0F),
        LEFT(-1.0F, 0.0F),
        TOP_LEFT(-1.0F, 1.0F),
        TOP(0.0F, 1.0F),
        TOP_RIGHT(1.0F, 1.0F),
        RIGHT(1.0F, 0.0F),
        BOTTOM_RIGHT(1.0F, -1.0F),
        BOTTOM(0.0F, -1.0F);

        public final Vector2 offset;

        Anchor(float x, float y) {
            this.offset = new Vector2(x, y);
        }
    }

    /**
     * Plays sounds for sound events. In this class onEvent calls only playSound, passing the
     * event's string value as the path and a volume from 0 to 1.
     */
    public interface SoundPlayer {
        String resolvePath(String path);

        long playSound(String path, float volume);

        int getChannel();

        boolean isMuted(String path);
    }
}
