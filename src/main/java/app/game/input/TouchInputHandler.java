/*
 * Touch down selects every slot under the finger in each actor and collects those slots. Drag
 * re-checks whether each collected slot is still hit. Touch up sends one command for the first
 * qualifying slot, or "" if nothing is hit. It then updates toggle slots so that one new press
 * releases the others, and clears the collection. draggedActors and the Slot flags selected and
 * pressed are shared across the three callbacks, so touchDown must come before touchUp.
 */
package app.game.input;

import game.bike.GameScreen;
import game.bike.GestureHandler;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import spine.Slot;

/**
 * Routes touches to slots of the active actors. Subclasses must be GestureHandler, since the
 * handlers cast this to it. Key and mouse-move events always return false.
 */
public abstract class TouchInputHandler implements InputProcessor {
    /**
     * Holds SceneActors despite its name; they are searched in order, so earlier actors win the
     * single command in touchUp.
     */
    public final Array<SceneActor> activePointers = new Array(4);
    /**
     * Slots pressed in touchDown, read by touchDragged and touchUp, and cleared only at the end of
     * touchUp.
     */
    public final Array<Slot> draggedActors = new Array(4);
    /**
     * Copied so that this handler owns its instance and the shared Color.YELLOW constant is never
     * modified through it.
     */
    public final Color downColor = Color.YELLOW.cpy();
    public final Color overColor = Color.GREEN.cpy();

    @Override
    public final boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public final boolean keyTyped(char character) {
        return false;
    }

    @Override
    public final boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public final boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        int size = this.activePointers.size;
        boolean handled = false;
        boolean clicked = false;
        for (int index = 0; index < size; index++) {
            Slot slotAt = this.activePointers.get(index).slotAt(screenX, screenY);
            if (slotAt != null) {
                // The click sound plays at most once per touchDown, for the first hit slot whose
                // name is not "". A null name also passes this check.
                if (!clicked) {
                    String label = slotAt.viewState.name;
                    GestureHandler inputDispatcher = (GestureHandler) this;
                    if (!"".equals(label)) {
                        clicked = true;
                        GameScreen gameScreen = inputDispatcher.screen;
                        if (gameScreen.settings.isSoundOn()) {
                            gameScreen.clickSound.play(gameScreen.airTime);
                        }
                    }
                }
                // Every hit slot is selected and tinted, not just the one that played the sound.
                slotAt.selected = true;
                slotAt.color().set(this.downColor);
                this.draggedActors.add(slotAt);
                handled = true;
            }
        }
        // True if any actor had a slot at the touch point.
        return handled;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        Array<Slot> array = this.draggedActors;
        if (array != null) {
            int size = array.size;
            if (size > 0) {
                for (int index = 0; index < size; index++) {
                    Slot slot = array.get(index);
                    if (slot != null) {
                        ViewState viewState = slot.viewState;
                        if (viewState != null) {
                            // A slot that leaves its hit area is deselected and reset to its data
                            // color; re-entering only sets selected again, and its color stays as
                            // it is until touchUp.
                            if (SceneActor.isHit(slot, viewState.camera, viewState.skeleton, screenX, screenY)) {
                                if (!slot.selected) {
                                    slot.selected = true;
                                }
                            } else if (slot.selected) {
                                slot.color().set(slot.data.color);
                                slot.selected = false;
                            }
                        }
                    }
                }
            }
        }
        // Always false, so drags are never consumed here.
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Array<SceneActor> array = this.activePointers;
        int size = array.size;
        boolean hitAny = false;
        boolean handled = false;
        for (int index = 0; index < size; index++) {
            Slot slotAt = array.get(index).slotAt(screenX, screenY);
            if (slotAt != null) {
                ViewState viewState = slotAt.viewState;
                // a toggle slot (state 7) only fires while it is pressed
                boolean enabled = viewState.type != 7 || slotAt.pressed;
                // Only the first selected, enabled slot sends a command; handled, together with
                // the break below, stops the search after it.
                if (slotAt.selected && enabled && !handled) {
                    String label = viewState.name;
                    GestureHandler inputDispatcher = (GestureHandler) this;
                    // A null name is skipped, while a "" name is sent as the command "".
                    if (label != null) {
                        inputDispatcher.screen.handleCommand(label);
                        handled = true;
                    }
                }
                // Set for any slot under the release point, even one that is not selected.
                hitAny = true;
            }
            if (handled) {
                break;
            }
        }
        // Releasing away from every actor's slots sends the empty command.
        if (!hitAny) {
            ((GestureHandler) this).screen.handleCommand("");
        }
        Array<Slot> draggedArray = this.draggedActors;
        int draggedSize = draggedArray.size;
        Slot slot = null;
        boolean toggled = false;
        // The first type-7 slot that is selected and not yet pressed becomes pressed; every other
        // type-7 slot in the list is released. For example, tapping an already pressed toggle goes
        // to the else branch and releases it.
        for (int index = 0; index < draggedSize; index++) {
            Slot dragged = draggedArray.get(index);
            if (dragged != null) {
                if (dragged.viewState.type == 7) {
                    if (!toggled && !dragged.pressed && dragged.selected) {
                        dragged.pressed = true;
                        dragged.color().set(this.overColor);
                        String label = dragged.viewState.name;
                        toggled = true;
                        slot = dragged;
                    } else {
                        dragged.pressed = false;
                        dragged.color().set(dragged.data.color);
                    }
                }
                // Every collected slot loses its selection, toggle or not.
                dragged.selected = false;
            }
        }
        // Runs only when a toggle was newly pressed, so that it becomes the only pressed toggle
        // across all interactive actors.
        if (slot != null) {
            int actorCount = array.size;
            for (int actorIndex = 0; actorIndex < actorCount; actorIndex++) {
                SceneActor sceneActor = array.get(actorIndex);
                List toggleSlots;
                // Non-interactive actors are skipped, and their toggle slots keep their state.
                if (!sceneActor.interactive) {
                    toggleSlots = null;
                } else {
                    // queuedEvents is reused as a scratch list and rebuilt from the skeleton's
                    // type-7 slots on each pass.
                    List queued = sceneActor.queuedEvents;
                    if (queued == null) {
                        sceneActor.queuedEvents = new ArrayList();
                    } else {
                        queued.clear();
                    }
                    Iterator<Slot> iterator = sceneActor.skeleton.slots.iterator();
                    while (iterator.hasNext()) {
                        Slot candidate = iterator.next();
                        ViewState viewState = candidate.viewState;
                        if (viewState != null && viewState.type == 7) {
                            sceneActor.queuedEvents.add(candidate);
                        }
                    }
                    toggleSlots = sceneActor.queuedEvents;
                }
                if (toggleSlots == null) {
                    continue;
                }
                // release every other toggle slot of this actor
                for (Slot other : (List<Slot>) toggleSlots) {
                    // Uses equals, so the newly pressed slot keeps its state and overColor.
                    if (!slot.equals(other)) {
                        other.pressed = false;
                        other.color().set(other.data.color);
                    }
                }
            }
        }
        // Emptied so the next touchDown starts with no collected slots.
        draggedArray.clear();
        // True only when a command was sent for a slot; the "" fallback for a miss does not count.
        return handled;
    }
}
