/*
 * Base for libGDX screens: render clamps the frame delta and drives the subclass updates, and the
 * static helpers load and unload assets through the shared GameAssets manager.
 */
package app.ui;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.Iterator;

public abstract class BaseScreen implements Screen {
   public Stage stage;
   public abstract int getId();
   public SpriteBatch batch;
   public abstract boolean isDone();
   public abstract void updateLogic(float delta);
   public abstract void updateStage(float delta);
   public abstract boolean isModal();
   public abstract boolean isPaused();

   /**
    * Blocks until the asset is ready. It queues the file if needed, then finishLoading drains
    * every queued asset, not only this one, before get returns it typed as the caller's T.
    */
   public static <T> T load(Class<T> type, String fileName) {
      ensureLoaded(type, fileName);

      GameAssets.getInstance().finishLoading();
      return GameAssets.getInstance().get(fileName);
   }

   /**
    * Queues the file only when the manager does not report it as loaded; the actual load happens
    * later, in finishLoading or update.
    */
   public static void ensureLoaded(Class type, String fileName) {
      if (!GameAssets.getInstance().isLoaded(fileName)) {
          GameAssets.getInstance().getProgress();
          GameAssets.getInstance().load(fileName, type);
      }

   }

   /**
    * Unloads every asset registered under the given type, by name, and leaves assets of other
    * types in place.
    */
   public static void unloadAll(Class type) {
      Iterator<String> iterator = GameAssets.getInstance().getAssetNames().iterator();

      while(iterator.hasNext()) {
         String name = iterator.next();
         if (GameAssets.getInstance().isLoaded(name, type)) {
             GameAssets.getInstance().unload(name);
         }
      }

   }

   @Override
   public final void render(float timeDelta) {
      // Capping the step at 0.05 s keeps a long stall, such as a 0.3 s frame, from advancing the
      // game by more than 0.05 s in one update.
      if (timeDelta > 0.05F) {
         timeDelta = 0.05F;
      }

      this.updateStage(timeDelta);
      this.updateLogic(timeDelta);
   }

}
