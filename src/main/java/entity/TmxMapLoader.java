/*
 * Builds a libGDX TiledMap from a Tiled-style XML map file as an asynchronous AssetManager asset,
 * taking tile images from a TextureAtlas. getDependencies reads the file, runs its bytes through
 * AssetDecoder.decrypt, parses the result and keeps the root element in rootElement, declaring
 * each atlas it names as a dependency. loadAsync then calls parseMap, which makes two passes over
 * the root's children: first map properties, tilesets and tile layers, then object groups, which
 * need the tiles and the per-tile collision shapes that loadTileset leaves in the static
 * tileObjectCache. loadSync applies the requested texture filters to any atlas textures gathered
 * in trackedTextures and returns loadedMap. The instance fields carry state from one of these
 * calls to the next, so they must run in that order, and one instance holds the state of only one
 * load at a time.
 */
package entity;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TiledMapTileSets;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * An AssetManager loader whose background work runs in loadAsync and whose GL-thread work runs in
 * loadSync, sharing results through its public fields.
 */
public final class TmxMapLoader extends AsynchronousAssetLoader<TiledMap, TmxMapLoader.TmxLoaderParameters> {
    public static final LockToken lock = new LockToken();

    /**
     * Collision shape groups keyed by global tile id: loadTileset fills it from per-tile object
     * groups, and parseMap reads it to expand each tile object into fixtures and to store flipped
     * variants. It is static, so both loadAsync and parseMap clear it before a map is built, which
     * keeps ids from an earlier map from matching.
     */
    public static final ObjectMap<Integer, TileObjectGroup> tileObjectCache = new ObjectMap<>();
    /**
     * Screen width in pixels used by loadTileLayer to cap how many columns a slowed parallax layer
     * fills.
     */
    public static float referenceWidth = 1280f;
    /**
     * Divisor in the loadTileLayer column cap; a smaller value gives a larger cap.
     */
    public static float parallaxFactor = 0.2f;

    public static final class LockToken {}

    /**
     * Walks the tilesets in iteration order and returns the name of the first one that has a tile
     * for gid, or null when none does; callers concatenate the result into a default object name,
     * so a miss yields the text "null" there.
     */
    public static String findTilesetName(int gid, TiledMapTileSets tileSets) {
        for (TiledMapTileSet set : tileSets) {
            if (set.getTile(gid) != null) {
                return set.getName();
            }
        }
        return null;
    }

