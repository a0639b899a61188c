/*
 * Draws text with two bitmap fonts whose glyph alpha is sharpened by OutlineShader, which maps
 * texture alpha through smoothstep around 0.5. A lazily built singleton owns the fonts, textures
 * and shader. Every draw call first sets the font's scale and colour and the shader's smoothing
 * band, so these values, the scratch colours and the single GlyphLayout are shared and overwritten
 * by the next call. Smoothing is written as GL uniforms to whichever program is bound, so draws
 * belong inside a batch using this shader, which setShader installs. dispose frees everything and
 * clears the singleton.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

public final class FontRenderer {
    /**
     * Created lazily by getInstance and reset to null by dispose.
     */
    public static FontRenderer instance = null;
    /**
     * Scratch colour reused by drawStyled to combine a style colour with tint without allocating
     * on each call.
     */
    public final Color tempColor = new Color();
    public final Color colorLight = new Color(0.64705884F, 0.6156863F, 0.76862746F, 1.0F);
    public final Color colorDark = new Color(0.3529412F, 0.32156864F, 0.47843137F, 1.0F);
    public final Color colorGold = new Color(0.93333334F, 0.7294118F, 0.39607844F, 1.0F);
    public final Color colorBrownDark = new Color(0.24313726F, 0.18431373F, 0.09411765F, 1.0F);
    public final Color colorMauve = new Color(0.6431373F, 0.5529412F, 0.6862745F, 255.0F);
    public final Color colorCream = new Color(0.91764706F, 0.8156863F, 1.0431373F, 1.0F);
    public final Color colorTeal = new Color(0.21568628F, 0.38431373F, 0.43137255F, 255.0F);
    /**
     * Multiplied into each style colour in drawStyled. A new Color is all zeros, so until a caller
     * sets it, the tinted styles come out with zero alpha.
     */
    public final Color tint = new Color();
    public OutlineShader shader = new FontRenderer.OutlineShader();
    public Texture smallTexture;
    public BitmapFont smallFont;
    public Texture texture;
    public BitmapFont font;
    /**
     * Single layout reused by drawCentered, layoutText and layoutSmall; a returned layout is
     * overwritten by the next of these calls.
     */
    public final GlyphLayout layout;

    public FontRenderer() {
        // Textures and shaders need a current GL context, so the first getInstance must run on the
        // render thread. Passing true builds mipmaps, which the MipMapLinearNearest minifying
        // filter uses when text is scaled down.
        smallTexture = new Texture(Gdx.files.internal("data/font/vnismall.png"), true);
        this.smallFont = new BitmapFont(Gdx.files.internal("data/font/vnismall.fnt"), new TextureRegion(this.smallTexture), false);
        this.smallTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        this.texture = new Texture(Gdx.files.internal("data/font/vnifont.png"), true);
        this.font = new BitmapFont(Gdx.files.internal("data/font/vnifont.fnt"), new TextureRegion(this.texture), false);
        this.texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        this.layout = new GlyphLayout();
    }

    public static FontRenderer getInstance() {
        if (instance == null) {
            // Creating the instance loads both fonts and compiles the shader, so a shader compile
            // failure surfaces here as a RuntimeException.
            instance = new FontRenderer();
        }

        return instance;
    }

    public static void dispose() {
        if (instance != null) {
            // Fonts built from a supplied TextureRegion do not own their textures, so each texture
            // is disposed in a step of its own.
            if (instance.smallTexture != null) {
                instance.smallTexture.dispose();
            }

            if (instance.smallFont != null) {
                instance.smallFont.dispose();
            }

            if (instance.texture != null) {
                instance.texture.dispose();
            }

            if (instance.font != null) {
                instance.font.dispose();
            }

            instance.smallTexture = null;
            instance.smallFont = null;
            instance.texture = null;
            instance.font = null;
            if (instance.shader != null) {
                instance.shader.dispose();
            }

            instance.shader = null;
        }

        // Clearing the reference makes the next getInstance build a new renderer with fresh fonts
        // and a fresh shader.
        instance = null;
    }

    public final void setShader(SpriteBatch spriteBatch) {
        // Installing this shader on the batch is what makes the smoothing values set by the draw
        // methods take effect.
        spriteBatch.setShader(this.shader);
    }

    public final void drawShadow(Batch batch, CharSequence text, float x, float y, float scale, float smoothing) {
        this.smallFont.getData().setScale(scale);
        // Dividing by scale narrows the smoothstep band as text grows, so edges stay about equally
        // sharp on screen. For example, smoothing 0.25 at scale 2 gives 0.125, a band from 0.46875
        // to 0.53125.
        this.shader.setSmoothing(smoothing / scale);
        // Uses whatever colour smallFont currently holds; drawWithColor sets it first.
        this.smallFont.draw(batch, text, x, scale * 0.0F + y);
    }

    public final void drawWithColor(Batch spriteBatch, CharSequence charSequence, float x, float y, float scale, Color color) {
        this.smallFont.setColor(color);
        this.drawShadow(spriteBatch, charSequence, x, y, scale, 0.25F);
    }

    public final void drawCentered(SpriteBatch spriteBatch, String text, float x, float y, float scale, Color color) {
        this.smallFont.setColor(color);
        this.smallFont.getData().setScale(scale);
        BitmapFont font = this.smallFont;
        GlyphLayout layout = this.layout;
        layout.setText(font, text);
        float height = layout.height;
        float offset = 0.0F * scale;
        // Example: a layout 80 wide and 20 high at x 100, y 50 gives left 60 and a top edge at 60.
        // Since BitmapFont draws downward from y, the text spans roughly 40 to 60 vertically,
        // centred on y.
        float left = x - layout.width / 2.0F;
        this.shader.setSmoothing(0.25F / scale);
        this.smallFont.draw(spriteBatch, text, left, y + (height - offset) / 2.0F + offset);
    }

    /**
     * Draws text in one of several fixed looks chosen by style: shadow or outline passes in a
     * darker or contrasting colour come first, then the fill. Styles 8, 9 and unknown values draw
     * nothing. Styles 0, 10 and 11 use smallFont and the rest use the larger font.
     */
    public final void drawStyled(Batch batch, String text, float x, float y, float scale, float threshold, int style) {
        Color tintColor = this.tint;
        Color tempColor = this.tempColor;
        switch (style) {
            case 0:
                this.smallFont.getData().setScale(scale);
                this.shader.setSmoothing(threshold / scale);
                // Two copies offset left and right by 0.2 of scale thicken the strokes; the colour
                // is whatever smallFont last held.
                this.smallFont.draw(batch, text, x + 0.2F * scale, y);
                this.smallFont.draw(batch, text, x - 0.2F * scale, y);
                break;
            case 1:
                tempColor.set(this.colorDark);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.font.getData().setScale(scale);
                this.shader.setSmoothing(0.5F);
                // Shadow one scale unit to the right and 0.8 up, drawn with a fixed smoothing of
                // 0.5.
                this.font.draw(batch, text, x + scale, y + 0.8F * scale);
                // SpriteBatch flushes queued sprites when its shader changes while drawing.
                // Switching here therefore renders shadow glyphs queued under a different shader
                // before the fill's smoothing is set.
                batch.setShader(this.shader);
                tempColor.set(this.colorLight);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 2:
                tempColor.set(this.colorBrownDark);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.font.getData().setScale(scale);
                this.shader.setSmoothing(1.0F);
                // Shadow one scale unit to the right and 0.8 down, with a wider fixed smoothing of
                // 1.0.
                this.font.draw(batch, text, x + scale, y - 0.8F * scale);
                batch.setShader(this.shader);
                tempColor.set(colorGold);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 3:
                // outline drawn at four diagonal offsets, then the fill on top
                tempColor.set(colorCream);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.font.getData().setScale(scale);
                this.shader.setSmoothing(0.5F);
                this.font.draw(batch, text, x + scale, y + 0.8F * scale);
                this.font.draw(batch, text, x - scale, y + 0.8F * scale);
                this.font.draw(batch, text, x + scale, y - 0.8F * scale);
                this.font.draw(batch, text, x - scale, y - 0.8F * scale);
                batch.setShader(this.shader);
                tempColor.set(colorMauve);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 4:
                this.font.getData().setScale(scale);
                tempColor.set(colorTeal);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 5:
                this.font.getData().setScale(scale);
                tempColor.set(Color.WHITE);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 6:
                // drop shadow, black outline, then white fill
                tempColor.set(Color.BLACK);
                tempColor.mul(tintColor);
                this.font.getData().setScale(scale);
                // Shadow at 80% of the tinted alpha, offset right and down.
                this.font.setColor(tempColor.r, tempColor.g, tempColor.b, tempColor.a * 0.8F);
                this.font.draw(batch, text, x + 0.8F * scale, y - 1.3F * scale);
                this.font.setColor(tempColor);
                this.shader.setSmoothing(0.2F);
                this.font.draw(batch, text, x + 0.2F * scale, y + 0.2F * scale);
                this.font.draw(batch, text, x - 0.2F * scale, y + 0.2F * scale);
                this.font.draw(batch, text, x + 0.2F * scale, y - 0.2F * scale);
                this.font.draw(batch, text, x - 0.2F * scale, y - 0.2F * scale);
                batch.setShader(this.shader);
                tempColor.set(Color.WHITE);
                tempColor.mul(tintColor);
                this.font.setColor(tempColor);
                // The fill band is 1.5 times the usual threshold divided by scale.
                this.shader.setSmoothing(threshold * 1.5F / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 7:
                // half-transparent tint
                this.font.getData().setScale(scale);
                // This writes into the shared tint, so later drawStyled calls keep half alpha
                // until the caller resets tint.
                tintColor.a = 0.5F;
                this.font.setColor(tintColor);
                this.shader.setSmoothing(threshold / scale);
                this.font.draw(batch, text, x, y);
                break;
            case 8:
            case 9:
            default:
                break;
            case 10:
                this.smallFont.getData().setScale(scale);
                this.shader.setSmoothing(threshold / scale);
                // Same thickening pass as style 0, but with offsets of 0.5 of scale.
                this.smallFont.draw(batch, text, x + 0.5F * scale, y);
                this.smallFont.draw(batch, text, x - 0.5F * scale, y);
                break;
            case 11:
                this.smallFont.getData().setScale(scale);
                // Style 10's pass, coloured dark grey times tint.
                tempColor.set(Color.DARK_GRAY);
                tempColor.mul(tintColor);
                this.smallFont.setColor(tempColor);
                this.shader.setSmoothing(threshold / scale);
                this.smallFont.draw(batch, text, x + 0.5F * scale, y);
                this.smallFont.draw(batch, text, x - 0.5F * scale, y);
        }

    }

    public final void drawSimple(SpriteBatch spriteBatch, String key, float x, float y, float scale, Color color) {
        // The null check lets a renderer still referenced after dispose skip drawing instead of
        // failing.
        if (this.font != null && this.shader != null) {
            this.font.setColor(color);
            this.font.getData().setScale(scale);
            // Half the band of drawWithColor: at scale 1, 0.125 gives 0.46875 to 0.53125, against
            // 0.4375 to 0.5625 there.
            this.shader.setSmoothing(0.25F / scale / 2.0F);
            this.font.draw(spriteBatch, key, x, y);
        }
    }

    public final GlyphLayout layoutText(float layoutScale, int layoutSize, String layoutFont) {
        // Sizes 1 to 9 measure the larger font, and every other value, including 0 and negatives,
        // measures smallFont. This matches the font drawStyled uses for styles 0 to 7, 10 and 11.
        if (layoutSize != 0 && layoutSize < 10) {
            this.font.getData().setScale(layoutScale);
            BitmapFont layoutTarget = this.font;
            GlyphLayout layoutText = this.layout;
            layoutText.setText(layoutTarget, layoutFont);
            return layoutText;
        } else {
            this.smallFont.getData().setScale(layoutScale);
            BitmapFont layoutTarget = this.smallFont;
            GlyphLayout layoutText = this.layout;
            layoutText.setText(layoutTarget, layoutFont);
            return layoutText;
        }
    }

    /**
     * Measures with smallFont at the given scale and returns the shared layout.
     */
    public final GlyphLayout layoutSmall(CharSequence text, float scale) {
        this.smallFont.getData().setScale(scale);
        BitmapFont font = this.smallFont;
        GlyphLayout layout = this.layout;
        layout.setText(font, text);
        layout.height -= scale * 0.0F;
        return layout;
    }

    public static final class OutlineShader extends ShaderProgram {
        public OutlineShader() {
            // The fragment stage multiplies texture colour by vertex colour and replaces alpha
            // with a smoothstep of texture alpha, so the glyph edge sits where texture alpha is
            // 0.5.
            super("uniform mat4 u_projTrans;\nattribute vec4 a_position;\nattribute vec2 a_texCoord0;\nattribute vec4 a_color;\nvarying vec4 v_color;\nvarying vec2 v_texCoord;\nvoid main() {\n\tgl_Position = u_projTrans * a_position;\n\tv_texCoord = a_texCoord0;\n\tv_color = a_color;\n}\n", "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP\n#endif\nuniform sampler2D u_texture;\nuniform float u_lower;\nuniform float u_upper;\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoord;\nvoid main() {\nvec4 textureColor = texture2D(u_texture, v_texCoord);\n\tfloat alpha = smoothstep(u_lower, u_upper, textureColor.a);\ngl_FragColor = vec4(v_color.rgb * textureColor.rgb, alpha * v_color.a);\n}\n");
            if (!this.isCompiled()) {
                // Fails fast so an uncompiled program is never used; the log carries the GLSL
                // errors.
                throw new RuntimeException("Shader compilation failed:\n" + this.getLog());
            }
        }

        public final void setSmoothing(float f) {
            // The band is centred on 0.5 and never wider than 0 to 1. An f of 0.25 gives delta
            // 0.0625, so u_lower 0.4375 and u_upper 0.5625; an f of 2 or more gives 0 and 1.
            float delta = 0.5F * MathUtils.clamp(f / 2.0F, 0.0F, 1.0F);
            this.setUniformf("u_lower", 0.5F - delta);
            this.setUniformf("u_upper", 0.5F + delta);
        }
    }
}
