/*
 * Holds a label's text, colour, placement and scale, measuring the text once with FontRenderer's
 * small font and storing its width and height at scale 1.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class TextLabel {
	public static final Color tempColor = new Color();
   public Color color = Color.WHITE.cpy();
   public float elapsed;
   public String text = "";
   public float textHeight = 0;
   public float textWidth = 0;
   public final Vector2 position = new Vector2(0.0F, 0.0F);
   public final Vector2 origin = new Vector2(0.0F, 0.0F);
   public final Vector2 size = new Vector2(100.0F, 100.0F);
   public float scale = 1;
   public float targetScale = 1;
   public SpriteBatch batch;

   public TextLabel(SpriteBatch spriteBatch, FontRenderer fontRenderer, float scale, String message,
           float x, float y, Color clr) {
	   Color.GRAY.cpy();
	   this.setup(spriteBatch, fontRenderer, scale, message, x, y, clr);
   }

   public final void setup(SpriteBatch spriteBatch, FontRenderer fontRenderer, float pscale, String message, float x,
           float y, Color clr) {
      this.batch = spriteBatch;
      this.size.x = 0.0F;
      // getHeight returns an int, so the division truncates: a 1001-pixel screen gives 125.
      this.size.y = Gdx.graphics.getHeight() / 8;
      this.text = message;
      this.targetScale = this.scale = pscale;
      GlyphLayout layout = fontRenderer.layoutSmall(message, pscale);
      this.position.x = x;
      this.position.y = y;
      // Dividing by scale stores the unscaled size, so a layout 120 wide at scale 2 gives a
      // textWidth of 60; a scale of 0 gives infinite or NaN sizes.
      this.textHeight = layout.height / this.scale;
      this.textWidth = layout.width / this.scale;
      this.origin.set(this.position);
      this.elapsed = 0.0F;
      // The colour is copied, so later changes to the label do not alter the caller's Color. A
      // null keeps the current colour, which is white for a new label.
      if (clr != null) {
         this.color = clr.cpy();
      }

   }
}