    /**
     * A null name counts as already present, so callers that copy only missing properties never
     * copy a nameless one. Otherwise the element must be an r13p element with an r52p child whose
     * r20p equals objectName and which also has an r21p attribute; a property that keeps its value
     * only as element text does not count, e.g. a child with r20p "r63p" and no r21p gives false
     * for "r63p".
     */
    public static boolean hasObjectReference(String objectName, XmlReader.Element e) {
        if (objectName == null) {
            return true;
        }

        if (e.getName().equals("r13p")) {
            for (XmlReader.Element propElement : e.getChildrenByName("r52p")) {
                String name = propElement.getAttribute("r20p", null);
                String value = propElement.getAttribute("r21p", null);
                if (name != null && value != null && name.equals(objectName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Loader options: loadSync applies the two filters, and keepTextures decides whether
     * loadTileset gathers atlas textures for it to filter. With the defaults nothing is gathered,
     * so the filters have no effect unless keepTextures is set.
     */
    public static final class TmxLoaderParameters extends AssetLoaderParameters<TiledMap> {
        public com.badlogic.gdx.graphics.Texture.TextureFilter textureMinFilter = Texture.TextureFilter.Nearest;
        public com.badlogic.gdx.graphics.Texture.TextureFilter textureMagFilter = Texture.TextureFilter.Nearest;
        public boolean keepTextures = false;
    }

    /**
     * Parsed map document, set in getDependencies and read again in loadAsync; loadAsync has
     * nothing to work on unless getDependencies ran first for the same file.
     */
    public XmlReader.Element rootElement;
    /**
     * Result of loadAsync, handed back by loadSync; reset to null at the start of each loadAsync.
     */
    public TiledMap loadedMap;
    /**
     * Map height in pixels (rows × tile height), used to turn Tiled's downward y into libGDX's
     * upward y.
     */
    public int pixelHeight;

    /**
     * Multiplier on atlas region sizes when tile objects are normalised, read from the map's
     * "tiledScale" property with 1 as the default.
     */
    public float tiledScale = 1f;

    /**
     * Reused for the main map document and for any external tileset files.
     */
    public final XmlReader xml = new XmlReader();
    /**
     * Atlas textures collected by loadTileset when keepTextures is set, so loadSync can set their
     * filters on the GL thread.
     */
    public final Array<Texture> trackedTextures = new Array<>();
    /**
     * Scratch vector overwritten for each tile object in parseMap; its value is not kept between
     * objects.
     */
    public final Vector2 tmpVector = new Vector2();

    /**
     * Asset paths given to the AssetManager are resolved as internal files.
     */
    public TmxMapLoader() {
        super(new InternalFileHandleResolver());
    }

    /**
     * Finds the atlas for an element holding an r13p child. If that child exists, the first r52p
     * entry named exactly r53p whose value (attribute or text) is non-empty is resolved against
     * resourceParent; if none qualifies the result is null, with no sibling fallback. Only when
     * there is no r13p child does it try a sibling with the same base name and an .atlas
     * extension, returning null if that file does not exist.
     */
    public static FileHandle resolveAtlasHandle(XmlReader.Element ownerElement, FileHandle resourceParent) {
        XmlReader.Element properties = ownerElement.getChildByName("r13p");

        if (properties != null) {
            for (XmlReader.Element property : properties.getChildrenByName("r52p")) {
                String name = property.getAttribute("r20p", null);
                String value = property.getAttribute("r21p", null);

                // An exact match, whereas getDependencies accepts any name starting with r53p.
                if (name.equals("r53p")) {
                    // The value may also be given as the element's text
                    if (value == null) {
                        value = property.getText();
                    }

                    if (value != null && value.length() != 0) {
                        return getRelativeFileHandle(resourceParent, value);
                    }
                }
            }
        } else {
            // For maps/level1.tmx this looks for maps/level1.atlas.
            FileHandle atlasHandle = resourceParent.sibling(resourceParent.nameWithoutExtension() + ".atlas");
            return atlasHandle.exists() ? atlasHandle : null;
        }
        return null;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle tmxFile, TmxLoaderParameters parameter) {
        Array<AssetDescriptor> descriptors = new Array<>();

        try {
            byte[] encryptedData = tmxFile.readBytes();
            // The clone gives an output buffer of the same length while the bytes read from disk
            // stay the input.
            byte[] decryptedData = encryptedData.clone();
            AssetDecoder.decrypt(encryptedData, decryptedData, AssetDecoder.key.getBytes());
            rootElement = xml.parse(new String(decryptedData, "UTF-8"));

            XmlReader.Element properties = rootElement.getChildByName("r13p");

            if (properties != null) {
                for (XmlReader.Element property : properties.getChildrenByName("r52p")) {
                    // This form of getAttribute has no default, so a property without r20p makes
                    // the parse fail here.
                    String name  = property.getAttribute("r20p");
                    String value = property.getAttribute("r21p", null);
                    if (value == null) {
                        value = property.getText();
                    }

                    // Prefix matching lets several atlas properties (for example r53p and r53p2)
                    // each become a dependency.
                    if (name.startsWith("r53p")) {
                        FileHandle resolved = getRelativeFileHandle(tmxFile, value);
                        descriptors.add(new AssetDescriptor(resolved, TextureAtlas.class));
                    }
                }
            } else {
                // without properties the map uses the same-named atlas beside it
                FileHandle resolved = resolveAtlasHandle(rootElement, tmxFile);
                // With no sibling atlas no dependency is declared; loadAsync then finds no atlas
                // and throws.
                if (resolved != null) {
                    descriptors.add(new AssetDescriptor(resolved, TextureAtlas.class));
                }
            }
        } catch (IOException ex) {
            throw new GdxRuntimeException("Unable to parse .tmx file.");
        }

        return descriptors;
    }

    @Override
    public void loadAsync(AssetManager manager, String name, FileHandle tmxFile, TmxLoaderParameters loaderParameter) {
        // Cleared first so a failed load never leaves the previous map to be returned by loadSync.
        loadedMap = null;
        try {
            FileHandle resolved = resolveAtlasHandle(rootElement, tmxFile);
            if (resolved == null) {
                throw new GdxRuntimeException("Couldn't load atlas");
            }

            resolved.path();
            // Tile ids repeat across maps, so shapes cached for an earlier map must not be matched
            // by this one.
            tileObjectCache.clear();
            trackedTextures.clear();
            // loadTileset reads the manager field of this context to fetch the already loaded
            // atlas.
            AtlasAssetContext assetResolverImpl = new AtlasAssetContext(manager);
            resolved.path();
            this.loadedMap = parseMap(rootElement, tmxFile, assetResolverImpl, loaderParameter);
        } catch (Exception ex) {
            throw new GdxRuntimeException("Couldn't load tilemap '" + name + "'", ex);
        }
    }

    @Override
    public TiledMap loadSync(AssetManager manager, String name, FileHandle tmxFile, TmxLoaderParameters loaderParameter) {
        if (loaderParameter != null) {
            Texture.TextureFilter minFilter = loaderParameter.textureMinFilter;
            Texture.TextureFilter magFilter = loaderParameter.textureMagFilter;
            for (Texture tex : trackedTextures) {
                tex.setFilter(minFilter, magFilter);
            }
        }

        return loadedMap;
    }

    /**
     * Copies the root's size and orientation attributes into map properties and computes
     * pixelHeight. The first pass then handles properties, tilesets and tile layers in document
     * order, and the second pass turns each r16p object group into a MapLayer, expanding tile
     * objects that have cached shapes into one body object plus fixture objects.
     */
    public TiledMap parseMap(XmlReader.Element rootElement, FileHandle tmxFile, AtlasAssetContext resolver, TmxLoaderParameters parameter) {
        TiledMap map = new TiledMap();

        String mapOrientation = rootElement.getAttribute("r7p", null);
        int mapWidth = rootElement.getIntAttribute("r2p", 0);
        int mapHeight = rootElement.getIntAttribute("r3p", 0);
        int mapTileWidth = rootElement.getIntAttribute("r4p", 0);
        int mapTileHeight = rootElement.getIntAttribute("r5p", 0);
        String mapBackgroundColor = rootElement.getAttribute("r12p", null);

        MapProperties mapProperties = map.getProperties();
        if (mapOrientation != null) {
            mapProperties.put("r7p", mapOrientation);
        }
        mapProperties.put("r2p", mapWidth);
        mapProperties.put("r3p", mapHeight);
        mapProperties.put("r4p", mapTileWidth);
        mapProperties.put("r5p", mapTileHeight);
        if (mapBackgroundColor != null) {
            mapProperties.put("r12p", mapBackgroundColor);
        }
        // For a map 30 rows high with 32-pixel tiles this is 960, so an object at Tiled y 100
        // lands at y 860.
        pixelHeight = mapHeight * mapTileHeight;

        tileObjectCache.clear();

        // Document order matters here: loadTileset reads the map's r53p property, so a root r13p
        // element placed after a tileset is not seen and the sibling atlas is used instead; a tile
        // layer only finds tiles from tilesets that appear before it.
        int l = rootElement.getChildCount();
        for (int i = 0; i < l; i++) {
            XmlReader.Element element = rootElement.getChild(i);
            String elementName = element.getName();
            if (elementName.equals("r13p")) {
                loadProperties(map.getProperties(), element);

            } else if (elementName.equals("r14p")) {
                loadTileset(map, element, tmxFile, resolver, parameter);

            } else if (elementName.equals("r15p")) {
                loadTileLayer(map, element);
            }
        }

        // Read after the first pass so a "tiledScale" entry in the root properties is already in
        // the map.
        tiledScale = MapProps.getFloat(map.getProperties(), "tiledScale", 1f);

        // The second pass runs only once every tileset and shape group exists, whatever the
        // position of an object group in the document.
        int childCount = rootElement.getChildCount();
        for (int i = 0; i < childCount; i++) {

            XmlReader.Element element = rootElement.getChild(i);
            if (element.getName().equals("r16p")) {
                String name = element.getAttribute("r20p", null);
                // A layer is visible when its r39p attribute is absent or equals 1.
                boolean visibility = !(element.getIntAttribute("r39p", 1) != 1);

                if (visibility) {
                    // Normalising pass: each sized object whose tile is found gets its width and
                    // height turned into r63p and r64p scale factors relative to the atlas region,
                    // its size attributes zeroed, and its position shifted so the scaled region
                    // stays centred where the object box was.
                    for (XmlReader.Element tileObject : element.getChildrenByName("object")) {
                        float objectWidth = tileObject.getFloatAttribute("r2p", 0);
                        float objectHeight = tileObject.getFloatAttribute("r3p", 0);
                        float objectRotation = tileObject.getFloatAttribute("r62p", 0);

                        // Check if it is a Tile and not an SVG Object
                        boolean isTileObject = objectWidth > 0 || objectHeight > 0;
                        if (!isTileObject) {
                            continue;
                        }

                        // A missing r43p gives -1, which means no tile.
                        long gid = Long.parseLong(tileObject.getAttribute("r43p", "-1"));
                        int id = -1;
                        if (gid != -1) {
                            // the lower 29 bits hold the tile id, the upper bits the flip flags
                            id = (int) (gid & 0x1fffffffL);
                        }

                        // Tiles come from atlas regions in loadTileset, which is why the region is
                        // cast to AtlasRegion.
                        if (id > 0 && map.getTileSets().getTile(id) != null) {
                            TiledMapTile tile = map.getTileSets().getTile(id);
                            TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) tile.getTextureRegion();

                            if (region == null) {
                                continue;
                            }

                            // The size now lives in the scale attributes, so later steps see a
                            // zero-size box for this object.
                            tileObject.setAttribute("r2p", "0");
                            tileObject.setAttribute("r3p", "0");

                            // Region size before atlas whitespace stripping, so the scale compares
                            // against the full tile image.
                            float regionWidth = region.originalWidth * tiledScale;
                            float regionHeight = region.originalHeight * tiledScale;

                            if (objectWidth <= 0) {
                                objectWidth = regionWidth;
                            }

                            if (objectHeight <= 0) {
                                objectHeight = regionHeight;
                            }

                            // A 64×32 region with tiledScale 1 placed in a 128×32 box gives scaleX
                            // 2 and scaleY 1.
                            float scaleX = objectWidth / regionWidth;
                            float scaleY = objectHeight / regionHeight;
                            tileObject.setAttribute("r63p", String.valueOf(scaleX));
                            tileObject.setAttribute("r64p", String.valueOf(scaleY));

                            float oldObjectX = tileObject.getFloatAttribute("r58p", 0);
                            float oldObjectY = tileObject.getFloatAttribute("r59p", 0);

                            // Half the size difference between box and region, rotated against the
                            // object's rotation; in the 128×32 example the offset is (32, 0), and
                            // with rotation 90 it becomes (0, -32).
                            Vector2 scaleCorrectionOffset = tmpVector.set(objectWidth / 2 - regionWidth / 2, objectHeight / 2 - regionHeight / 2);
                            scaleCorrectionOffset.rotate(-objectRotation);

                            float correctedObjectX = oldObjectX + scaleCorrectionOffset.x;
                            // The y component is subtracted because Tiled y grows downward while
                            // the vector is rotated in y-up terms; with the 90-degree example x
                            // stays put and y grows by 32.
                            float correctedObjectY = oldObjectY - scaleCorrectionOffset.y;
                            tileObject.setAttribute("r58p", String.valueOf(correctedObjectX));
                            tileObject.setAttribute("r59p", String.valueOf(correctedObjectY));

                            element.get("r20p", "");
                        }
                    }
                }

                MapLayer layer = new MapLayer();

                layer.setName(name);
                layer.setVisible(visibility);

                // When the layer's properties hold imagescene "true", every object with a positive
                // gid goes through addTileObject instead of the shape handling below.
                boolean isImageScene = false;
                XmlReader.Element properties = element.getChildByName("r13p");
                if (properties != null) {
                    loadProperties(layer.getProperties(), properties);
                    String imageScene = (String) layer.getProperties().get("imagescene");
                    if (imageScene != null) {
                        isImageScene = imageScene.equals("true");
                    }
                }

                // Dispatch order per object: image-scene layer, "tileRegion" type, "imagescene"
                // type, hidden objects skipped, tiles with cached shapes expanded, and everything
                // else added as a plain object.
                for (XmlReader.Element tileObject : element.getChildrenByName("object")) {
                    long gid = Long.parseLong(tileObject.getAttribute("r43p", "-1"));
                    String type = tileObject.getAttribute("r60p", "");

                    if (isImageScene && gid > 0) {
                        addTileObject(map, layer, tileObject);
                        continue;
                    }

                    // addObject keeps the tile id here, since gid is still set on the element.
                    if (gid > 0 && type.equals("tileRegion")) {
                        addObject(layer, tileObject);
                        continue;
                    }

                    if (gid > 0 && type.equals("imagescene")) {
                        addTileObject(map, layer, tileObject);
                        continue;
                    }

                    if (!tileObject.getName().equals("object"))
                        continue;

                    // Hidden objects are dropped and produce no map object at all.
                    boolean visible = !(tileObject.getIntAttribute("r39p", 1) != 1);
                    if (!visible)
                        continue;

                    gid = Long.parseLong(tileObject.getAttribute("r43p", "-1"));

                    int id = -1;
                    boolean flipHorizontally = false;
                    boolean flipVertically = false;
                    boolean flipDiagonally = false;

                    // Bit 31 marks a horizontal flip, bit 30 vertical and bit 29 diagonal; a
                    // diagonal flag is treated as both flips. For gid 0x80000005 the id is 5 with
                    // a horizontal flip.
                    if (gid != -1) {
                        id = (int) (gid & 0x1fffffffL);
                        flipHorizontally = (gid & ~0x7fffffffL) != 0;
                        flipVertically = (gid & 0x40000000L) != 0;
                        flipDiagonally = (gid & 0x20000000L) != 0;
                        if (flipDiagonally) {
                            flipHorizontally = true;
                            flipVertically = true;
                        }
                    }


                    // Only tiles with a shape group from their tileset reach the expansion below;
                    // other objects fall through to addObject at the end with their gid cleared.
                    if (id > 0 && tileObjectCache.get(id) != null) {

                        // The group's size is the tileset's tile size, not the atlas region size
                        // used in the first pass.
                        float tileWidth = tileObjectCache.get(id).width;
                        float tileHeight = tileObjectCache.get(id).height;

                        // A fresh properties element is created when the object has none; it
                        // replaces the object's own one further down.
                        XmlReader.Element objectProperties = tileObject.getChildByName("r13p");
                        if ((objectProperties == null)) {
                            objectProperties = new XmlReader.Element("r13p", tileObject);
                        }

                        // Unnamed objects get tileset name + r28p + the element's hash code, and
                        // the body and all its fixtures share that name.
                        String objname = tileObject.getAttribute("r20p", "");
                        if ("".equals(objname)) {
                            String aName = findTilesetName(id, map.getTileSets());
                            tileObject.setAttribute("r20p", aName + tileObject.getAttribute("r28p", "") + tileObject.hashCode());
                        }
                        // These getFloatAttribute forms have no default, so an object without r58p
                        // or r59p fails the load.
                        float x = tileObject.getFloatAttribute("r58p");
                        float y = 0;  // tiled coordinates are from top left!!
                        // Moves y up by one tile height; with y 200 and 32-pixel tiles the top
                        // edge used below is 168.
                        y = tileObject.getFloatAttribute("r59p") - tileHeight;

                        // The full gid, flip bits included, is kept as a property because the
                        // element's own r43p is set to -1 before addObject.
                        XmlReader.Element idProperty = new XmlReader.Element("r52p", objectProperties);
                        idProperty.setAttribute("r20p", "r43p");
                        idProperty.setAttribute("r21p", String.valueOf(gid));
                        objectProperties.addChild(idProperty);
                        // Properties from the tile's definition are copied only where the object
                        // does not already name them, so per-object values take precedence.
                        XmlReader.Element elementDefinition = tileObjectCache.get(id).properties;

                        if (elementDefinition != null) {
                            for (int te = 0; te < elementDefinition.getChildrenByName("r52p").size; te++) {
                                XmlReader.Element propertiesElement = elementDefinition.getChildrenByName("r52p").get(te);
                                if (!hasObjectReference(propertiesElement.getAttribute("r20p", null), objectProperties)) {
                                    objectProperties.addChild(propertiesElement);
                                }
                            }
                        }

                        // Scale factors written by the normalising pass; objects it skipped
                        // default to 1.
                        float scaleXX = tileObject.getFloatAttribute("r63p", 1f);
                        float scaleYY = tileObject.getFloatAttribute("r64p", 1f);


                        // Old scale entries are removed so only the values computed above are left
                        // as properties.
                        if (hasObjectReference("r63p", objectProperties)) {
                            for (int te = 0; te < objectProperties.getChildrenByName("r52p").size; te++) {
                                XmlReader.Element propertiesElement = objectProperties.getChildrenByName("r52p").get(te);

                                if ("r63p".equals(propertiesElement.getAttribute("r20p"))) {
                                    objectProperties.removeChild(propertiesElement);
                                }
                            }
                        }
                        if (hasObjectReference("r64p", objectProperties)) {
                            for (int te = 0; te < objectProperties.getChildrenByName("r52p").size; te++) {
                                XmlReader.Element propertiesElement = objectProperties.getChildrenByName("r52p").get(te);

                                if ("r64p".equals(propertiesElement.getAttribute("r20p"))) {
                                    objectProperties.removeChild(propertiesElement);
                                }
                            }
                        }

                        // Added as properties so that loadProperties later copies them, as
                        // strings, onto both body and fixtures.
                        XmlReader.Element scaleX = new XmlReader.Element("r52p", objectProperties);
                        scaleX.setAttribute("r20p", "r63p");
                        scaleX.setAttribute("r21p", String.valueOf(scaleXX));
                        objectProperties.addChild(scaleX);

                        XmlReader.Element scaleY = new XmlReader.Element("r52p", objectProperties);
                        scaleY.setAttribute("r20p", "r64p");
                        scaleY.setAttribute("r21p", String.valueOf(scaleYY));
                        objectProperties.addChild(scaleY);

                        // The merged properties element replaces any original one, so addObject
                        // loads only the merged set.
                        if (tileObject.getChildByName("r13p") != null) {
                            tileObject.removeChild((tileObject.getChildByName("r13p")));
                        }

                        tileObject.addChild(objectProperties);

                        // The body object gets type "body" and no tile id from the attribute; its
                        // r43p comes from the properties element instead, as the gid string.
                        tileObject.setAttribute("r43p", "-1");
                        tileObject.setAttribute("r60p", "body");
                        addObject(layer, tileObject);

                        // Unflipped objects use the cached shapes directly; flipped ones use a
                        // mirrored list that is built once per flip kind and stored on the group
                        // for later objects with the same tile.
                        TileObjectGroup up = tileObjectCache.get(id);
                        Array<MapObject> objects = null;
                        if (!flipHorizontally && !flipVertically) {
                            objects = up.objects;
                        } else {
                            objects = null;
                            if (flipHorizontally && flipVertically) {
                                if (up.flippedBoth != null) objects = up.flippedBoth;
                            } else {
                                if (flipHorizontally) {
                                    if (up.flippedHorizontally != null) objects = up.flippedHorizontally;
                                } else if (flipVertically) {
                                    if (up.flippedVertically != null) objects = up.flippedVertically;
                                }
                            }
                            if (objects == null) {
                                float ww = up.width;
                                float hh = up.height;

                                // kept across entries: an unsupported shape repeats the previous one
                                MapObject newObj = null;

                                for (int ii = 0; ii < up.objects.size; ii++) {
                                    MapObject mapObject = up.objects.get(ii);

                                    if (mapObject instanceof PolygonMapObject) {
                                        PolygonMapObject polygonObject = (PolygonMapObject) mapObject;
                                        float[] vertices = polygonObject.getPolygon().getVertices();

                                        float[] flippedVertices = new float[vertices.length];
                                        float originX = polygonObject.getPolygon().getX();
                                        float originY = polygonObject.getPolygon().getY();

                                        float dx = 0;
                                        float dy = 0;

                                        // Mirror line at the tile centre expressed in the shape's
                                        // local coordinates; dy is negated because parsed polygon
                                        // y values are negated. With ww 32, origin x 4 and vertex
                                        // x 2, dx is 12 and the mirrored vertex is 22, so the
                                        // world x moves from 6 to 26 across the centre at 16.
                                        dx = ww / 2 - originX;
                                        dy = -(hh / 2 - originY);

                                        // The copy keeps the cached shape untouched; only the copy
                                        // is mirrored.
                                        for (int p = 0; p < vertices.length / 2; p += 1) {
                                            flippedVertices[p * 2] = vertices[p * 2];
                                            flippedVertices[p * 2 + 1] = vertices[p * 2 + 1];
                                        }

                                        for (int p = 0; p < flippedVertices.length / 2; p += 1) {
                                            if (flipHorizontally) {
                                                flippedVertices[p * 2] = 2 * dx - flippedVertices[p * 2];
                                            }
                                            if (flipVertically) {
                                                flippedVertices[p * 2 + 1] = 2 * dy - flippedVertices[p * 2 + 1];
                                            }
                                        }

                                        Polygon newPoly = new Polygon(flippedVertices);
                                        newPoly.setPosition(originX, originY);
                                        newObj = new PolygonMapObject(newPoly);

                                    } else if (mapObject instanceof PolylineMapObject) {
                                        Polyline polyline = ((PolylineMapObject) mapObject).getPolyline();
                                        float[] vertices = polyline.getVertices();

                                        float[] flippedVertices = new float[vertices.length];
                                        float originX = polyline.getX();
                                        float originY = polyline.getY();

                                        float dx = 0;
                                        float dy = 0;

                                        dx = ww / 2 - originX;
                                        dy = -(hh / 2 - originY);

                                        for (int p = 0; p < vertices.length / 2; p += 1) {
                                            flippedVertices[p * 2] = vertices[p * 2];
                                            flippedVertices[p * 2 + 1] = vertices[p * 2 + 1];
                                        }

                                        for (int p = 0; p < flippedVertices.length / 2; p += 1) {
                                            if (flipHorizontally) {
                                                flippedVertices[p * 2] = 2 * dx - flippedVertices[p * 2];
                                            }
                                            if (flipVertically) {
                                                flippedVertices[p * 2 + 1] = 2 * dy - flippedVertices[p * 2 + 1];
                                            }
                                        }

                                        Polyline newLine = new Polyline(flippedVertices);
                                        newLine.setPosition(originX, originY);
                                        newObj = new PolylineMapObject(newLine);
                                    } else if (mapObject instanceof EllipseMapObject) {
                                        Ellipse ellipse = ((EllipseMapObject) mapObject).getEllipse();

                                        float originX = ellipse.x;
                                        float originY = ellipse.y;

                                        if (flipHorizontally) {
                                            // Mirrors the box within the tile: with ww 32, x 4 and
                                            // width 8 the new x is 20.
                                            originX = ww - ellipse.width - originX;
                                        }
                                        if (flipVertically) {
                                            originY = hh - ellipse.height - originY;
                                        }
                                        newObj = new EllipseMapObject(originX, originY, ellipse.width, ellipse.height);
                                    } else if (mapObject instanceof RectangleMapObject) {
                                        Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();

                                        float originX = rectangle.x;
                                        float originY = rectangle.y;
                                        if (flipHorizontally) {
                                            originX = ww - rectangle.width - originX;
                                        }
                                        if (flipVertically) {
                                            originY = hh - rectangle.height - originY;
                                        }
                                        newObj = new RectangleMapObject(originX, originY, rectangle.width, rectangle.height);
                                    }
                                    // Each mirrored shape is appended to the list for its flip
                                    // kind, and the list becomes the result once the last cached
                                    // shape has been handled.
                                    if (newObj != null) {
                                        if (flipHorizontally && flipVertically) {
                                            if (up.flippedBoth == null) up.flippedBoth = new Array<MapObject>();

                                            up.flippedBoth.add(newObj);
                                            if (ii == up.objects.size - 1) {
                                                objects = up.flippedBoth;
                                                break;
                                            }
                                        } else {
                                            if (flipHorizontally) {
                                                if (up.flippedHorizontally == null) up.flippedHorizontally = new Array<MapObject>();

                                                up.flippedHorizontally.add(newObj);
                                                if (ii == up.objects.size - 1) {
                                                    objects = up.flippedHorizontally;
                                                    break;
                                                }
                                            } else if (flipVertically) {
                                                if (up.flippedVertically == null) up.flippedVertically = new Array<MapObject>();

                                                up.flippedVertically.add(newObj);
                                                if (ii == up.objects.size - 1) {
                                                    objects = up.flippedVertically;
                                                    break;
                                                }
                                            }
                                        }

                                    } else {
                                        break;
                                    }
                                }
                            }
                        }


                        // Fixtures are placed by scaling each shape's local offset about the tile
                        // centre, then flipping y with pixelHeight. With x 100, tile width 32,
                        // local x 4 and scale 2, x is 100 + 16 − 12 × 2 = 92; with pixelHeight
                        // 960, y 168, tile height 32, local y 4 and scale 1, y is 960 − (168 + 16
                        // − 12) = 788.
                        if (objects != null) {
                            for (int ii = 0; ii < objects.size; ii++) {
                                MapObject mapObject = objects.get(ii);
                                MapObject newObject = null;

                                // Cached groups hold only the four shape kinds created in
                                // loadTileset and the mirroring above, so one of these branches
                                // matches every entry.
                                if (mapObject instanceof PolygonMapObject) {
                                    Polygon polygon = ((PolygonMapObject) mapObject).getPolygon();
                                    // Vertices are scaled one by one into a zeroed array of the
                                    // same length, leaving the cached polygon unchanged.
                                    newObject = new PolygonMapObject(new Polygon(new float[polygon.getVertices().length]));
                                    ((PolygonMapObject) newObject).getPolygon().setPosition((x + tileWidth / 2 - (tileWidth / 2 - polygon.getX()) * scaleXX) * 1f, (pixelHeight - (y + tileHeight / 2 - (tileHeight / 2 - polygon.getY()) * scaleYY)) * 1f);
                                    for (int p = 0; p < polygon.getVertices().length / 2; p++) {
                                        ((PolygonMapObject) newObject).getPolygon().getVertices()[p * 2] = polygon.getVertices()[p * 2] * 1f * scaleXX;
                                        ((PolygonMapObject) newObject).getPolygon().getVertices()[p * 2 + 1] = polygon.getVertices()[p * 2 + 1] * 1f * scaleYY;
                                    }
                                } else if (mapObject instanceof PolylineMapObject) {
                                    Polyline polyline = ((PolylineMapObject) mapObject).getPolyline();
                                    newObject = new PolylineMapObject(new Polyline(new float[polyline.getVertices().length]));
                                    ((PolylineMapObject) newObject).getPolyline().setPosition((x + tileWidth / 2 - (tileWidth / 2 - polyline.getX()) * scaleXX) * 1f, (pixelHeight - (y + tileHeight / 2 - (tileHeight / 2 - polyline.getY()) * scaleYY)) * 1f);
                                    for (int p = 0; p < polyline.getVertices().length / 2; p++) {
                                        ((PolylineMapObject) newObject).getPolyline().getVertices()[p * 2] = polyline.getVertices()[p * 2] * 1f * scaleXX;
                                        ((PolylineMapObject) newObject).getPolyline().getVertices()[p * 2 + 1] = polyline.getVertices()[p * 2 + 1] * 1f * scaleYY;
                                    }
                                } else if (mapObject instanceof EllipseMapObject) {
                                    Ellipse ellipse = ((EllipseMapObject) mapObject).getEllipse();
                                    // The scaled height is subtracted because y was computed for
                                    // the top edge while libGDX ellipses and rectangles anchor at
                                    // their lower-left corner.
                                    newObject = new EllipseMapObject((x + tileWidth / 2 - (tileWidth / 2 - ellipse.x) * scaleXX) * 1f, (pixelHeight - (y + tileHeight / 2 - (tileHeight / 2 - ellipse.y) * scaleYY)) * 1f - ellipse.height * 1f * scaleYY, ellipse.width * 1f * scaleXX, ellipse.height * 1f * scaleYY);
                                } else if (mapObject instanceof RectangleMapObject) {
                                    Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
                                    newObject = new RectangleMapObject((x + tileWidth / 2 - (tileWidth / 2 - rectangle.x) * scaleXX) * 1f, (pixelHeight - (y + tileHeight / 2 - (tileHeight / 2 - rectangle.y) * scaleYY)) * 1f - rectangle.height * 1f * scaleYY, rectangle.width * 1f * scaleXX, rectangle.height * 1f * scaleYY);
                                }

                                newObject.setName(tileObject.getAttribute("r20p", null));
                                String rotation = tileObject.getAttribute("r62p", null);
                                if (rotation != null) {
                                    // Stored negated, turning Tiled's clockwise degrees in y-down
                                    // space into counter-clockwise degrees in y-up space.
                                    newObject.getProperties().put("r61p", -Float.parseFloat(rotation));
                                }


                                // Fixtures default to type "fixture" and r43p -1, but
                                // loadProperties runs afterwards, so the r43p entry in the merged
                                // properties replaces -1 with the gid string.
                                newObject.getProperties().put("r60p", "fixture");

                                newObject.getProperties().put("r43p", -1);

                                boolean vsb = !(tileObject.getIntAttribute("r39p", 1) != 1);
                                newObject.setVisible(vsb);

                                loadProperties(newObject.getProperties(), objectProperties);
                                layer.getObjects().add(newObject);


                            }
                        }
                        continue;
                    }


                    // With the gid cleared, addObject stores no tile id for these objects.
                    tileObject.setAttribute("r43p", "-1");
                    addObject(layer, tileObject);
                }

                // Object layers are appended after every tile layer added in the first pass,
                // whatever their document order.
                map.getLayers().add(layer);

            }
        }

        map.getTileSets();

        return map;

    }

    /**
     * Adds a tile object as a plain "imagescene" object after merging the gid and scale factors
     * into its properties the same way as the body path in parseMap, but without shape expansion.
     * Objects that are hidden, not "object" elements, or whose tile is missing from the tilesets
     * are ignored. If the normalising pass zeroed its size, addObject yields a zero-size rectangle
     * at the object's position.
     */
    public void addTileObject(TiledMap map, MapLayer layer, XmlReader.Element tileObject) {
        if (!tileObject.getName().equals("object")) return;

        boolean visible = !(tileObject.getIntAttribute("r39p", 1) != 1);

        if (!visible) return;

        long gid = Long.parseLong(tileObject.getAttribute("r43p", "-1"));

        int id = -1;
        if (gid != -1) {
            id = (int) (gid & 0x1fffffffL);
        }

        if (id > 0 && map.getTileSets().getTile(id) != null) {
            // The region is looked up but not used further in this method.
            TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) map.getTileSets().getTile(id).getTextureRegion();

            XmlReader.Element objectProperties = tileObject.getChildByName("r13p");

            if ((objectProperties == null)) {
                objectProperties = new XmlReader.Element("r13p", tileObject);
            }
            // Same default naming as in parseMap: tileset name, r28p and the element's hash code.
            String objectName = tileObject.getAttribute("r20p", "");

            if ("".equals(objectName)) {
                String aName = findTilesetName(id, map.getTileSets());
                tileObject.setAttribute("r20p", aName + tileObject.getAttribute("r28p", "") + tileObject.hashCode());
            }

            XmlReader.Element idProperty = new XmlReader.Element("r52p", objectProperties);
            idProperty.setAttribute("r20p", "r43p");
            idProperty.setAttribute("r21p", String.valueOf(gid));
            objectProperties.addChild(idProperty);


            // Scale factors from the normalising pass in parseMap, or 1 when it did not touch this
            // object.
            float scaleXX = tileObject.getFloatAttribute("r63p", 1f);
            float scaleYY = tileObject.getFloatAttribute("r64p", 1f);


            if (hasObjectReference("r63p", objectProperties)) {
                for (int te = 0; te < objectProperties.getChildrenByName("r52p").size; te++) {
                    XmlReader.Element propertiesElement = objectProperties.getChildrenByName("r52p").get(te);

                    if ("r63p".equals(propertiesElement.getAttribute("r20p"))) {
                        objectProperties.removeChild(propertiesElement);
                    }
                }
            }
            if (hasObjectReference("r64p", objectProperties)) {
                for (int te = 0; te < objectProperties.getChildrenByName("r52p").size; te++) {
                    XmlReader.Element propertiesElement = objectProperties.getChildrenByName("r52p").get(te);

                    if ("r64p".equals(propertiesElement.getAttribute("r20p"))) {
                        objectProperties.removeChild(propertiesElement);
                    }
                }
            }

            XmlReader.Element scaleX = new XmlReader.Element("r52p", objectProperties);
            scaleX.setAttribute("r20p", "r63p");
            scaleX.setAttribute("r21p", String.valueOf(scaleXX));
            objectProperties.addChild(scaleX);

            XmlReader.Element scaleY = new XmlReader.Element("r52p", objectProperties);
            scaleY.setAttribute("r20p", "r64p");
            scaleY.setAttribute("r21p", String.valueOf(scaleYY));
            objectProperties.addChild(scaleY);


            if (tileObject.getChildByName("r13p") != null) {
                tileObject.removeChild((tileObject.getChildByName("r13p")));
            }

            tileObject.addChild(objectProperties);

            // The tile id travels in the properties (as the gid string) rather than through
            // addObject's r43p handling.
            tileObject.setAttribute("r43p", "-1");
            tileObject.setAttribute("r60p", "imagescene");
            addObject(layer, tileObject);


        }
    }

    /**
     * Converts one object element into a MapObject on the layer. Polygon and polyline points are
     * parsed relative to the object position with y negated, an r48p child makes an ellipse, and
     * anything else becomes a rectangle; y is flipped with pixelHeight and boxes are anchored at
     * their lower-left corner. With pixelHeight 960, y 100 and height 20, the rectangle starts at
     * y 840.
     */
    public void addObject(MapLayer layer, XmlReader.Element tileObject) {
        if (!tileObject.getName().equals("object")) {
            return;
        }

        MapObject object = null;

        float scale = 1f;
        float x = tileObject.getFloatAttribute("r58p", 0) * scale;
        float y = (pixelHeight - tileObject.getFloatAttribute("r59p", 0)) * scale;
        float width = tileObject.getFloatAttribute("r2p", 0) * scale;
        float height = tileObject.getFloatAttribute("r3p", 0) * scale;

        // Children other than the three shape kinds, such as a properties element, leave object
        // null and give a rectangle.
        if (tileObject.getChildCount() > 0) {
            XmlReader.Element child = null;
            if ((child = tileObject.getChildByName("r46p")) != null) {
                // Points are space-separated "x,y" pairs; "0,0 10,0 10,5" yields vertices 0,-0,
                // 10,-0, 10,-5 before the polygon is moved to (x, y).
                String[] points = (child.getAttribute("r49p")).split(" ");
                float[] vertices = new float[points.length * 2];
                for (int i = 0; i < points.length; i++) {
                    String[] point = points[i].split(",");
                    vertices[i * 2] = Float.parseFloat(point[0]) * scale;
                    vertices[i * 2 + 1] = -Float.parseFloat(point[1]) * scale;
                }
                Polygon polygon = new Polygon(vertices);
                polygon.setPosition(x, y);
                object = new PolygonMapObject(polygon);
            } else if ((child = tileObject.getChildByName("r47p")) != null) {
                String[] points = child.getAttribute("r49p").split(" ");
                float[] vertices = new float[points.length * 2];
                for (int i = 0; i < points.length; i++) {
                    String[] point = points[i].split(",");
                    vertices[i * 2] = Float.parseFloat(point[0]) * scale;
                    vertices[i * 2 + 1] = -Float.parseFloat(point[1]) * scale;
                }
                Polyline polyline = new Polyline(vertices);
                polyline.setPosition(x, y);
                object = new PolylineMapObject(polyline);
            } else if (tileObject.getChildByName("r48p") != null) {
                object = new EllipseMapObject(x, y - height, width, height);
            }
        }
        if (object == null) {
            object = new RectangleMapObject(x, y - height, width, height);
        }

        object.setName(tileObject.getAttribute("r20p", null));
        String rotation = tileObject.getAttribute("r62p", null);
        if (rotation != null) {
            object.getProperties().put("r61p", -Float.parseFloat(rotation));
        }


        String type = tileObject.getAttribute("r60p", null);
        if (type != null) {
            object.getProperties().put("r60p", type);
        }


        // Only the tile id is stored, without flip bits; 0x80000005 is stored as 5.
        long gid = Long.parseLong(tileObject.getAttribute("r43p", "-1"));
        if (gid != -1) {
            int id = (int) (gid & 0x1fffffffL);
            object.getProperties().put("r43p", id);
        }

        if (!tileObject.getAttribute("r28p", "").equals("")) {
            object.getProperties().put("r28p", tileObject.getAttribute("r28p", ""));
        }
        // r58p and r59p hold the lower-left corner in y-up pixels, not the Tiled values.
        object.getProperties().put("r58p", x * scale);
        object.getProperties().put("r59p", (y - height) * scale);


        boolean visible = !(tileObject.getIntAttribute("r39p", 1) != 1);
        object.setVisible(visible);


        // Loaded last, so explicit properties override the type, id and position entries set
        // above.
        XmlReader.Element properties = tileObject.getChildByName("r13p");
        if (properties != null) {
            loadProperties(object.getProperties(), properties);
        }

        layer.getObjects().add(object);


    }



    /**
     * Copies each r52p child of an r13p element into properties, taking the value from r21p or,
     * when that is absent, from the element text. Every value is stored as a String, and a later
     * entry with the same name overwrites an earlier one; elements with any other name add
     * nothing.
     */
    public void loadProperties(MapProperties properties, XmlReader.Element element) {
        if (element.getName().equals("r13p")) {
            for (XmlReader.Element property : element.getChildrenByName("r52p")) {
                String name = property.getAttribute("r20p", null);
                String value = property.getAttribute("r21p", null);
                if (value == null) {
                    value = property.getText();
                }
                properties.put(name, value);
            }
        }
    }

    /**
     * Builds one TiledMapTileSet from atlas regions and adds it to the map. Tiles come first from
     * regions named after the atlas file whose index falls in this tileset's gid range, then from
     * per-tile r26p images looked up by file base name. Per-tile elements then add animations,
     * terrain and probability values, inherited properties and collision shape groups for
     * tileObjectCache.
     */
    public void loadTileset(TiledMap map, XmlReader.Element element, FileHandle tmxFile,
                            AtlasAssetContext imageResolver, TmxLoaderParameters parameter)
    {
        if (!element.getName().equals("r14p")) return;
        String name = element.get("r20p", null);
        // firstgid always comes from the map's own element, even when the rest of the tileset
        // comes from an external file.
        int firstgid = element.getIntAttribute("r19p", 1);
        int tilewidth = element.getIntAttribute("r4p", 0);
        int tileheight = element.getIntAttribute("r5p", 0);
        int spacing = element.getIntAttribute("r22p", 0);
        int margin = element.getIntAttribute("r23p", 0);

        int offsetX = 0;
        int offsetY = 0;

        XmlReader.Element tilesetElement = element;
        String imageSource = "";
        int imageWidth = 0;
        int imageHeight = 0;

        // With r18p set, the tileset body is read from an external file relative to the map,
        // parsed directly by xml without AssetDecoder; any problem there, including a missing r26p
        // image element, becomes a single GdxRuntimeException.
        String source = element.getAttribute("r18p", null);

        if (source != null) {
            FileHandle externalTSX = getRelativeFileHandle(tmxFile, source);
            try {
                XmlReader.Element externalTreeSet = xml.parse(externalTSX);
                tilesetElement = externalTreeSet;
                name = externalTreeSet.get("r20p", null);
                tilewidth = externalTreeSet.getIntAttribute("r4p", 0);
                tileheight = externalTreeSet.getIntAttribute("r5p", 0);
                spacing = externalTreeSet.getIntAttribute("r22p", 0);
                margin = externalTreeSet.getIntAttribute("r23p", 0);

                XmlReader.Element offset = externalTreeSet.getChildByName("r25p");

                if (offset != null) {
                    offsetX = offset.getIntAttribute("r58p", 0);
                    offsetY = offset.getIntAttribute("r59p", 0);
                }

                XmlReader.Element image = externalTreeSet.getChildByName("r26p");

                imageSource = image.getAttribute("r18p");
                imageWidth = image.getIntAttribute("r2p", 0);
                imageHeight = image.getIntAttribute("r3p", 0);

            } catch (Exception ex) {
                throw new GdxRuntimeException("Error parsing external tileset.");
            }
        } else {
            XmlReader.Element offset = element.getChildByName("r25p");

            if (offset != null) {
                offsetX = offset.getIntAttribute("r58p", 0);
                offsetY = offset.getIntAttribute("r59p", 0);
            }

            XmlReader.Element imageElement = element.getChildByName("r26p");
            if (imageElement != null) {
                imageSource = imageElement.getAttribute("r18p");
                imageWidth = imageElement.getIntAttribute("r2p", 0);
                imageHeight = imageElement.getIntAttribute("r3p", 0);

            }

        }

        // The atlas name comes from the map's r53p property when it was loaded before this
        // tileset, otherwise from the sibling .atlas file; with neither the load fails.
        String atlasName = map.getProperties().get("r53p", String.class);

        if (atlasName == null) {
            FileHandle atlasFileHandle = tmxFile.sibling(tmxFile.nameWithoutExtension() + ".atlas");
            if (atlasFileHandle.exists()) {
                atlasName = atlasFileHandle.name();
            }
        }
        if (atlasName == null) {
            throw new GdxRuntimeException("The map is missing the \'atlas\' property");

        } else {
            FileHandle atlasHandle;
            atlasHandle = getRelativeFileHandle(tmxFile, atlasName);
            // Passing the path through the loader's resolver gives the same key the AssetManager
            // used when it loaded the dependency.
            atlasHandle = resolve(atlasHandle.path());

            String atlasResolvePath = atlasHandle.path();
            TextureAtlas atlas = imageResolver.manager.get(atlasResolvePath, TextureAtlas.class);

            // Regions are expected to be named after the atlas file: for level1.atlas, the indexed
            // regions named "level1".
            String atlasRegionName = atlasHandle.nameWithoutExtension();

            if (parameter != null && parameter.keepTextures) {
                for (Texture texture : atlas.getTextures()) {
                    trackedTextures.add(texture);
                }
            }

            TiledMapTileSet tileset = new TiledMapTileSet();
            MapProperties props = tileset.getProperties();
            tileset.setName(name);
            props.put("r19p", firstgid);
            props.put("r54p", imageSource);
            props.put("r55p", imageWidth);
            props.put("r56p", imageHeight);
            props.put("r4p", tilewidth);
            props.put("r5p", tileheight);
            props.put("r23p", margin);
            props.put("r22p", spacing);

            // Tiles per row and column: a 256×128 image with 32×32 tiles gives 8 × 4 = 32 tiles.
            int stopWidth = imageWidth / tilewidth;
            int stopHeight = imageHeight / tileheight;

            Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(atlasRegionName);

            for (TextureAtlas.AtlasRegion region : regions) {
                if (region != null) {
                    // A region's index plus one is used directly as a global id, so with firstgid
                    // 33 and 32 tiles only regions indexed 32 to 63 are taken.
                    int index = region.index + 1;
                    if (index >= firstgid && index < firstgid + (stopWidth * stopHeight)) {

                        StaticTiledMapTile tile = new StaticTiledMapTile(region);
                        tile.setId(index);
                        tile.setOffsetX(offsetX);
                        tile.setOffsetY(-offsetY);

                        tileset.putTile(index, tile);
                    }
                }
            }

            Array<XmlReader.Element> tileElements = tilesetElement.getChildrenByName("r24p");
            Array<AnimatedTile> animatedTiles = new Array<AnimatedTile>();

            for (XmlReader.Element tileElement : tileElements) {
                int localtid = tileElement.getIntAttribute("r28p", 0);
                int tileGid = localtid + firstgid;
                TiledMapTile tile = tileset.getTile(tileGid);
                // Tiles not covered by indexed regions, such as image-collection tiles, are looked
                // up by their image file name without extension, so "rock.png" needs a region
                // named "rock".
                if (tile == null) {
                    XmlReader.Element imageElement = tileElement.getChildByName("r26p");
                    if (imageElement != null) {
                        source = imageElement.getAttribute("r18p");

                        String regionName = source.substring(0, source.lastIndexOf('.'));

                        TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
                        if (region == null) {
                            throw new GdxRuntimeException("Tileset region not found: " + regionName);
                        } else {
                            tile = new StaticTiledMapTile(region);
                            tile.setId(tileGid);
                            tile.setOffsetX(offsetX);
                            tile.setOffsetY(-offsetY);
                            tileset.putTile(tileGid, tile);
                        }
                    }
                }
                if (tile != null) {
                    XmlReader.Element animationElement = tileElement.getChildByName("r31p");
                    if (animationElement != null) {
                        Array<StaticTiledMapTile> staticTiles = new Array<StaticTiledMapTile>();
                        IntArray intervals = new IntArray();
                        for (XmlReader.Element frameElement : animationElement.getChildrenByName("r57p")) {
                            // Frames refer to local ids offset by firstgid and are looked up among
                            // tiles already in the tileset; a frame not yet defined adds null.
                            staticTiles.add((StaticTiledMapTile) tileset.getTile(frameElement.getIntAttribute("r50p") + firstgid));
                            intervals.add(frameElement.getIntAttribute("r51p"));
                        }
                        AnimatedTile animatedTile = new AnimatedTile(intervals, staticTiles);
                        // Keeps the static tile's id so that the loop after this one can put the
                        // animated tile in its place.
                        animatedTile.id = tile.getId();
                        animatedTiles.add(animatedTile);
                        tile = animatedTile;
                    }

                    String terrain = tileElement.getAttribute("r29p", null);
                    if (terrain != null) {
                        tile.getProperties().put("r29p", terrain);
                    }

                    String probability = tileElement.getAttribute("r30p", null);
                    if (probability != null) {
                        tile.getProperties().put("r30p", probability);
                    }

                    // A tile with no properties takes the tileset's properties element as its own;
                    // a tile with properties gets each tileset property it does not already name.
                    // Either way, tileset-level properties act as defaults for every tile
                    // definition.
                    XmlReader.Element properties = tileElement.getChildByName("r13p");
                    if (properties == null)
                    {
                        properties = tilesetElement.getChildByName("r13p");

                        if (properties != null) {
                            tileElement.addChild(properties);
                        }
                    } else {
                        XmlReader.Element templateProperties = tilesetElement.getChildByName("r13p");
                        if (templateProperties != null) {
                            for (XmlReader.Element property : templateProperties.getChildrenByName("r52p")) {
                                if (!hasObjectReference(property.getAttribute("r20p", null), properties)) {
                                    properties.addChild(property);
                                }
                            }
                        }
                    }

                    if (properties != null) {
                        loadProperties(tile.getProperties(), properties);
                    }

                    float tileWidth = tilewidth;
                    float tileHeight = tileheight;

                    // A tile definition with at least one object becomes a collision shape group,
                    // stored in tileObjectCache under its gid with the tile's size and properties.
                    if (tileElement.getChildByName("r16p") != null)
                        if (tileElement.getChildByName("r16p").getChildCount() >= 1) {
                            TileObjectGroup up = tileObjectCache.get(tileGid, null);
                            // An existing group for the same gid is reused, so its shapes are
                            // added to rather than replaced.
                            if (up == null) {
                                up = new TileObjectGroup();
                            }

                            up.width = tileWidth;
                            up.height = tileHeight;
                            up.properties = tileElement.getChildByName("r13p");

                            if (up.objects == null) {
                                up.objects = new Array<MapObject>();
                            }

                            for (int i = 0; i < tileElement.getChildByName("r16p").getChildCount(); i++) {

                                MapObject object = null;
                                XmlReader.Element objectElement = tileElement.getChildByName("r16p").getChild(i);
                                float scale = 1f;
                                // Shapes keep Tiled's local tile coordinates, y down from the
                                // tile's top; parseMap flips them when it places fixtures.
                                float x = objectElement.getFloatAttribute("r58p", 0) * scale;
                                float y = objectElement.getFloatAttribute("r59p", 0) * scale;

                                float width = objectElement.getFloatAttribute("r2p", 0) * scale;
                                float height = objectElement.getFloatAttribute("r3p", 0) * scale;

                                if (objectElement.getChildCount() > 0) {
                                    XmlReader.Element child = null;
                                    if ((child = objectElement.getChildByName("r46p")) != null) {
                                        String[] points = (child.getAttribute("r49p")).split(" ");
                                        float[] vertices = new float[points.length * 2];
                                        for (int l = 0; l < points.length; l++) {
                                            String[] point = points[l].split(",");
                                            vertices[l * 2] = Float.parseFloat(point[0]) * scale;
                                            vertices[l * 2 + 1] = -Float.parseFloat(point[1]) * scale;
                                        }
                                        Polygon polygon = new Polygon(vertices);
                                        polygon.setPosition(x, y);
                                        object = new PolygonMapObject(polygon);
                                    } else if ((child = objectElement.getChildByName("r47p")) != null) {
                                        String[] points = child.getAttribute("r49p").split(" ");
                                        float[] vertices = new float[points.length * 2];
                                        for (int l = 0; l < points.length; l++) {
                                            String[] point = points[l].split(",");
                                            vertices[l * 2] = Float.parseFloat(point[0]) * scale;
                                            vertices[l * 2 + 1] = -Float.parseFloat(point[1]) * scale;
                                        }
                                        Polyline polyline = new Polyline(vertices);
                                        polyline.setPosition(x, y);
                                        object = new PolylineMapObject(polyline);
                                    } else if (objectElement.getChildByName("r48p") != null) {
                                        // Ellipses become circles of the shorter side centred in
                                        // their box: a 20×10 box at (0, 0) becomes a 10×10 circle
                                        // at (5, 0).
                                        float minLength = Math.min(width, height);
                                        object = new EllipseMapObject(x + (width - minLength) / 2f, y + (height - minLength) / 2f, minLength, minLength);
                                    }
                                }

                                if (object == null) {//Supported tiled elements: ellipse, polyline and polygone
                                    object = new RectangleMapObject(x, y, width, height);
                                }

                                up.objects.add(object);
                            }

                            tileObjectCache.put(tileGid, up);

                        }

                }
            }

            // Animated tiles replace their static versions only after all definitions are read, so
            // frames still resolve to the static tiles.
            for (AnimatedTile tile : animatedTiles) {
                tileset.putTile(tile.id, tile);
            }

            // The tileset's own properties go onto the TiledMapTileSet after its tiles are built.
            XmlReader.Element properties = tilesetElement.getChildByName("r13p");

            if (properties != null) {
                loadProperties(tileset.getProperties(), properties);
            }
            map.getTileSets().addTileSet(tileset);
        }
    }

    /**
     * Builds a TiledMapTileLayer from layer data in CSV or base64 (raw, r41p gzip or r42p zlib),
     * using the parent map's tile size. Optional layer properties xmin, xmax, ymin, ymax,
     * slowFactorX and zoom limit which cells are filled; out-of-range or inverted limits reset to
     * the full layer. Rows are stored bottom-up, so data row 0 becomes the top cell row.
     */
    public void loadTileLayer(TiledMap map, XmlReader.Element element) {
        if (!element.getName().equals("r15p")) return;

        String name = element.getAttribute("r20p", null);
        int width = element.getIntAttribute("r2p", 0);
        int height = element.getIntAttribute("r3p", 0);
        int tileWidth = element.getParent().getIntAttribute("r4p", 0);
        int tileHeight = element.getParent().getIntAttribute("r5p", 0);
        boolean vsb = element.getIntAttribute("r39p", 1) == 1;
        float opacity = element.getFloatAttribute("r38p", 1f);

        TiledMapTileLayer layer = new TiledMapTileLayer(width, height, tileWidth, tileHeight);
        layer.setVisible(vsb);
        layer.setOpacity(opacity);
        layer.setName(name);

        int xmin = 0;
        int xmax = width;
        int ymin = 0;
        int ymax = height;

        float slowFactorX = 1f;
        float zoom = 1f;

        if (element.getChildByName("r13p") != null) {
            int count = element.getChildByName("r13p").getChildCount();
            for (int i = 0; i < count; i++) {

                XmlReader.Element proppie = element.getChildByName("r13p").getChild(i);
                String key_name = proppie.get("r20p");
                // Only properties with a non-empty r21p attribute are read; values given as
                // element text are ignored here.
                if (!"".equals(proppie.get("r21p", ""))) {
                    if ("ymax".equals(key_name)) {
                        ymax = proppie.getIntAttribute("r21p", height);
                    } else if ("ymin".equals(key_name)) {
                        ymin = proppie.getIntAttribute("r21p", 0);
                    } else if ("xmax".equals(key_name)) {
                        xmax = proppie.getIntAttribute("r21p", width);
                    } else if ("xmin".equals(key_name)) {
                        xmin = proppie.getIntAttribute("r21p", 0);
                    } else if ("slowFactorX".equals(key_name)) {
                        slowFactorX = proppie.getFloatAttribute("r21p", 1f);
                    } else if ("zoom".equals(key_name)) {
                        zoom = proppie.getFloatAttribute("r21p", 1f);
                    }
                }
            }
        }

        // For layers slowed by more than 1 the filled width is capped: with referenceWidth 1280,
        // 32-pixel tiles, zoom 1 and parallaxFactor 0.2 the first term is 200, and a 600-wide
        // layer with slowFactorX 4 adds 150, so xmax becomes 350.
        if (slowFactorX > 1) {
            float factorWidth = referenceWidth / tileWidth / zoom / parallaxFactor;

            float parallaxMaxFactor = width / slowFactorX;
            if (xmax > factorWidth + parallaxMaxFactor) {
                xmax = Math.round(factorWidth + parallaxMaxFactor);
            }
        }
        // Limits are checked in this order: an xmin past the cap resets only xmin, then negative
        // or inverted ranges reset to the whole layer, then the maxima are clamped to its size.
        if (xmin > xmax) xmin = 0;

        if (ymin < 0 || ymax < 0 || ymax < ymin) {
            ymin = 0;
            ymax = height;
        }
        if (xmin < 0 || xmax < 0 || xmax < xmin) {
            xmin = 0;
            xmax = width;
        }

        if (ymax > height) ymax = height;
        if (xmax > width) xmax = width;

        XmlReader.Element data = element.getChildByName("r35p");
        String encoding = data.getAttribute("r36p", null);
        // An absent encoding attribute means plain XML tile data, which is rejected.
        if (encoding == null) { // no 'encoding' attribute means that the encoding is XML
            throw new GdxRuntimeException("Unsupported encoding (XML) for TMX Layer Data");
        }
        int[] ids = new int[width * height];
        if (encoding.equals("r40p")) {
            String[] array = data.getText().split(",");
            for (int i = 0; i < array.length; i++) {
                // Parsed as long and cast so ids with bit 31 set still fit: 2147483653 becomes
                // 0x80000005.
                ids[i] = (int) Long.parseLong(array[i].trim());
            }
        } else if (encoding.equals("r37p")) {
            InputStream is = null;
            try {
                String compression = data.getAttribute("compression", null);
                byte[] bytes = Base64Coder.decode(data.getText());
                // GZIP gets a buffer as large as the compressed data; any other compression value
                // fails the load.
                if (compression == null)
                    is = new ByteArrayInputStream(bytes);
                else if (compression.equals("r41p"))
                    is = new GZIPInputStream(new ByteArrayInputStream(bytes), bytes.length);
                else if (compression.equals("r42p"))
                    is = new InflaterInputStream(new ByteArrayInputStream(bytes));
                else
                    throw new GdxRuntimeException("Unrecognised compression (" + compression + ") for TMX Layer Data");

                // each tile id is stored as 4 little-endian bytes
                byte[] temp = new byte[4];
                for (int y = 0; y < height; y++) {
                    for (int x1 = 0; x1 < width; x1++) {
                        int read = is.read(temp);
                        // A read may return fewer than four bytes, so reading continues until four
                        // bytes arrive or the stream ends.
                        while (read < temp.length) {
                            int curr = is.read(temp, read, temp.length - read);
                            if (curr == -1) break;
                            read += curr;
                        }
                        if (read != temp.length)
                            throw new GdxRuntimeException("Error Reading TMX Layer Data: Premature end of tile data");
                        // Little-endian: bytes 05 00 00 80 give 0x80000005.
                        ids[y * width + x1] = (temp[0] & 0xff) | (temp[1] & 0xff) << 8 | (temp[2] & 0xff) << 16 | (temp[3] & 0xff) << 24;
                    }
                }

            } catch (IOException e) {
                throw new GdxRuntimeException("Error Reading TMX Layer Data - IOException: " + e.getMessage());
            } finally {
                StreamUtils.closeQuietly(is);
            }
        } else {
            throw new GdxRuntimeException("Unrecognised encoding (" + encoding + ") for TMX Layer Data");
        }

        TiledMapTileSets tilesets = map.getTileSets();
        // Only cells inside the limits computed above are set; the rest stay empty.
        for (int y = ymin; y < ymax; y++) {
            for (int x1 = xmin; x1 < xmax; x1++) {
                int id = ids[y * width + x1];
                boolean flipHorizontally = ((id & 0x80000000) != 0);
                boolean flipVertically = ((id & 0x40000000) != 0);
                boolean flipDiagonally = ((id & 0x20000000) != 0);

                // Flag bits are masked off before the lookup; ids without a tile, including 0,
                // leave the cell empty.
                TiledMapTile tile = tilesets.getTile(id & 0x1fffffff);
                if (tile != null) {
                    TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
                    // The diagonal flag is expressed as a rotation, plus a flip where the other
                    // flags need one: diagonal alone gives a vertical flip with 270 degrees,
                    // diagonal with horizontal gives 270, diagonal with vertical gives 90.
                    if (flipDiagonally) {
                        if (flipHorizontally && flipVertically) {
                            cell.setFlipHorizontally(true);
                            cell.setRotation(TiledMapTileLayer.Cell.ROTATE_270);
                        } else if (flipHorizontally) {
                            cell.setRotation(TiledMapTileLayer.Cell.ROTATE_270);
                        } else if (flipVertically) {
                            cell.setRotation(TiledMapTileLayer.Cell.ROTATE_90);
                        } else {
                            cell.setFlipVertically(true);
                            cell.setRotation(TiledMapTileLayer.Cell.ROTATE_270);
                        }
                    } else {
                        cell.setFlipHorizontally(flipHorizontally);
                        cell.setFlipVertically(flipVertically);
                    }
                    cell.setTile(tile);
                    // Data rows run top to bottom while layer rows run bottom to top: in a 20-row
                    // layer, data row 0 goes to row 19.
                    layer.setCell(x1, height - 1 - y, cell);
                }
            }
        }

        XmlReader.Element properties = element.getChildByName("r13p");
        if (properties != null) {
            loadProperties(layer.getProperties(), properties);
        }
        map.getLayers().add(layer);


    }

    /**
     * Resolves a path relative to the folder containing file, splitting on both slash kinds, going
     * up one level for each ".." and down otherwise; maps/level1.tmx with "../atlas/tiles.atlas"
     * gives atlas/tiles.atlas.
     */
    public static FileHandle getRelativeFileHandle(FileHandle file, String path) {
        StringTokenizer tokenizer = new StringTokenizer(path, "\\/");
        FileHandle result = file.parent();
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            if (token.equals(".."))
                result = result.parent();
            else {
                result = result.child(token);
            }
        }

        return result;
    }

    /**
     * Collision shapes of one tileset tile in its local coordinates, with the tile's size and
     * properties; the three flipped lists stay null until parseMap first needs a mirrored copy for
     * that flip kind.
     */
    public final class TileObjectGroup {
        public Array<MapObject> flippedHorizontally;
        public Array<MapObject> flippedVertically;
        public Array<MapObject> flippedBoth;
        public Array<MapObject> objects = new Array<MapObject>();

        public XmlReader.Element properties;
        public float width, height;
    }
}
