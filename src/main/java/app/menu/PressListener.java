/*
 * Handles touches on one menu text button. A press plays the click sound unless the owner is
 * loading. A drag of 10 or more units re-reads the button's pressed state. A release that still
 * counts as a press asks the host activity, on its UI thread, to show consent, then rebuilds the
 * menu stage, gives it input and sets menu state 3.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.branora.motorracing.MainActivity;
import game.bike.ShowConsentRunnable;

public final class PressListener extends InputListener {
   public final MenuScreen owner;
   public final TextButton button;
   /**
    * Set by touchDown when not loading; cleared after a handled release, or by a drag if the
    * button no longer reports a press.
    */
   public boolean pressed = false;
   public float downX = 0.0F;
   public float downY = 0.0F;

   public PressListener(MenuScreen owner, TextButton button) {
      this.owner = owner;
      this.button = button;
   }

   @Override
   public final boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
      this.downX = x;
      this.downY = y;
      // While loading, the touch is still claimed so touchUp arrives, but nothing is marked
      // pressed.
      if (this.owner.loading) {
         return true;
      } else {
         this.pressed = true;
         this.owner.clickSound.play(this.owner.progress.soundVolume);
         return true;
      }
   }

   @Override
   public final void touchUp(InputEvent e, float x, float y, int pointer, int button) {
      if (!this.owner.loading) {
         if (this.pressed) {
            this.owner.loadTimer = 0.0F;
            if (this.owner.host != null) {
               MainActivity activity = (MainActivity) this.owner.host;
               // Any exception here is ignored, so the stage rebuild below still runs.
               try {
                  activity.runOnUiThread(new ShowConsentRunnable(activity, true));
               } catch (Exception ignored) {
               }
            }

            // Clearing first drops earlier actors and root listeners, so repeated releases do not
            // stack BackKeyListeners.
            this.owner.menuStage.clear();
            this.owner.menuStage.addActor(this.owner.rootTable);
            this.owner.menuStage.addActor(this.owner.settingsTable);
            this.owner.menuStage.addActor(this.owner.backTable);
            this.owner.menuStage.addActor(this.owner.moreTable);
            this.owner.menuStage.addListener(new BackKeyListener(this.owner));
            Gdx.input.setInputProcessor(this.owner.menuStage);
            this.owner.menuState = 3;
            this.pressed = false;
         }
      }
   }

   @Override
   public final void touchDragged(InputEvent event, float x, float y, int pointer) {
      // Once the pointer moves 10 units away, the press only counts while the button still reports it
      if (Math.abs(this.downX - x) >= 10.0F || Math.abs(this.downY - y) >= 10.0F) {
         this.pressed = this.button.isPressed();
      }
   }
}
