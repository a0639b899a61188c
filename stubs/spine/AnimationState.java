// Stand-in for the skeletal-animation runtime: plays animations on tracks, one after the other
// when queued, and tells its listeners of starts, ends, completions and events.
package spine;

import com.badlogic.gdx.utils.Array;

public class AnimationState {
    public final SkeletonData data;
    public float timeScale = 1;
    public final Array<AnimationListener> listeners = new Array<>();
    private final Array<Track> tracks = new Array<>();
    private final Array<SlotEvent> fired = new Array<>();

    public AnimationState(SkeletonData data) {
        this.data = data;
    }

    /** What hears the animation state. */
    public abstract static class AnimationListener {
        public abstract void onEvent(SlotEvent event);

        /**
         * start and end get no track index, where the real listener's methods receive one.
         */
        public abstract void start();

        public abstract void onComplete(int trackIndex);

        public abstract void end();
    }

    private static final class Track {
        final int index;
        Animation animation;
        boolean loop;
        float time, lastTime = -1;
        final Array<Animation> queue = new Array<>();
        final Array<Boolean> queueLoop = new Array<>();

        Track(int index) {
            this.index = index;
        }
    }

    private Track track(int index) {
        for (int i = 0; i < tracks.size; i++) if (tracks.get(i).index == index) return tracks.get(i);
        Track track = new Track(index);
        tracks.add(track);
        return track;
    }

    public void clearTracks() {
        for (int i = 0; i < tracks.size; i++) {
            if (tracks.get(i).animation != null) for (AnimationListener l : listeners) l.end();
        }
        tracks.clear();
    }

    /** Plays the animation on the track at once, once through. */
    public void setAnimation(int trackIndex, Animation animation) {
        Track track = track(trackIndex);
        if (track.animation != null) for (AnimationListener l : listeners) l.end();
        track.animation = animation;
        track.loop = false;
        track.time = 0;
        track.lastTime = -1;
        track.queue.clear();
        track.queueLoop.clear();
        for (AnimationListener l : listeners) l.start();
    }

    /** Queues the animation on track 0 after what it plays, or plays it at once on an empty track. */
    public void addAnimation(Animation animation, boolean loop) {
        // Always track 0 with no delay, where the real method takes a track index and a delay.
        Track track = track(0);
        if (track.animation == null) {
            setAnimation(0, animation);
            track.loop = loop;
        } else {
            track.queue.add(animation);
            track.queueLoop.add(loop);
        }
    }

    public void update(float delta) {
        delta *= timeScale;
        for (int i = 0; i < tracks.size; i++) {
            Track track = tracks.get(i);
            if (track.animation == null) continue;
            track.time += delta;
            float duration = track.animation.duration;
            if (track.time >= duration && track.lastTime < duration) {
                for (AnimationListener l : listeners) l.onComplete(track.index);
                if (track.queue.size > 0) {
                    Animation next = track.queue.removeIndex(0);
                    boolean loop = track.queueLoop.removeIndex(0);
                    Array<Animation> rest = new Array<>(track.queue);
                    Array<Boolean> restLoop = new Array<>(track.queueLoop);
                    // The queued animation replaces this one outright; the real state can
                    // cross-fade the two over a set mix time.
                    setAnimation(track.index, next);
                    track.loop = loop;
                    track.queue.addAll(rest);
                    track.queueLoop.addAll(restLoop);
                } else if (track.loop && duration > 0) {
                    track.time %= duration;
                    track.lastTime = -1;
                }
            }
        }
    }

    /** Poses the skeleton from every track and tells the listeners of the events passed. */
    public void apply(RenderQueue skeleton) {
        for (int i = 0; i < tracks.size; i++) {
            Track track = tracks.get(i);
            if (track.animation == null) continue;
            fired.clear();
            float time = Math.min(track.time, track.animation.duration);
            track.animation.apply(skeleton, track.lastTime, time, fired);
            track.lastTime = time;
            for (SlotEvent event : fired) for (AnimationListener l : listeners) l.onEvent(event);
        }
    }
}
